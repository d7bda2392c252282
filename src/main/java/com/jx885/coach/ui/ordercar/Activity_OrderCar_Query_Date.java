/*
 * Shows, for one car and one date passed in the launching intent, the students booked into each
 * time slot, grouped under sticky time-slot headers in a grid. Each refresh calls getData, which
 * fetches the bookings and parses them with Gson into BeanReserveUser rows. When showType is 1 it
 * pads each slot with blank rows up to the slot's user limit (sectionsAll), then sorts and groups
 * the rows (sections) into UserData, sections and sectionsCount, the shared state the Adapter
 * reads. Load results, errors and status changes are posted to handler, which updates the refresh
 * layout, the error panel and the adapter. Tapping a booked student opens a dialog whose choice is
 * sent back as a reservation status, after which the list is refreshed.
 */
package com.jx885.coach.ui.ordercar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_OrderCar;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCarInfo;
import com.jx885.coach.bean.BeanReserveList;
import com.jx885.coach.bean.BeanReserveUser;
import com.jx885.coach.dialog.DialogOrdercarUserOpt;
import com.jx885.coach.ui.Activity_Invite;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.UtilTime;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.UtilToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrotro.materialrefresh.MaterialRefreshLayout;
import com.welrotro.materialrefresh.MaterialRefreshListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class Activity_OrderCar_Query_Date extends BaseActivity {

	private LayoutInflater inflater;
	private Adapter mAdapter;
	private StickyGridHeadersGridView mListView;
	private View reply_layout;
	private TextView reply_errinfo;
	private TextView reply_btn;
	private MaterialRefreshLayout materialRefreshLayout;

	/**
	 * Shown when a load returns an empty list; onClick also compares the panel text with it to
	 * decide between opening the invite screen and retrying.
	 */
	private final String NULL_ORDERCAR = "该日没有学员约车";

	private Api_OrderCar api;
	/**
	 * Slots handed in through the intent extra "data"; sectionsAll reads each slot's begin time,
	 * end time and user limit from it.
	 */
	private ArrayList<BeanReserveList> ReserveData = new ArrayList<BeanReserveList>();// 约车时间段列表
	/**
	 * Rows the grid shows, one per booked student plus any placeholder rows; stays null until the
	 * first non-empty load, and getCount treats null as zero.
	 */
	private ArrayList<BeanReserveUser> UserData = null;
	/**
	 * Slot keys built as begin + " - " + end, in order of first appearance after sorting; one
	 * header per entry.
	 */
	private ArrayList<String> sections = new ArrayList<String>();// 分区名称
	private HashMap<String, Integer> sectionsIndexer = new HashMap<String, Integer>();// 分区下标
	/**
	 * Row count per slot key; the grid uses these counts to know how many consecutive items fall
	 * under each header.
	 */
	private HashMap<String, Integer> sectionsCount = new HashMap<String, Integer>();// 分区人数
	private BeanCarInfo mCarInfo = new BeanCarInfo();
	private String ReserveDate = "";// 约车日期
	private int showType = 1;// 显示类型（1:显示全部时间段 其他:只显示有约车的时间段）

	private class ViewHolder {
		private TextView name;
		private TextView number;
		private ImageView head;
		private ImageView absent;
	}

	private class Adapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {

		/**
		 * Overwritten on every getView call from the new or recycled view's tag, so it carries no
		 * state between calls.
		 */
		private ViewHolder holder = null;

		/**
		 * Resets rows and grouping data and redraws, leaving the adapter with zero items and zero
		 * headers.
		 */
		public void clean() {
			UserData = new ArrayList<BeanReserveUser>();
			sectionsCount.clear();
			sectionsIndexer.clear();
			sections.clear();
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return UserData == null ? 0 : UserData.size();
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
				convertView = inflater.inflate(R.layout.listview_ordercar_userlist, parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				holder.head = (ImageView) convertView.findViewById(R.id.head);
				holder.absent = (ImageView) convertView.findViewById(R.id.absent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BeanReserveUser bean = UserData.get(position);
			// Rows with ID -1 are drawn as blank cells with only an image; others show name,
			// phone, avatar, and the absent marker when status is 4, the status the dialog's type
			// 1 sets.
			if (bean.getID() == -1) {
				holder.name.setText("");
				holder.number.setText("");
				holder.absent.setVisibility(View.GONE);
				holder.head.setImageResource(R.drawable.arrow_right_trans);
			} else {
				holder.name.setText(bean.getName());
				holder.number.setText(bean.getPhone());
				holder.absent.setVisibility(bean.getStatus() == 4 ? View.VISIBLE : View.GONE);
				ImageLoader.getInstance().displayImage(bean.getAvatar(), holder.head, SoftApplication.imageOptionsHead);
			}
			return convertView;
		}

		@Override
		public int getCountForHeader(int header) {
			// A slot key missing from sectionsCount gives an empty header instead of unboxing a
			// null.
			return sectionsCount.containsKey(sections.get(header)) ? sectionsCount.get(sections.get(header)) : 0;
		}

		@Override
		public int getNumHeaders() {
			return sections.size();
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.listview_ordercar_userlist_head, null);
			TextView title = (TextView) view.findViewById(R.id.timearea);
			title.setText(sections.get(position));
			return view;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ordercar_query_date);
		inflater = LayoutInflater.from(this);
		api = new Api_OrderCar(this);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			// Without extras the defaults stay: an empty BeanCarInfo, an empty date and an empty
			// slot list.
			mCarInfo = (BeanCarInfo) b.getSerializable("CarInfo");
			ReserveDate = b.getString("date");
			ReserveData = (ArrayList<BeanReserveList>) b.getSerializable("data");
		}

		super.onCreate(savedInstanceState);
		super.initActionbar();
		// The first load starts 100 ms later by triggering the refresh layout, whose listener
		// calls getData(true).
		new Handler().postDelayed(new Runnable() {
			public void run() {
				materialRefreshLayout.autoRefresh();
			}
		}, 100);
	}

	@Override
	public void initView() {
		materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
		mListView = (StickyGridHeadersGridView) findViewById(R.id.mlistview);
		reply_layout = findViewById(R.id.reply_layout);
		reply_errinfo = (TextView) findViewById(R.id.reply_errinfo);
		reply_btn = (TextView) findViewById(R.id.reply_btn);
		reply_layout.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mAdapter = new Adapter();
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows with a positive ID open the options dialog, so rows with ID -1 do
				// nothing when tapped.
				final BeanReserveUser user = UserData.get(position);
				if (user.getID() > 0) {
					new DialogOrdercarUserOpt(Activity_OrderCar_Query_Date.this, ReserveDate, user, new DialogOrdercarUserOpt.Result() {
						@Override
						public void optUser(int type, int reserveId) {
							// Maps the dialog's choice to a reservation status: type 0 sends 2,
							// type 1 sends 4, type 2 sends 1.
							if (type == 0) {
								optUserStatus(2, reserveId);
							} else if (type == 1) {
								optUserStatus(4, reserveId);
							} else if (type == 2) {
								optUserStatus(1, reserveId);
							}
						}
					}).show();
				}
			}
		});

		materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				// Every pull-to-refresh forces a reload; load-more does nothing.
				getData(true);
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == reply_layout) {
			// The panel serves two cases told apart only by its text: the no-booking text opens
			// the invite screen with showType 1, any other text retries the load.
			if (TextUtils.equals(reply_errinfo.getText().toString(), NULL_ORDERCAR)) {
				Intent i = new Intent(this, Activity_Invite.class);
				i.putExtra("showType", 1);
				startActivity(i);
				overridePendingTransitionFinish();
			} else {
				getData(true);
			}
		}
	}

	private void getData(boolean isForce) {
		// Without force the fetch runs only when there are no rows yet; otherwise the existing
		// rows are just redrawn.
		if (isForce || (UserData == null || UserData.size() <= 0)) {
			reply_layout.setVisibility(View.GONE);
			api.ReservedataList(mCarInfo.getID(), ReserveDate, new ApiRequest() {
				@Override
				public void onResult(BeanRequest bean) {
					// A failed request shows the server error; a JSON array with entries replaces
					// UserData and is grouped; an empty array shows the no-booking panel; any
					// other data shows a fixed message with retry.
					if (!bean.isSuccess()) {
						handler.sendMessage(handler.obtainMessage(MSG_LIST_ERR_1, bean.getErrInfo()));
					} else if (bean.getData() instanceof JSONArray) {
						Type listType = new TypeToken<ArrayList<BeanReserveUser>>() {
						}.getType();
						ArrayList<BeanReserveUser> list = new Gson().fromJson(bean.getData().toString(), listType);
						if (list != null && list.size() > 0) {
							// An empty result skips this, leaving the previous UserData in place;
							// so placeholder rows appear only when the date has at least one
							// booking.
							UserData = new ArrayList<BeanReserveUser>();
							UserData.addAll(list);
							if (showType == 1) {
								sectionsAll();
							} else {
								sections();
							}
						} else {
							handler.sendEmptyMessage(MSG_LIST_ERR_2);
						}
					} else {
						handler.sendMessage(handler.obtainMessage(MSG_LIST_ERR_1, "无约车"));
					}
				}
			});
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A failure shows a toast with the server's error; success restarts the refresh so the grid is
	 * fetched anew.
	 */
	private void optUserStatus(int status, int ReserveId) {// 约车操作
		showProgDialog();
		api.SetReserveStatus(ReserveId, status, new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				hideProgDialog();
				if (!bean.isSuccess()) {
					handler.sendMessage(handler.obtainMessage(MSG_OPTUSER_ERROR, bean.getErrInfo()));
				} else {
					handler.sendEmptyMessage(MSG_OPTUSER_SUCC);
				}
			}
		});
	}

	/**
	 * Message codes for handler; API callbacks post them and handleMessage applies them to the
	 * views.
	 */
	final int MSG_LIST_ERR_1 = 21;
	final int MSG_LIST_ERR_2 = 22;
	final int MSG_LIST_SUCC = 23;
	final int MSG_OPTUSER_SUCC = 24;
	final int MSG_OPTUSER_ERROR = 25;

	/**
	 * Created during activity construction on the main thread, so the view updates posted from API
	 * callbacks run on the main looper.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LIST_ERR_2:// 无数据
				materialRefreshLayout.finishRefresh();
				reply_errinfo.setText(NULL_ORDERCAR);
				reply_btn.setText("点击，通知学员约车");
				reply_layout.setVisibility(View.VISIBLE);
				break;
			case MSG_LIST_ERR_1:// 约车列表失败
				materialRefreshLayout.finishRefresh();
				reply_errinfo.setText((String) msg.obj);
				reply_btn.setText("点击重试");
				reply_layout.setVisibility(View.VISIBLE);
				break;
			case MSG_LIST_SUCC:// 返回正常数据
				materialRefreshLayout.finishRefresh();
				reply_layout.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				break;
			case MSG_OPTUSER_ERROR:// 操作失败
				UtilToast.showErr(Activity_OrderCar_Query_Date.this, msg.obj + "");
				break;
			case MSG_OPTUSER_SUCC:// 操作成功
				materialRefreshLayout.autoRefresh();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 按开始时间排序，并按时间段分组
	 */
	private void sections() {
		// Clearing first lets this run again on every reload without stale headers.
		sectionsCount.clear();
		sectionsIndexer.clear();
		sections.clear();
		// Rows are ordered by UtilTime.getDodaySec of their begin time, the difference of the two
		// longs cast to int as the result.
		Collections.sort(UserData, new Comparator<BeanReserveUser>() {
			public int compare(BeanReserveUser lhs, BeanReserveUser rhs) {
				long lt = UtilTime.getDodaySec(lhs.getBeginTime());
				long rt = UtilTime.getDodaySec(rhs.getBeginTime());
				return (int) (lt - rt);
			}
		});
		int size = UserData.size();
		for (int i = 0; i < size; i++) {
			String slotKey = UserData.get(i).getBeginTime() + " - " + UserData.get(i).getEndTime();
			if (!sectionsIndexer.containsKey(slotKey)) {
				sectionsCount.put(slotKey, 1);
				// The stored index is headers already added plus the row index: with keys A, A, B,
				// A gets 0 and B gets 1 + 2 = 3.
				sectionsIndexer.put(slotKey, sections.size() + i);
				sections.add(slotKey);
			} else {
				sectionsCount.put(slotKey, sectionsCount.get(slotKey) + 1);
			}
		}
		// The adapter refresh and the end of the refresh animation go through handler rather than
		// happening here.
		handler.sendEmptyMessage(MSG_LIST_SUCC);
	}

	/**
	 * 把无人约车的空位也显示出来
	 */
	private void sectionsAll() {
		// hasCount holds booked rows per slot key; resCount below holds the limit per slot key
		// from ReserveData.
		HashMap<String, Integer> hasCount = new HashMap<String, Integer>();
		int size = UserData.size();
		for (int i = 0; i < size; i++) {
			String slotKey = UserData.get(i).getBeginTime() + " - " + UserData.get(i).getEndTime();
			if (!hasCount.containsKey(slotKey)) {
				hasCount.put(slotKey, 1);
			} else {
				hasCount.put(slotKey, hasCount.get(slotKey) + 1);
			}
		}
		HashMap<String, Integer> resCount = new HashMap<String, Integer>();
		size = ReserveData.size();
		for (int i = 0; i < size; i++) {
			// A later slot with the same key overwrites the earlier one's limit.
			resCount.put(ReserveData.get(i).getBeginTime() + " - " + ReserveData.get(i).getEndTime(), ReserveData.get(i).getLimitUserCount());
		}
		ArrayList<BeanReserveUser> emptyUserData = new ArrayList<BeanReserveUser>();
		for (Map.Entry<String, Integer> entry : resCount.entrySet()) {
			String key = entry.getKey();
			String beginTime = key.split(" - ")[0];
			String endTime = key.split(" - ")[1];
			// Free seats are the limit minus booked rows: limit 4 with 1 booking adds 3
			// placeholders; if bookings meet or exceed the limit the count is zero or negative and
			// the loop adds none.
			int count = entry.getValue();
			if (hasCount.containsKey(key)) {
				count -= hasCount.get(key);
			}
			// One instance, carrying only begin and end times, is added count times; slots absent
			// from ReserveData get no placeholders.
			BeanReserveUser u = new BeanReserveUser(beginTime, endTime);
			for (int i = 0; i < count; i++) {
				emptyUserData.add(u);
			}
		}
		// Collections.sort in sections is stable, so within equal begin times the booked rows stay
		// ahead of these appended placeholders.
		UserData.addAll(emptyUserData);
		sections();
	}

}
