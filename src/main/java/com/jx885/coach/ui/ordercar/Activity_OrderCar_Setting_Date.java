/*
 * Edits one day's bookable time slots for one car, split into morning, afternoon and evening
 * areas, then saves, publishes or modifies them depending on the showType extra. In modes 0 and 2
 * it first loads the slots already set for that date; if there are none it falls back, as mode 1
 * does from the start, to the last list cached in ACache under a per-user key and then to the
 * server's default template. Every network callback posts to a Handler whose handleMessage runs on
 * this activity. A successful submit caches the list, uploads it as the template only if a slot
 * was changed, and finishes with isNeedRefresh.
 */
package com.jx885.coach.ui.ordercar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_OrderCar;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCarInfo;
import com.jx885.coach.bean.BeanTimeList;
import com.jx885.coach.util.ACache;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilTime;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.ObservableScrollView;
import com.jx885.coach.view.SettingTimeArea;
import com.jx885.coach.view.UtilDialog;
import com.jx885.coach.view.UtilToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * @ClassName: Activity_OrderCar_Setting_Date
 * @Description:发布约车单，设置约车单时间界面
 */
public class Activity_OrderCar_Setting_Date extends BaseActivity implements
		ObservableScrollView.Callbacks, Handler.Callback {

	private ObservableScrollView mObservableScrollView;
	private View mStickyView;
	private View mPlaceholderView;
	private ProgressBar mProgressBar;
	private Button btnReply;
	private TextView mStickyDate;
	private TextView mStickyWeek;
	private TextView mStickyNumberplate;
	private Button btnStickSave;
	private View mTimeDateLayout;
	private SettingTimeArea mTimeMorning;
	private SettingTimeArea mTimeAftermoon;
	private SettingTimeArea mTimeEvening;

	private BeanCarInfo mCarInfo = new BeanCarInfo(); // 所选的车辆
	private int showType = 0; // 显示模式，0-保存，1-发布，2-修改
	private String ReserveDate; // 所选日期
	
	private Api_OrderCar api;
	private ACache mACache;
	private String ACACHE_KEY_TEMPLATE; //本地持有的用户默认排课设置的key
	
	/**
	 * Set by any of the three areas' change listeners; it only decides whether apiSaveTemplate
	 * uploads.
	 */
	private boolean isModify = false; //排课信息是否被修改过
	
	/**
	 * 1x codes come from loading the date's slots, 2x from loading a template, and 31 from a
	 * successful submit.
	 */
	private final int MSG_LIST_SUCC = 11;
	private final int MSG_LIST_ERR_1 = 12;
	private final int MSG_LIST_ERR_2 = 13;
	private final int MSG_GET_ERR_1 = 22;
	private final int MSG_GET_ERR_2 = 23;
	private final int MSG_GET_SUCC = 24;
	private final int MSG_SEND_SUCC = 31;
	
	/**
	 * Built in onCreate with this activity as its callback, so messages are handled in
	 * handleMessage below.
	 */
	private Handler handler; //统一操作码

	// 以下从复写类方法
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ordercar_setting_date);
		api = new Api_OrderCar(this);
		handler = new Handler(this);
		mACache = ACache.get(this);
		// The cache key includes the user id, so each user on the device has their own
		// last-released slots.
		ACACHE_KEY_TEMPLATE = "template_" + UserKeeper.getUserId(this);
		super.onCreate(savedInstanceState);
		super.initActionbar();
		// Without extras the defaults stay: showType 0, ReserveDate null and an empty BeanCarInfo.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			showType = b.getInt("showType");
			ReserveDate = b.getString("date");
			mCarInfo = (BeanCarInfo) b.getSerializable("CarInfo");
		}
		// The sticky views are assigned in initView, so it must already have run inside
		// super.onCreate.
		String week = UtilTime.getWeekOfDate(ReserveDate);
		mStickyDate.setText(ReserveDate);
		mStickyWeek.setText(week);
		mStickyNumberplate.setText(mCarInfo.getName());

		// Modes 0 and 2 start from the date's existing slots; any other value is treated as
		// publish and starts from the cached or default template.
		if (showType == 0) {
			btnStickSave.setText("保存");
			getReservePendingInfoByDate();
		} else if (showType == 2) {
			btnStickSave.setText("修改");
			getReservePendingInfoByDate();
		} else {
			btnStickSave.setText("发布");
			getLastRelease();
		}

	}

	// 初始化控件
	@Override
	public void initView() {
		mObservableScrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
		mObservableScrollView.setCallbacks(this);
		findViewById(R.id.sticky_btn_save).setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		btnReply = (Button) findViewById(R.id.btn_reply);
		btnReply.setOnClickListener(this);
		mStickyView = findViewById(R.id.sticky);
		mPlaceholderView = findViewById(R.id.placeholder);
		// Re-runs the sticky calculation after every layout pass, so the header follows the
		// placeholder even when nothing scrolls.
		mObservableScrollView
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								onScrollChanged(mObservableScrollView
										.getScrollY());
							}
						});
		mStickyDate = (TextView) findViewById(R.id.sticky_date);
		mStickyWeek = (TextView) findViewById(R.id.sticky_week);
		mStickyNumberplate = (TextView) findViewById(R.id.sticky_numberplate);
		btnStickSave = (Button) findViewById(R.id.sticky_btn_save);
		findViewById(R.id.sticky_btn_close).setOnClickListener(this);

		mTimeDateLayout = findViewById(R.id.ordercar_time_layout);
		mTimeMorning = (SettingTimeArea) findViewById(R.id.ordercar_time_morning);
		mTimeAftermoon = (SettingTimeArea) findViewById(R.id.ordercar_time_aftermoon);
		mTimeEvening = (SettingTimeArea) findViewById(R.id.ordercar_time_evening);
		// Any change in an area, whatever the count, marks the schedule as modified.
		mTimeMorning.setOnChangeListener(new SettingTimeArea.OnChangeListener() {
			
			@Override
			public void result(int count) {
				isModify = true;
			}
		});
		mTimeAftermoon.setOnChangeListener(new SettingTimeArea.OnChangeListener() {
			
			@Override
			public void result(int count) {
				isModify = true;
			}
		});
		mTimeEvening.setOnChangeListener(new SettingTimeArea.OnChangeListener() {
			
			@Override
			public void result(int count) {
				isModify = true;
			}
		});
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {

		if (v == btnStickSave) {
			// 下面是保存或者发布
			final ArrayList<BeanTimeList> list = mTimeMorning.getData();
			list.addAll(mTimeAftermoon.getData());
			list.addAll(mTimeEvening.getData());
			if (list != null && list.size() > 0) {
				// Only publish mode asks for confirmation, because published slots that are
				// already booked can no longer be changed.
				if (showType == 1) {
					UtilDialog.MsgBox(Activity_OrderCar_Setting_Date.this,
							"提示",
							"将按该设置发布约车日程，发布后如果有用户预约则不可修改，请确保日程安排无误，点击“确定”发布",
							"确定", "取消", new UtilDialog.ResultOk() {
								@Override
								public void result() {
									setReservePendingInfoByDate(list);
								}
							}, new UtilDialog.ResultCancel() {
								@Override
								public void result() {
	
								}
							});
				} else {
					setReservePendingInfoByDate(list);
				}
			} else {
				// Nothing is sent when no slot is selected.
				UtilToast.showAlert(this, "请先设置");
			}
		} else if (v == btnReply) {
			// Retry always reloads the date's saved slots, whatever the mode.
			getReservePendingInfoByDate();
		}else if (v.getId() == R.id.sticky_btn_close) {
			// Clearing sends a null list, which becomes an empty JSONArray and empties the day's
			// schedule.
			UtilDialog.MsgBox(Activity_OrderCar_Setting_Date.this,
					"提示",
					"今日约车日程将会被清空，如果后续需要发布，仍可重新发布",
					"确定", "取消", new UtilDialog.ResultOk() {
						@Override
						public void result() {
							setReservePendingInfoByDate(null);
						}
					}, new UtilDialog.ResultCancel() {
						@Override
						public void result() {

						}
					});	
		}

	}

	/*
	 * 以下处理滚动时固定日期和时间的重叠 --------------------------- - S T A R T ---------------
	 */

	@SuppressLint("NewApi")
	@Override
	public void onScrollChanged(int scrollY) {
		// The header stays at the placeholder until scrolling passes it: with a placeholder top of
		// 200, scrollY 50 gives 200, and scrollY 350 gives 350, which pins it to the top.
		mStickyView.setTranslationY(Math.max(mPlaceholderView.getTop(), scrollY));
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent() {
	}

	/*
	 * 以上处理滚动时固定日期和时间的重叠 --------------------------- - E N D --- ---------------
	 */

	// 获取指定日期的约车信息
	private void getReservePendingInfoByDate() {
		mTimeDateLayout.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		btnReply.setVisibility(View.GONE);

		api.ReservePendingInfoByDate(ReserveDate, mCarInfo.getID(),
				new ApiRequest() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResult(BeanRequest bean) {
						if (!bean.isSuccess()) {
							handler.sendMessage(handler.obtainMessage(
									MSG_LIST_ERR_1, bean.getErrInfo()));
						} else if (bean.getData() instanceof JSONArray) {
							Type listType = new TypeToken<ArrayList<BeanTimeList>>() {
							}.getType();
							ArrayList<BeanTimeList> list = new Gson()
									.fromJson(
											bean.getData()
													.toString(), listType);
							if (list != null && list.size() > 0) {
								handler.sendMessage(handler.obtainMessage(
										MSG_LIST_SUCC, list));
							} else {
								// An empty or non-array result leads to MSG_LIST_ERR_2, which
								// falls back to getLastRelease.
								handler.sendEmptyMessage(MSG_LIST_ERR_2);
							}
						} else {
							handler.sendEmptyMessage(MSG_LIST_ERR_2);
						}
					}
				});
	}

	// 获取默认排课
	private void getTemplateDefault() {
		// A failure shows the error on the retry button; an empty or non-array result shows the
		// time areas as they are.
		api.GetReserveTemplateDefault(true, new ApiRequest() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(BeanRequest bean) {
				if (!bean.isSuccess()) {
					handler.sendMessage(handler.obtainMessage(
							MSG_GET_ERR_1, bean.getErrInfo()));
				} else if (bean.getData() instanceof JSONArray) {
					Type listType = new TypeToken<ArrayList<BeanTimeList>>() {
					}.getType();
					ArrayList<BeanTimeList> list = new Gson()
							.fromJson(
									bean.getData()
											.toString(), listType);
					if (list != null && list.size() > 0) {
						handler.sendMessage(handler.obtainMessage(
								MSG_GET_SUCC, list));
					} else {
						handler.sendEmptyMessage(MSG_GET_ERR_2);
					}
				} else {
					handler.sendEmptyMessage(MSG_GET_ERR_2);
				}
			}
		});
	}
	
	// 获取上次最后发布的数据
	@SuppressWarnings("unchecked")
	private void getLastRelease() {
		// The locally cached list wins over the server's default template; a missing or empty
		// cache falls through to the server.
		ArrayList<BeanTimeList> list = (ArrayList<BeanTimeList>) mACache.getAsObject( ACACHE_KEY_TEMPLATE );
		if( list!=null && list.size()>0 ){
			handler.sendMessage( handler.obtainMessage(MSG_GET_SUCC, list)) ;
		}else{
			getTemplateDefault();
		}
	}
	

	// 设置指定日的约车时间-接口
	private void setReservePendingInfoByDate(final ArrayList<BeanTimeList> list) {
		this.showProgDialog();
		JSONArray arr = new JSONArray();
		// A null or empty list is sent as an empty JSONArray.
		if (list != null && list.size() > 0) {
			String jsonArr = new Gson().toJson(list);
			try {
				arr = new JSONArray(jsonArr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		api.SetReserve(ReserveDate, mCarInfo.getID(), arr, new ApiRequest() {
			
			@Override
			public void onResult(BeanRequest bean) {
				// The progress dialog is hidden before either branch, so it never stays up after a
				// reply.
				hideProgDialog();
				if (bean.isSuccess()) {
					// Only a non-empty list is cached, so clearing a day keeps the previous cached
					// template.
					if ( list!=null && list.size() > 0) {
						mACache.put( ACACHE_KEY_TEMPLATE, list);
						apiSaveTemplate( list ); //上传模板, 是否上传取决于内部状态机
					}
					handler.sendEmptyMessage( MSG_SEND_SUCC );
				} else {
					UtilToast.showErr(Activity_OrderCar_Setting_Date.this,
							bean.getErrInfo());
				}
			}
		});
	}
	/**
	 * apiSaveTemplate
	 * @Description: 保存设置数据
	 * @param list
	 * @return void
	 */
	private void apiSaveTemplate(final ArrayList<BeanTimeList> list){
		// The template is uploaded only after a change made on this screen, and its result is not
		// handled because the callback is null.
		if( isModify ){				
			String jsonArr = new Gson().toJson(list);
			JSONArray arr = null;
			try {
				arr = new JSONArray(jsonArr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			api.SetReserveTemplate( -1, "默认", 360, 1,  arr, null);
		}
	}

	// 展现设置时间界面
	private void showSettingTime(ArrayList<BeanTimeList> list) {
		// LinkedHashSet keeps the incoming order and drops entries equal under
		// BeanTimeList.equals; entries with a timeArea other than 1, 2 or 3 are not shown.
		Set<BeanTimeList> listMorning = new LinkedHashSet<>();
		Set<BeanTimeList> listAftermoon = new LinkedHashSet<>();
		Set<BeanTimeList> listEvening = new LinkedHashSet<>();

		for (BeanTimeList time : list) {
			if (time.getTimeArea() == 1) {
				listMorning.add(time);
			} else if (time.getTimeArea() == 2) {
				listAftermoon.add(time);
			} else if (time.getTimeArea() == 3) {
				listEvening.add(time);
			}
		}

		mTimeMorning.setData(listMorning);
		mTimeAftermoon.setData(listAftermoon);
		mTimeEvening.setData(listEvening);
		mTimeDateLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_LIST_ERR_1) {
			mProgressBar.setVisibility(View.GONE);
			btnReply.setText("" + msg.obj);
			btnReply.setVisibility(View.VISIBLE);
			mTimeDateLayout.setVisibility(View.GONE);

		} else if (msg.what == MSG_LIST_ERR_2) {
			getLastRelease();
		} else if (msg.what == MSG_LIST_SUCC) {
			mProgressBar.setVisibility(View.GONE);
			btnReply.setVisibility(View.GONE);
			showSettingTime((ArrayList<BeanTimeList>) msg.obj);
		} else if ( msg.what==MSG_GET_ERR_1) {
			mProgressBar.setVisibility(View.GONE);
			btnReply.setText("" + msg.obj);
			btnReply.setVisibility(View.VISIBLE);
			mTimeDateLayout.setVisibility(View.GONE);
		} else if ( msg.what==MSG_GET_ERR_2) {
			mProgressBar.setVisibility(View.GONE);
			btnReply.setVisibility(View.GONE);
			mTimeDateLayout.setVisibility(View.VISIBLE);
		} else if (msg.what == MSG_GET_SUCC ){
			mProgressBar.setVisibility(View.GONE);
			btnReply.setVisibility(View.GONE);
			showSettingTime((ArrayList<BeanTimeList>) msg.obj);
		} else if( msg.what == MSG_SEND_SUCC ){
			UtilToast.showInfo( Activity_OrderCar_Setting_Date.this, "提交成功");
			Intent i = new Intent();
			i.putExtra("isNeedRefresh", true);
			setResult(RESULT_OK, i);
			overridePendingTransitionFinish();
		}
		return false;
	}

}
