/*
 * Loads a car's reservation slots for today through seven days ahead and shows one row per day,
 * built from the days the server reports. getReserveList sends the date range to Api_OrderCar, and
 * the callback hands the result to handleMessage through the Handler. initLayoutDays then groups
 * the items by date into ReserveMap (per-period totals) and ReserveData (the raw items), which
 * later day clicks read from. showType, taken from the arguments, decides whether a clicked day
 * opens editing screens or a read-only query screen. Screens started for a result trigger a reload
 * when they return.
 */
package com.jx885.coach.ui.ordercar;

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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_OrderCar;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCarInfo;
import com.jx885.coach.bean.BeanReserveDate;
import com.jx885.coach.bean.BeanReserveList;
import com.jx885.coach.view.BaseFragment;
import com.jx885.coach.view.ReleaseDaySend;
import com.jx885.coach.view.ReleaseDayStat;
import com.welrotro.materialrefresh.MaterialRefreshLayout;
import com.welrotro.materialrefresh.MaterialRefreshListener;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;

/**
 * 约车_发布_Fragment
 */
public class Fragment_OrderCar_Info_Release extends BaseFragment implements Handler.Callback
{

	/**
	 * Replaced by the "CarInfo" argument in onActivityCreated; its ID selects which car's
	 * reservations are requested.
	 */
	private BeanCarInfo mCarInfo = new BeanCarInfo();

	private MaterialRefreshLayout materialRefreshLayout;

	private LinearLayout layoutReserve;
	private Button btnReplyReserve;
	private View headLayout, headLine;

	/**
	 * Every date key is a "yyyy-MM-dd" string from this format, so server dates must use the same
	 * pattern for map lookups to match.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Set once in onActivityCreated, so the range stays anchored to the day the fragment was
	 * created even if it lives past midnight.
	 */
	private String DATE_DODAY = "";// 当前时间
	/**
	 * Day offsets from DATE_DODAY, both inclusive: 0 and 7 give eight rows, today through today
	 * plus 7 days.
	 */
	private int DATE_LIST_START = 0;// 开始展示的天数
	private int DATE_LIST_END = 7;// 结束展示的天数

	/**
	 * Per-date totals for each period, in the server's order; rebuilt on each successful or empty
	 * load.
	 */
	private LinkedHashMap<String, BeanReserveDate> ReserveMap = new LinkedHashMap<String, BeanReserveDate>();
	/**
	 * Per-date raw items, passed as the "data" extra when a released day is opened.
	 */
	private LinkedHashMap<String, ArrayList<BeanReserveList>> ReserveData = new LinkedHashMap<String, ArrayList<BeanReserveList>>();

	/**
	 * Arrives as the "showType" argument; 0 offers editing screens, 1 only the query screen.
	 */
	private int showType = 0;// 页面显示类型(0约车 1查看)

	/**
	 * 消息和请求标记
	 */
	private final int MSG_LIST_ERR_1 = 11;
	/**
	 * Sent both for an empty list and for data that is not a JSON array; either way every day is
	 * shown as unreleased.
	 */
	private final int MSG_LIST_ERR_2 = 12;
	private final int MSG_LIST_SUCC = 13;

	/**
	 * Request codes for onActivityResult; they are separate from the message codes even where the
	 * values match.
	 */
	private final int REQ_RESERVE = 11;
	private final int REQ_PENDING = 12;

	private Api_OrderCar api;
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return initView(inflater, R.layout.fragment_ordercar_info_release);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		api = new Api_OrderCar(getActivity());
		handler = new Handler(this);
		// Formatting and later parsing back this string gives local midnight of today, the base
		// for every day offset.
		DATE_DODAY = sdf.format(System.currentTimeMillis());
		super.onActivityCreated(savedInstanceState);

		// Overwrites the field initialiser, so a missing "CarInfo" argument leaves it null.
		mCarInfo = (BeanCarInfo) getArguments().getSerializable("CarInfo");
		showType = getArguments().getInt("showType");

		/**
		 * 延迟100毫秒后启动自动下拉效果
		 */
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Starts the pull-down refresh whose listener, set in initData, calls
				// getReserveList.
				materialRefreshLayout.autoRefresh();
			}
		}, 100);
	}

	@Override
	public View initView(LayoutInflater inflater, int ResId)
	{
		View v = inflater.inflate(ResId, null);
		materialRefreshLayout = (MaterialRefreshLayout) v.findViewById(R.id.refresh);

		layoutReserve = (LinearLayout) v.findViewById(R.id.layout_listview_reserve);
		btnReplyReserve = (Button) v.findViewById(R.id.btn_reply_reserve);
		headLayout = v.findViewById(R.id.head_layout);
		headLine = v.findViewById(R.id.head_layout_line);

		// The fragment itself handles the click, in onClick.
		btnReplyReserve.setOnClickListener(this);
		return v;
	}

	@Override
	public void initData()
	{
		materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener()
		{
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout)
			{
				// A manual pull reloads the full range; load-more is left empty because all days
				// come in one request.
				getReserveList();
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout)
			{

			}
		});
	}

	@Override
	public void onClick(View v)
	{
		if (v == btnReplyReserve)
		{
			// 点击获取列表
			getReserveList();
		}
	}

	/**
	 * 获取约车列表
	 */

	private void getReserveList()
	{
		// The retry button is hidden while loading; only MSG_LIST_ERR_1 shows it again.
		btnReplyReserve.setVisibility(View.GONE);
		String Begindate = "", Enddate = "";
		try
		{
			// 获取展示时间范围
			Begindate = sdf.format((sdf.parse(DATE_DODAY).getTime()) + (DATE_LIST_START * 24 * 60 * 60 * 1000));
			Enddate = sdf.format((sdf.parse(DATE_DODAY).getTime()) + (DATE_LIST_END * 24 * 60 * 60 * 1000));
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		api.ReserveList(Begindate, Enddate, mCarInfo.getID(), new ApiRequest()
		{
			@Override
			public void onResult(BeanRequest bean)
			{

				// Results that arrive while the fragment is not visible are dropped, so no message
				// is sent.
				if (isVisible())
				{
					if (!bean.isSuccess())
					{
						// 获取失败
						handler.sendMessage(handler.obtainMessage(MSG_LIST_ERR_1, bean.getErrInfo()));
					}
					else
					{
						if (bean.getData() instanceof JSONArray)
						{
							Type listType = new TypeToken<ArrayList<BeanReserveList>>()
							{
							}.getType();
							// Gson maps the JSON array text straight onto BeanReserveList objects.
							ArrayList<BeanReserveList> list = new Gson().fromJson(bean.getData().toString(), listType);
							if (list != null && list.size() > 0)
							{
								handler.sendMessage(handler.obtainMessage(MSG_LIST_SUCC, list));
							}
							else
							{
								handler.sendEmptyMessage(MSG_LIST_ERR_2);
							}
						}
						else
						{
							// 获取失败
							handler.sendEmptyMessage(MSG_LIST_ERR_2);
						}
					}
				}
			}
		});
	}

	/**
	 * 初始化约车显示//Map<yyyy-mm-dd,Data>
	 */
	private void initLayoutDays(ArrayList<BeanReserveList> list)
	{
		// 将Data重新整理成这种结构
		ReserveMap = new LinkedHashMap<String, BeanReserveDate>();
		ReserveData = new LinkedHashMap<String, ArrayList<BeanReserveList>>();
		if (list != null && list.size() > 0)
		{
			// 发现有数据
			for (BeanReserveList bean : list)
			{
				// The server date string is the grouping key for both maps.
				String key = bean.getReserveDate();
				BeanReserveDate newBean = new BeanReserveDate();
				newBean.setReserveDate(bean.getReserveDate());
				if (ReserveMap.containsKey(key))
				{
					// For a repeated date the existing totals are reused, so the fresh bean built
					// above is thrown away. For example, two morning items with limits 3 and 2 and
					// bookings 1 and 0 give a morning total of 5 and a booked count of 1.
					newBean = ReserveMap.get(key);
				}
				// Time areas 1, 2 and 3 are summed into morning, afternoon and evening; any other
				// value still creates the day entry but adds no counts.
				if (bean.getTimeArea() == 1)
				{
					newBean.setMorningAllCount(newBean.getMorningAllCount() + bean.getLimitUserCount());
					newBean.setMorningCurCount(newBean.getMorningCurCount() + bean.getCurReserveCount());
				}
				else if (bean.getTimeArea() == 2)
				{
					newBean.setAftermoonAllCount(newBean.getAftermoonAllCount() + bean.getLimitUserCount());
					newBean.setAftermoonCurCount(newBean.getAftermoonCurCount() + bean.getCurReserveCount());
				}
				else if (bean.getTimeArea() == 3)
				{
					newBean.setEveningAllCount(newBean.getEveningAllCount() + bean.getLimitUserCount());
					newBean.setEveningCurCount(newBean.getEveningCurCount() + bean.getCurReserveCount());
				}

				ReserveMap.put(key, newBean);

				if (ReserveData.containsKey(key))
				{
					ReserveData.get(key).add(bean);
				}
				else
				{
					ArrayList<BeanReserveList> listRes = new ArrayList<BeanReserveList>();
					listRes.add(bean);
					ReserveData.put(key, listRes);
				}
			}
		}

		// Old rows are cleared first, so repeated loads do not stack.
		layoutReserve.removeAllViews();
		long time = System.currentTimeMillis();
		try
		{
			time = sdf.parse(DATE_DODAY).getTime();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		// The inclusive bound gives eight rows; dates returned outside this window are kept in the
		// maps but never shown.
		for (int i = DATE_LIST_START; i <= DATE_LIST_END; i++)
		{
			String day = sdf.format(time + (i * 24 * 60 * 60 * 1000));// 显示的日期
			if (ReserveMap.containsKey(day))
			{
				layoutReserve.addView(addReleaseDays(day, ReserveMap.get(day)));
			}
			else
			{
				layoutReserve.addView(addUnReleaseDays(day));
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		if (msg.what == MSG_LIST_ERR_1)
		{
			// 错误信息显示
			layoutReserve.removeAllViews();;
			materialRefreshLayout.finishRefresh();
			btnReplyReserve.setVisibility(View.VISIBLE);
			btnReplyReserve.setText(msg.obj + "，再试试吧");
			headLayout.setVisibility(View.GONE);
			headLine.setVisibility(View.GONE);
		}
		else if (msg.what == MSG_LIST_ERR_2)
		{
			layoutReserve.removeAllViews();
			materialRefreshLayout.finishRefresh();
			btnReplyReserve.setVisibility(View.GONE);
			headLayout.setVisibility(View.VISIBLE);
			headLine.setVisibility(View.VISIBLE);
			// Passing null still draws all eight days, each as an unreleased day.
			initLayoutDays(null);
		}
		else if (msg.what == MSG_LIST_SUCC)
		{
			materialRefreshLayout.finishRefresh();
			btnReplyReserve.setVisibility(View.GONE);
			headLayout.setVisibility(View.VISIBLE);
			headLine.setVisibility(View.VISIBLE);
			// Skips rebuilding the rows when the host activity is gone or closing, since new rows
			// need it as their context.
			if (getActivity() != null && !getActivity().isFinishing())
			{
				initLayoutDays((ArrayList<BeanReserveList>) msg.obj);
			}
		}
		// Returning false reports the message as not consumed.
		return false;
	}

	/**
	 * 添加已发布天数
	 * 
	 * @param day:日期yyyy-mm-dd
	 */
	private View addReleaseDays(final String day, final BeanReserveDate bean)
	{
		ReleaseDayStat v = new ReleaseDayStat(getActivity());
		v.setData(day, bean);
		v.setOnTimeClickListener(new ReleaseDayStat.OnTimeClickListener()
		{
			@Override
			public void result(ReleaseDayStat ctx)
			{
				if (showType == 0)
				{
					// 约车模式
					// 统计已约人数，为0则进入日期设置页面
					ArrayList<BeanReserveList> data = ReserveData.get(bean.getReserveDate());
					// Only days with no bookings at all go to the settings screen; any booking
					// sends the coach to the reservation detail screen instead.
					int reservedCount = 0;
					// The list is the same day's items that ReserveMap was built from, so a day
					// that has a row always has an entry here.
					for (BeanReserveList b : data)
					{
						reservedCount += b.getCurReserveCount();
					}
					if (reservedCount > 0)
					{
						Intent i = new Intent(getActivity(), Activity_OrderCar_Info_Date.class);
						i.putExtra("date", day);
						i.putExtra("CarInfo", mCarInfo);
						i.putExtra("data", ReserveData.get(bean.getReserveDate()));
						startActivityForResult(i, REQ_RESERVE);
						getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}
					else
					{
						Intent i = new Intent(getActivity(), Activity_OrderCar_Setting_Date.class);
						i.putExtra("showType", 2);
						i.putExtra("date", day);
						i.putExtra("CarInfo", mCarInfo);
						startActivityForResult(i, REQ_RESERVE);
						getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}

				}
				else if (showType == 1)
				{
					// 查看模式
					Intent i = new Intent(getActivity(), Activity_OrderCar_Query_Date.class);
					i.putExtra("CarInfo", mCarInfo);
					i.putExtra("date", day);
					i.putExtra("data", ReserveData.get(bean.getReserveDate()));
					// Query mode starts the screen without a request code, so no reload follows
					// when it closes.
					startActivity(i);
					getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
		});
		return v;
	}

	/**
	 * 添加未发布
	 * 
	 * @param day:日期yyyy-mm-dd
	 */
	private View addUnReleaseDays(final String day)
	{
		ReleaseDaySend v = new ReleaseDaySend(getActivity());
		// The second argument tells the row whether the fragment is in editing mode (showType 0).
		v.setData(day, showType == 0);
		v.setOnReleaseClickListener(new ReleaseDaySend.OnReleaseClickListener()
		{
			@Override
			public void result(ReleaseDaySend ctx)
			{
				Intent i = new Intent(getActivity(), Activity_OrderCar_Setting_Date.class);
				i.putExtra("showType", 1);
				i.putExtra("date", day);
				i.putExtra("CarInfo", mCarInfo);
				// Uses REQ_PENDING, so returning from this settings screen with RESULT_OK always
				// reloads.
				startActivityForResult(i, REQ_PENDING);
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled screen, or one that returned no Intent, triggers no reload.
		if (resultCode != Activity.RESULT_OK || data == null)
		{
			return;
		}
		else if (requestCode == REQ_RESERVE)
		{
			// Reservation screens reload the list only when they set "isNeedRefresh"; REQ_PENDING
			// below always reloads.
			boolean isNeedRefresh = data.getBooleanExtra("isNeedRefresh", false);
			if (isNeedRefresh)
			{
				getReserveList();
			}
		}
		else if (requestCode == REQ_PENDING)
		{
			getReserveList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
