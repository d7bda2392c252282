/*
 * Lists the days from 8 to 15 days after today for one car, each as an ItemReservePending showing
 * student slot counts for the morning, afternoon and evening time areas. The slot template comes
 * from the hosting Activity_OrderCar_Info or, failing that, from GetTemplateDefault. Only after
 * that does getReservePending ask Api_OrderCar for existing reservations in that window. The API
 * callback posts to a Handler bound to this fragment, whose handleMessage sums the rows per date
 * and fills every day without rows from the template. Tapping a time on a day opens
 * Activity_OrderCar_Setting_Date, and a successful return reloads the list.
 */
package com.jx885.coach.ui.ordercar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_OrderCar;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCarInfo;
import com.jx885.coach.bean.BeanReserveDate;
import com.jx885.coach.bean.BeanReserveList;
import com.jx885.coach.util.GetTemplateDefault;
import com.jx885.coach.view.BaseFragment;
import com.jx885.coach.view.ItemReservePending;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;

public class Fragment_OrderCar_Info_Pending extends BaseFragment implements Handler.Callback {
	
	private Api_OrderCar api;
	private Handler handler;
	private BeanCarInfo mCarInfo = new BeanCarInfo();
	
	private LinearLayout layoutPending;
	private Button btnReplyPending;
	
	/**
	 * Formatting today with this pattern and parsing it back yields local midnight, and every day
	 * offset below is added to it.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private String DATE_DODAY = "";
	/**
	 * Offsets in days from today; both ends are inclusive, so the list has eight days. The
	 * millisecond product is computed in int, which stays in range only for offsets up to 24 days
	 * (15 days is 1,296,000,000).
	 */
	private int DATE_PENDING_START = 8;
	private int DATE_PENDING_END = 15;
	private BeanReserveDate mReserveTemplater = new BeanReserveDate();
	
	private ProgressBar mProgressBar;
	private View headLayout, headLine;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_ordercar_info_pending);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// api, handler and today's date are set first, because every load path below uses them.
		api = new Api_OrderCar(this.getActivity());
		handler = new Handler(this);
		DATE_DODAY = sdf.format(System.currentTimeMillis());
		
		super.onActivityCreated(savedInstanceState);

		// The fragment's arguments must carry a BeanCarInfo under "CarInfo"; its ID selects whose
		// reservations are loaded.
		mCarInfo = (BeanCarInfo) getArguments().getSerializable("CarInfo");
		if (getActivity() instanceof Activity_OrderCar_Info) {
			// Reads the host activity's template field directly; a null template is fetched with
			// GetTemplateDefault before loading.
			mReserveTemplater = ((Activity_OrderCar_Info) getActivity()).mReserveTemplater;
			if (mReserveTemplater != null) {
				getReservePending();
			} else {
				getTemplateDefault();
			}
		} else {
			getTemplateDefault();
		}
	}

	@Override
	public View initView(LayoutInflater inflater, int ResId) {
		View v = inflater.inflate(ResId, null);
		
		layoutPending = (LinearLayout) v.findViewById(R.id.layout_listview_pending);
		btnReplyPending = (Button) v.findViewById(R.id.btn_reply_pending);
		mProgressBar = (ProgressBar) v.findViewById(R.id.progress);
		
		headLayout = v.findViewById(R.id.head_layout);
		headLine = v.findViewById(R.id.head_layout_line);
		
		btnReplyPending.setOnClickListener(this);
		
		return v;
	}

	@Override
	public void initData() {}
	
	@Override
	public void onClick(View v) {
		if (v == btnReplyPending) {
			getReservePending();
		}
	}
	
	private void getReservePending() {
		String Begindate = "";
		String Enddate = "";
		try {
			// The request window runs from today's midnight plus 8 days to plus 15 days, both
			// formatted back as yyyy-MM-dd strings.
			Begindate = sdf.format(sdf.parse(DATE_DODAY).getTime() + (DATE_PENDING_START * 24 * 3600) * 1000);
			Enddate = sdf.format(sdf.parse(DATE_DODAY).getTime() + (DATE_PENDING_END * 24 * 3600) * 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// While loading only the progress bar shows; the retry button and header stay hidden until
		// handleMessage picks a state.
		mProgressBar.setVisibility(View.VISIBLE);
		btnReplyPending.setVisibility(View.GONE);
		headLayout.setVisibility(View.GONE);
		headLine.setVisibility(View.GONE);
		
		api.ReservePending(Begindate, Enddate, mCarInfo.getID(), new ApiRequest() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(BeanRequest bean) {
				if (bean.isSuccess() == false) {
					handler.sendMessage(handler.obtainMessage(MSG_PENDING_ERR_1, bean.getErrInfo()));
				} else {
					// A non-array payload and an empty list both lead to MSG_PENDING_ERR_2, which
					// still lists every day from the template.
					if ((bean.getData() instanceof JSONArray) == false) {
						handler.sendEmptyMessage(MSG_PENDING_ERR_2);
					} else {
						Type listType = new TypeToken<ArrayList<BeanReserveList>>(){}.getType();
						Gson gson=new Gson();
						ArrayList<BeanReserveList> list = gson.fromJson(bean.getData().toString(), listType);
						if (list == null || list.size() <= 0) {
							handler.sendEmptyMessage(MSG_PENDING_ERR_2);
						} else {
							handler.sendMessage(handler.obtainMessage(MSG_PENDING_SUCC, list));
						}
					}
				}
			}
		});
	}
	
	private void getTemplateDefault() {
		new GetTemplateDefault(getActivity(), new GetTemplateDefault.Result() {
			
			@Override
			public void result(int type, BeanReserveDate mTemplater) {
				// The fetched template is stored before loading so that days without rows can fall
				// back to it.
				Fragment_OrderCar_Info_Pending.this.mReserveTemplater = mTemplater;
				getReservePending();
			}
		});
	}
	
	/**
	 * 初始化待排期的日期列表，按日期汇总各时段名额，没有数据的日期使用模板
	 */
	private void initLayoutPendingDays(ArrayList<BeanReserveList> list) {
		// Rows are rebuilt from scratch on each load, so repeated reloads do not stack days.
		layoutPending.removeAllViews();
		
		long time = System.currentTimeMillis();
		try {
			time = sdf.parse(DATE_DODAY).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// With no rows at all, every day of the window shows the template.
		if (list == null) {
			for (int i = DATE_PENDING_START; i <= DATE_PENDING_END; i++) {
				String day = sdf.format(time + (i * 24 * 3600) * 1000);
				layoutPending.addView(addPendingDays(day, mReserveTemplater));
			}
			return;
		}
		
		// Keyed by the row's reserve date string, so rows with the same date add into one
		// BeanReserveDate. For example, two rows on one date with time area 1 and limits 3 and 2
		// give a morning total of 5. A row whose time area is not 1, 2 or 3 still creates the
		// date's entry but adds nothing to it.
		LinkedHashMap<String, BeanReserveDate> map = new LinkedHashMap<String, BeanReserveDate>();
		for (BeanReserveList bean:list) {
			String key = bean.getReserveDate();
			
			BeanReserveDate newBean = new BeanReserveDate();
			newBean.setReserveDate(bean.getReserveDate());
			if (map.containsKey(key)) {
				newBean = map.get(key);
			}
			
			if (bean.getTimeArea() == 1) {
				newBean.setMorningAllCount(newBean.getMorningAllCount() + bean.getLimitUserCount());
			} else if (bean.getTimeArea() == 2) {
				newBean.setAftermoonAllCount(newBean.getAftermoonAllCount() + bean.getLimitUserCount());
			} else if (bean.getTimeArea() == 3) {
				newBean.setEveningAllCount(newBean.getEveningAllCount() + bean.getLimitUserCount());
			}
			
			map.put(key, newBean);
		}
		
		for (int i = DATE_PENDING_START; i <= DATE_PENDING_END; i++) {
			String day = sdf.format(time + (i * 24 * 3600) * 1000);
			// A day matches only when its formatted string equals the server's reserve date
			// exactly; a matched day shows only the summed counts, not the template.
			if (map.containsKey(day)) {
				layoutPending.addView(addPendingDays(day, map.get(day)));
			} else {
				layoutPending.addView(addPendingDays(day, mReserveTemplater));
			}
		}
	}

	private final int MSG_PENDING_ERR_1 = 21;
	private final int MSG_PENDING_ERR_2 = 22;
	private final int MSG_PENDING_SUCC = 23;
	@SuppressLint("Override")
	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		// A failed request shows only the retry button, leaving the header and day list hidden.
		if (msg.what == MSG_PENDING_ERR_1) {
			mProgressBar.setVisibility(View.GONE);
			btnReplyPending.setVisibility(View.VISIBLE);
			headLayout.setVisibility(View.GONE);
			headLine.setVisibility(View.GONE);
		} else if (msg.what == MSG_PENDING_ERR_2) {
			mProgressBar.setVisibility(View.GONE);
			btnReplyPending.setVisibility(View.GONE);
			headLayout.setVisibility(View.VISIBLE);
			headLine.setVisibility(View.VISIBLE);
			initLayoutPendingDays(null);
		} else if (msg.what == MSG_PENDING_SUCC) {
			mProgressBar.setVisibility(View.GONE);
			btnReplyPending.setVisibility(View.GONE);
			headLayout.setVisibility(View.VISIBLE);
			headLine.setVisibility(View.VISIBLE);
			initLayoutPendingDays((ArrayList<BeanReserveList>) msg.obj);
		}
		
		// Returning false lets the Handler's own handleMessage run afterwards, which does nothing
		// for a Handler built from a callback.
		return false;
	}
	
	/**
	 * day is final so the click listener can pass on the date this item was built for.
	 */
	private View addPendingDays(final String day, BeanReserveDate bean) {
		ItemReservePending v =  new ItemReservePending(getActivity());
		v.setData(day, bean);
		v.setOnTimeClickListener(new ItemReservePending.OnTimeClickListener() {
			
			@Override
			public void result(ItemReservePending item) {
				Intent intent = new Intent(getActivity(), Activity_OrderCar_Setting_Date.class);
				// showType 0, the date and CarInfo configure the date settings screen; its result
				// comes back under REQ_PENDING.
				intent.putExtra("showType", 0);
				intent.putExtra("date", day);
				intent.putExtra("CarInfo", mCarInfo);
				startActivityForResult(intent, REQ_PENDING);
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		return v;
	}

	private final int REQ_PENDING = 11;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// Only REQ_PENDING triggers a reload, and only for RESULT_OK with a non-null
				// Intent.
				if (requestCode == REQ_PENDING) {
					getReservePending();
				}
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
