/*
 * Shows one student's booked driving sessions as a list, with total hours and total payment in a
 * header. getData asks Api_OrderCar for the reservation rows of the student passed in the
 * launching intent, parses the JSON array with Gson and posts the outcome to a Handler. The
 * Handler swaps the contents of resData and refreshes the Adapter and the header totals. The
 * pull-to-refresh gesture and the retry button both call getData with force set, while the first
 * load in onCreate does not. The isGetData flag stops a second request from starting while one is
 * pending.
 */
package com.jx885.coach.ui.ordercar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_OrderCar;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanFans;
import com.jx885.coach.bean.BeanYYTime;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.UtilTime;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.PageListView;
import com.welrotro.materialrefresh.MaterialRefreshLayout;
import com.welrotro.materialrefresh.MaterialRefreshListener;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;

public class Activity_OrderCar_YYTime extends BaseActivity {
	
	/**
	 * Starts as an empty bean, so getUid and getYytime have an object to call when the activity is
	 * opened without extras.
	 */
	private BeanFans fans = new BeanFans();
	
	private PageListView mListView;
	private LayoutInflater inflater;
	private Adapter mAdapter;
	private MaterialRefreshLayout materialRefreshLayout;
	/**
	 * True from the moment a request is sent until its callback runs; getData ignores calls while
	 * it is set.
	 */
	private boolean isGetData = false;
	/**
	 * Shared with the Adapter, which reads this field on every call, so replacing the list in
	 * Adapter.clear is seen at once by getCount and getView.
	 */
	private ArrayList<BeanYYTime> resData = new ArrayList<BeanYYTime>();
	
	private TextView tvCountHour, tvCountMoney;
	
	private Button btnReply;
	
	@SuppressLint("Override") @Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The "data" extra must hold a serialized BeanFans.
			fans = (BeanFans) bundle.getSerializable("data");
		} else {
			// Without extras the exit transition is started, but onCreate still runs to the end
			// with the default empty BeanFans.
			overridePendingTransitionFinish();
		}
		setContentView(R.layout.activity_ordercar_yytime);
		inflater = LayoutInflater.from(this);
		super.onCreate(savedInstanceState);
		
		super.initActionbar();
		
		// getData uses mListView and materialRefreshLayout, so it may only run once the views are
		// bound.
		getData(false);
	}
	
	@Override
	public void initView() {
		mListView = (PageListView) findViewById(R.id.mlistview);
		tvCountHour = (TextView) findViewById(R.id.yytime_count_hours);
		tvCountMoney = (TextView) findViewById(R.id.yytime_count_money);
		materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.mMaterialRefresh);
		btnReply = (Button) findViewById(R.id.btn_reply);
		btnReply.setOnClickListener(this);
	}
	
	@Override
	public void initData() {
		mListView.setOnPageListViewListener(new PageListView.OnPageListViewListener() {
			
			@Override
			public void onScrollLast() {}
			
			@Override
			public void onPageRefresh(View v, int pageNum) {}
		});
		materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			
			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {}
			
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				// A pull refresh forces a new request, but getData drops it while another request
				// is still pending.
				getData(true);
			}
		});
		
		tvCountHour.setText("--");

		mAdapter = new Adapter();
		mListView.setAdapter(mAdapter);
		mListView.setFooterMsg("", -1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_reply) {
			getData(true);
		}
	}

	private final int MSG_ERR_1 = 11;
	private final int MSG_ERR_2 = 12;
	private final int MSG_SUCC = 13;
	/**
	 * Created on the thread that builds the activity, so messages sent from the API callback are
	 * handled on that thread's looper, where touching views is allowed.
	 */
	private Handler handler = new Handler() {

		@SuppressLint("Override") @SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// A failed request shows the server's error text on the retry button and resets both
			// totals to the placeholder.
			if (msg.what == MSG_ERR_1) {
				btnReply.setVisibility(View.VISIBLE);
				mAdapter.clear();
				mListView.hidePrigress(null);
				btnReply.setText((String) msg.obj);
				tvCountHour.setText("--");
				tvCountMoney.setText("--");
			} else if (msg.what == MSG_ERR_2) {
				btnReply.setVisibility(View.VISIBLE);
				mAdapter.clear();
				mListView.hidePrigress(null);
				mListView.setFooterMsg("", -1);
				btnReply.setText("没有找到约车记录");
				tvCountHour.setText("--");
				tvCountMoney.setText("--");
			} else if (msg.what == MSG_SUCC) {
				btnReply.setVisibility(View.GONE);
				mListView.hidePrigress(null);
				mListView.setFooterMsg("", -1);
				
				// Clearing and then adding fills whichever list object the adapter currently reads
				// with the rows from msg.obj.
				resData.clear();
				resData.addAll((ArrayList<BeanYYTime>) msg.obj);
				mAdapter.notifyDataSetChanged();
				
				// Total hours come from the BeanFans passed in rather than from the rows, while
				// the money total below is summed from the rows.
				tvCountHour.setText(Common.formatYytime(fans.getYytime()));
				
				double countMoney = 0; // 付款
				for (BeanYYTime bean:resData) {
					countMoney += bean.getPayMoney();
				}
				// A sum of zero or less shows the placeholder, so a list with no payments displays
				// "--".
				if (countMoney <= 0) {
					tvCountMoney.setText("--");
				} else {
					tvCountMoney.setText("￥" + Common.double2string(countMoney));
				}
			}
			super.handleMessage(msg);
		};
	};
	
	private void getData(boolean isForce) {
		if (isGetData == false) {
			mListView.showProgress("加载中...", -1, false);
			isGetData = true;
			
			Api_OrderCar api = new Api_OrderCar(this);
			api.GetUserReserveDetail(isForce, fans.getUid(), new ApiRequest() {
				
				@Override
				public void onResult(BeanRequest bean) {
					// The flag is cleared and the refresh spinner stopped before the result is
					// examined, so every outcome, failure included, allows the next request.
					isGetData = false;
					materialRefreshLayout.finishRefresh();
					if (bean.isSuccess() == false) {
						handler.sendMessage(handler.obtainMessage(MSG_ERR_1, bean.getErrInfo()));
					} else {
						// Any payload other than a JSONArray, such as an object or null, is
						// treated like an empty list.
						if ((bean.getData() instanceof JSONArray) == false) {
							handler.sendEmptyMessage(MSG_ERR_2);
						} else {
							Type listType = new TypeToken<ArrayList<BeanYYTime>>(){}.getType();
							Gson gson=new Gson();
							ArrayList<BeanYYTime> list = gson.fromJson(bean.getData().toString(), listType);
							if (list == null || list.size() <= 0) {
								handler.sendEmptyMessage(MSG_ERR_2);
							} else {
								handler.sendMessage(handler.obtainMessage(MSG_SUCC, list));
							}
						}
					}
				}
			});
		}
	}
	
	private class Adapter extends BaseAdapter {
		private ViewHolder holder = null;

		/**
		 * Swaps in a new empty list instead of emptying the current one.
		 */
		public void clear() {
			resData = new ArrayList<BeanYYTime>();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return resData == null ? 0 : resData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_ordercar_yytime, parent, false);
				holder.day = (TextView) convertView.findViewById(R.id.yytime_day);
				holder.time = (TextView) convertView.findViewById(R.id.yytime_time);
				holder.hours = (TextView) convertView.findViewById(R.id.yytime_hours);
				holder.money = (TextView) convertView.findViewById(R.id.yytime_money);
				holder.status = (ImageView) convertView.findViewById(R.id.yytime_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BeanYYTime bean = resData.get(position);

			// Of consecutive rows sharing a reserve date, only the first shows the date, so one
			// day's rows read as a group; the first row always shows it.
			if (position > 0) {
				if (TextUtils.equals(resData.get(position - 1).getReserveDate(), bean.getReserveDate())) {
					holder.day.setText("");
				} else {
					// Takes characters 5 to 6 as the month and everything from index 8 as the day,
					// so the reserve date must be laid out like yyyy-MM-dd.
					holder.day.setText(bean.getReserveDate().substring(5, 7) + "月" + bean.getReserveDate().substring(8) + "日");
				}
			} else {
				holder.day.setText(bean.getReserveDate().substring(5, 7) + "月" + bean.getReserveDate().substring(8) + "日");
			}
			holder.time.setText(bean.getBeginTime() + " - " + bean.getEndTime());
			holder.hours.setText(getYytime(bean));
			
			// A zero or negative payment leaves the cell blank instead of showing a price.
			if (bean.getPayMoney() <= 0) {
				holder.money.setText("");
			} else {
				holder.money.setText("￥" + Common.double2string(bean.getPayMoney()));
			}
			
			// Every branch sets both visibility and image, because a recycled row would otherwise
			// keep the previous row's icon. Status codes 2, 3 and 4 each select their own icon;
			// any other code hides it.
			if (bean.getStatus() == 2) {
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setImageResource(R.drawable.icon_ordercar_user_sta_del);
			} else if (bean.getStatus() == 3) {
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setImageResource(R.drawable.icon_ordercar_user_sta_cancel);
			} else if (bean.getStatus() == 4) {
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setImageResource(R.drawable.icon_ordercar_user_sta_absent);
			} else {
				holder.status.setVisibility(View.GONE);
				holder.status.setImageResource(R.drawable.arrow_right_trans);
			}

			return convertView;
		}
		
		private String getYytime(BeanYYTime bean) {
			// Difference between the end and begin time strings as values returned by
			// UtilTime.getDodaySec.
			long duration = UtilTime.getDodaySec(bean.getEndTime()) - UtilTime.getDodaySec(bean.getBeginTime());
			
			// The difference is divided by 3,600,000 times the row's limit user count; for example
			// 7,200,000 with a limit of 2 gives 1, and 5,400,000 with a limit of 1 gives 1.5.
			double h = duration / ((3600000 * bean.getLimitUserCount()) * 1.0);
			if (h == 0) {
				return "0";
			} else {
				// Whole values print without a decimal point, so 1.0 shows as "1"; others go
				// through "#.##", which keeps at most two decimals, so one third shows as "0.33".
				if (h == (int) h) {
					return String.valueOf((int) h);
				} else {
					DecimalFormat format = new DecimalFormat("#.##");
					return format.format(h);
				}
			}
		}

		private final class ViewHolder {
			private TextView day, time, hours, money;
			private ImageView status;
		}
	}
}
