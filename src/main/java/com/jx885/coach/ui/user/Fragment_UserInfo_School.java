/*
 * A fragment that shows a coach's school, price, address, teaching area and two yes/no flags, and
 * lets the coach edit them. initData takes the coach from ACache under "cache_user" and fills the
 * views, or fetches the coach from the server if none is cached. Every edit goes from onClick, a
 * dialog or a chooser activity, to one of the modUserInfo variants and then to
 * Api_Common.postjlsave. readJson then stores the coach the server returns and posts
 * MSG_GETUSERINFO_SUCC to the handler, which redraws the views through initDefData.
 */
package com.jx885.coach.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCoach;
import com.jx885.coach.bean.BeanSchool;
import com.jx885.coach.db.DBHelper_School;
import com.jx885.coach.ui.Activity_Choose_Location;
import com.jx885.coach.ui.Activity_Choose_School;
import com.jx885.coach.util.ACache;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilPref;
import com.jx885.coach.view.BaseFragment;
import com.jx885.coach.view.UtilDialog;
import com.jx885.coach.view.UtilDialogInput;
import com.jx885.coach.view.UtilToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class Fragment_UserInfo_School extends BaseFragment {

	public static final String TAG = Fragment_UserInfo_School.class
			.getSimpleName();
	/**
	 * Holds the coach under "cache_user" and the time of the last school-list fetch under
	 * "api_time_getSchool".
	 */
	private ACache mACache;
	/**
	 * Stays null until it is set from the cache, the server or a returned intent; initDefData and
	 * the handler read it without a null check, so it must be set before they run.
	 */
	private BeanCoach user = null;
	private ImageView userinfo_item_school_tips;
	private ImageView userinfo_item_money_tips;
	private ImageView userinfo_item_area_tips;
	private ImageView userinfo_item_address_tips;

	private TextView tvSchool;
	private TextView tvMoney;
	private TextView tvAddress;
	private TextView tvArea;
	private CheckBox cbShuttle;
	private CheckBox cbSparring;
	private Api_Common apiCom;

	/**
	 * Uses a click listener instead of a checked-change listener, so only a tap sends a save;
	 * setChecked in initDefData does not fire it. A checked box sends "是" and an unchecked box
	 * sends "否".
	 */
	private View.OnClickListener onCBListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == cbShuttle) {
				modUserInfo("isjs", cbShuttle.isChecked() ? "是" : "否");
			} else if (v == cbSparring) {
				modUserInfo("ispl", cbSparring.isChecked() ? "是" : "否");
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, R.layout.user_info_item_school);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initData reads both fields, so they are assigned before the base class continues.
		apiCom = new Api_Common(getActivity());
		mACache = ACache.get(getActivity());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View initView(LayoutInflater inflater, int ResId) {
		// Inflated without a parent, so layout params on the root element of the XML are not
		// applied.
		View v = inflater.inflate(ResId, null);

		tvSchool = (TextView) v.findViewById(R.id.userinfo_item_school_values);
		tvMoney = (TextView) v.findViewById(R.id.userinfo_item_money_values);
		tvAddress = (TextView) v.findViewById(R.id.userinfo_item_address_values);
		tvArea = (TextView) v.findViewById(R.id.userinfo_item_area_values);
		cbShuttle = (CheckBox) v.findViewById(R.id.userinfo_item_shuttle_cb);
		cbSparring = (CheckBox) v.findViewById(R.id.userinfo_item_sparring_cb);
		userinfo_item_school_tips = (ImageView) v
				.findViewById(R.id.userinfo_item_school_tips);
		userinfo_item_money_tips = (ImageView) v
				.findViewById(R.id.userinfo_item_money_tips);
		userinfo_item_area_tips = (ImageView) v
				.findViewById(R.id.userinfo_item_area_tips);
		userinfo_item_address_tips = (ImageView) v
				.findViewById(R.id.userinfo_item_address_tips);
		cbShuttle.setOnClickListener(onCBListener);
		cbSparring.setOnClickListener(onCBListener);

		// All five rows are handled by this fragment's onClick, which switches on the view id.
		v.findViewById(R.id.userinfo_item_school_layout).setOnClickListener(this);
		v.findViewById(R.id.userinfo_item_money_layout).setOnClickListener(this);
		v.findViewById(R.id.userinfo_item_course_layout).setOnClickListener(this);
		v.findViewById(R.id.userinfo_item_area_layout).setOnClickListener(this);
		v.findViewById(R.id.userinfo_item_address_layout).setOnClickListener(this);

		return v;
	}

	@Override
	public void initData() {
		// If a coach is cached, the views are drawn at once and the school table is refreshed;
		// otherwise drawing waits for getUserInfo to post to the handler.
		user = (BeanCoach) mACache.getAsObject("cache_user");
		if (user == null) {
			getUserInfo();
		} else {
			getSchoolInfo();
			initDefData();
		}
	}

	private void initDefData() {
		// Set if any of the four required fields is missing and saved as "is_lack_school". For
		// example, schoolID 0 with price 120 shows the school tip and sets isLack to true.
		boolean isLack = false;

		if (user.getSchoolID() <= 0) {
			userinfo_item_school_tips.setVisibility(View.VISIBLE);
			isLack = true;
		} else {
			// The name comes from the local school table; if that table is still empty,
			// MSG_GETSCHOOL_SUCC sets the name again later.
			tvSchool.setText(new DBHelper_School(getActivity())
					.selectNameById(user.getSchoolID()));
			userinfo_item_school_tips.setVisibility(View.GONE);
		}

		if (user.getPrice()<=0) {
			userinfo_item_money_tips.setVisibility(View.VISIBLE);
			isLack = true;
		} else {
			tvMoney.setText(Common.double2string(user.getPrice()));
			userinfo_item_money_tips.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(user.getAddress())) {
			userinfo_item_address_tips.setVisibility(View.VISIBLE);
			isLack = true;
		} else {
			tvAddress.setText(Common.doNullStr(user.getAddress()));
			userinfo_item_address_tips.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(user.getXcarea())) {
			userinfo_item_area_tips.setVisibility(View.VISIBLE);
			isLack = true;
		} else {
			tvArea.setText(Common.doNullStr(user.getXcarea()));
			userinfo_item_area_tips.setVisibility(View.GONE);
		}

		UtilPref.setPreference(getActivity(), "is_lack_school", isLack);

		// Any non-empty value other than "否" counts as checked, not only "是".
		if (!TextUtils.isEmpty(user.getIsjs())
				&& !TextUtils.equals(user.getIsjs(), "否")) {
			cbShuttle.setChecked(true);
		} else {
			cbShuttle.setChecked(false);
		}

		if (!TextUtils.isEmpty(user.getIspl())
				&& !TextUtils.equals(user.getIspl(), "否")) {
			cbSparring.setChecked(true);
		} else {
			cbSparring.setChecked(false);
		}
	}

	// ===========CLICK================================
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userinfo_item_school_layout:
			// The chosen school comes back in onActivityResult under REQ_CHOOSE_SCHOOL.
			Intent i = new Intent(getActivity(), Activity_Choose_School.class);
			i.putExtra("name", tvSchool.getText().toString());
			startActivityForResult(i, REQ_CHOOSE_SCHOOL);
			getActivity().overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.userinfo_item_money_layout:
			new UtilDialogInput(getActivity(),"学车价格","请提供一个准确并有竞争力的价格，以吸引学员报名",tvMoney.getText().toString(), InputType.TYPE_NUMBER_FLAG_SIGNED,new UtilDialogInput.ResultEditOk() {
				
				@Override
				public void result(String text) {
					// Saves only non-empty text that differs from the current price formatted by
					// Common.double2string, so confirming the value already shown sends nothing.
					// With no user, any non-empty text is sent.
					if(!TextUtils.isEmpty(text)&&(null == user || !TextUtils.equals(text, Common.double2string(user.getPrice()))))
					{
						modUserInfo("price", text);
					}
				}
			}).show();
			break;
		case R.id.userinfo_item_course_layout:
			UtilDialog.MsgBox_SingleChoice(getActivity(), "教学科目", -1,
					Common.TEACHING_COURSE, new UtilDialog.ResultSingleChoice() {
						@Override
						public void result(int item) {
						}
					});
			break;
		case R.id.userinfo_item_area_layout:
			// The index from Common.areaToValues for the shown area is preselected, and the chosen
			// index is mapped back through TEACHING_AREA before it is saved as "xcarea".
			UtilDialog.MsgBox_SingleChoice(getActivity(), "教学区域",
					Common.areaToValues(tvArea.getText().toString()),
					Common.TEACHING_AREA, new UtilDialog.ResultSingleChoice() {
						@Override
						public void result(int item) {
							modUserInfo("xcarea", Common.TEACHING_AREA[item]);
						}
					});
			break;
		case R.id.userinfo_item_address_layout:
			Intent intent = new Intent(getActivity(), Activity_Choose_Location.class);
			// The old position is passed only when both getMap_wd and getMap_jd are non-empty;
			// getMap_wd is sent as "lat" and getMap_jd as "lng". Otherwise the chooser opens with
			// no extras.
			if (null != user && !TextUtils.isEmpty(user.getMap_wd())
					&& !TextUtils.isEmpty(user.getMap_jd())) {
				double lat = Double.valueOf(user.getMap_wd());
				double lng = Double.valueOf(user.getMap_jd());
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				intent.putExtra("address", user.getAddress());
			}
			startActivityForResult(intent, REQ_CHOOSE_ADDRESS);
			getActivity().overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		default:
			break;
		}
	}

	// ===========ACTION HTTP================================
	private void getUserInfo() {
		// The result is used only on success while the fragment is visible. The coach is saved to
		// UserKeeper and the cache, then drawn through the handler instead of inside this
		// callback.
		apiCom.Getuser(new ApiRequest() {

			@Override
			public void onResult(BeanRequest bean) {
				if (bean.isSuccess() && isVisible()) {
					user = new Gson().fromJson(bean.getData().toString(),
							BeanCoach.class);
					if (null != user) {
						UserKeeper.keepUserInfo(getActivity(), user);
						mACache.put("cache_user", user);
						handler.sendMessage(handler.obtainMessage(MSG_GETUSERINFO_SUCC,
								user));
					}
				}
			}
		});
	}

	private void getSchoolInfo() {
		// The timestamp is cached for 2 * 24 * 60 * 60 = 172800 seconds, and while it exists the
		// list is not fetched again.
		String lasttime = mACache.getAsString("api_time_getSchool");
		if (TextUtils.isEmpty(lasttime)) {
			apiCom.GetSchoollist(false, "", new ApiRequest() {

				@Override
				public void onResult(BeanRequest bean) {
					if (bean.isSuccess() && bean.getData() instanceof JSONArray) {
						Type listType = new TypeToken<ArrayList<BeanSchool>>() {
						}.getType();
						ArrayList<BeanSchool> list = new Gson().fromJson(bean
								.getData().toString(), listType);
						// The table is replaced only for a non-empty list, and only then is the
						// timestamp written. An empty or failed reply keeps the old rows and
						// leaves no timestamp, so the next initData tries again.
						if (list != null && list.size() > 0) {
							DBHelper_School db = new DBHelper_School(getActivity());
							db.deleteAll();
							db.insertList(list);
							mACache.put("api_time_getSchool",
									System.currentTimeMillis() + "", 2 * 24 * 60 * 60);
							handler.sendEmptyMessage(MSG_GETSCHOOL_SUCC);
						}
					}
				}
			});
		}
	}

	/**
	 * Sends the four address values from the location chooser in one request.
	 */
	private void modUserInfo(double lat, double lng, String address,
			String address_location) {
		showProgDialog();
		apiCom.postjlsave(lat, lng, address, address_location, new ApiRequest() {

			@Override
			public void onResult(BeanRequest bean) {
				readJson(bean);
			}
		});
	}

	/**
	 * Sends one field by key; the toggles, the price and the area use this variant.
	 */
	private void modUserInfo(String key, String values) {
		showProgDialog();
		apiCom.postjlsave(key, values, new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				readJson(bean);
			}
		});
	}

	/**
	 * School id and name go in one map so that both change together; the id is -1 if the chooser
	 * gave none.
	 */
	private void modUserInfoSchool(int schoolid, String school) {
		showProgDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("schoolid", schoolid + "");
		map.put("school", school);
		apiCom.postjlsave(map, new ApiRequest() {

			@Override
			public void onResult(BeanRequest bean) {
				readJson(bean);
			}
		});
	}

	/**
	 * Shared by all three save variants. On failure it shows the error and redraws from the
	 * unchanged user, which also puts a tapped checkbox back to its stored state. On success the
	 * coach the server returns replaces user.
	 */
	private void readJson(BeanRequest bean) {
		hideProgDialog();
		if (!bean.isSuccess()) {
			UtilToast.showErr(getActivity(), bean.getErrInfo());
			if (null != user) {
				handler.sendMessage(handler.obtainMessage(MSG_GETUSERINFO_SUCC, user));
			}
			return;
		} else {
			user = new Gson()
					.fromJson(bean.getData().toString(), BeanCoach.class);
			if (null != user) {
				UserKeeper.keepUserInfo(getActivity(), user);
				mACache.put("cache_user", user);
				handler.sendMessage(handler.obtainMessage(MSG_GETUSERINFO_SUCC, user));
			}
			return;
		}
	}

	// ===========HANDLER================================
	private final int MSG_GETUSERINFO_SUCC = 11;
	private final int MSG_GETSCHOOL_SUCC = 12;
	/**
	 * Created with the fragment, so view updates queued from API callbacks run on that thread's
	 * looper.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GETUSERINFO_SUCC:
				initDefData();
				break;
			case MSG_GETSCHOOL_SUCC:
				// Redraws only the school name after the table refill, reading the id from user.
				tvSchool.setText(new DBHelper_School(getActivity())
						.selectNameById(user.getSchoolID()));
				break;
			}
			super.handleMessage(msg);
		}
	};

	// ===========onActivityResult================================
	private final int REQ_LOGIN = 21;

	private final int REQ_CHOOSE_ADDRESS = 25;

	private final int REQ_CHOOSE_SCHOOL = 26;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replies that carry data are handled, and the base class is called only in
		// that case.
		if (resultCode == getActivity().RESULT_OK) {
			if (null == data)
				return;
			switch (requestCode) {
			case REQ_LOGIN:
				// The returned coach is shown at once without a save request.
				user = (BeanCoach) data.getSerializableExtra("data");
				initDefData();
				break;
			case REQ_CHOOSE_ADDRESS:
				double lat = data.getExtras().getDouble("lat");
				double lng = data.getExtras().getDouble("lng");
				String address = data.getExtras().getString("address");
				String address_location = data.getExtras()
						.getString("address_location");
				modUserInfo(lat, lng, address, address_location);
				break;
			case REQ_CHOOSE_SCHOOL:
				// Defaults to -1 when the chooser sets no id, and that value is still sent.
				int id = data.getIntExtra("id", -1);
				String name = data.getStringExtra("name");
				modUserInfoSchool(id, name);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
