/*
 * Landing page of the car booking section: a help button opens a dialog, and three tiles open the
 * booking query, the car release screen and the student list. Tile clicks first pass
 * ensureLoggedIn, which sends users without a stored user id to the login screen instead. onResume
 * shows or hides a badge on the student tile from a stored count.
 */
package com.jx885.coach.ui.ordercar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.dialog.DialogOrdercarHelp;
import com.jx885.coach.ui.Activity_Login;
import com.jx885.coach.ui.user.Activity_Students2;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilPref;
import com.jx885.coach.view.BaseFragment;

public class Fragment_OrderCar_Home extends BaseFragment {

	public static final String TAG = Fragment_OrderCar_Home.class
			.getSimpleName();
	
	private TextView main_student_count;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_ordercar_home);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressLint("NewApi")
	@Override
	public View initView(LayoutInflater inflater, int ResId) {
		// Inflated without a parent; all four click listeners lead to this fragment's onClick.
		View v = inflater.inflate(ResId, null);
		
		main_student_count = (TextView) v.findViewById(R.id.main_student_count);
		
		v.findViewById(R.id.actionbar_help).setOnClickListener(this);
		v.findViewById(R.id.main_query_layout).setOnClickListener(this);
		v.findViewById(R.id.main_carinfo_layout).setOnClickListener(this);
		v.findViewById(R.id.main_student_layout).setOnClickListener(this);

		return v;
	}

	@Override
	public void initData() {}

	@Override
	public void onClick(View v) {
		// The help button opens the booking help and skips the login check.
		if (v.getId() == R.id.actionbar_help) {
			new DialogOrdercarHelp(getActivity()).show();
		} else if (ensureLoggedIn() == false) {
			return;
		} else {
			Intent intent = null;
			if (v.getId() == R.id.main_query_layout) {
				intent = new Intent(getActivity(), Activity_OrderCar_Query.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			} else if (v.getId() == R.id.main_carinfo_layout) {
				intent = new Intent(getActivity(), Activity_OrderCar_Release.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			} else if (v.getId() == R.id.main_student_layout) {
				intent = new Intent(getActivity(), Activity_Students2.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		}
	}
	
	@Override
	public void onResume() {
		// Only the badge's visibility depends on the stored "new_ordercar_stu" count; its text is
		// not set here, and a missing preference reads as 0, which hides it.
		int stuUnNum = UtilPref.getPreference(getActivity(), "new_ordercar_stu", 0);
		if (stuUnNum > 0) {
			main_student_count.setVisibility(View.VISIBLE);
		} else {
			main_student_count.setVisibility(View.GONE);
		}
		
		super.onResume();
	}

	private final int REQ_LOGIN = 11;

	/**
	 * Returns true when a user id above 0 is stored. Otherwise it clears the stored user info,
	 * opens Activity_Login for a result under REQ_LOGIN with a slide-up animation, and returns
	 * false.
	 */
	private boolean ensureLoggedIn() {
		boolean result = true;
		if (UserKeeper.getUserId(getActivity()) <= 0) {
			UserKeeper.keepUserInfo(getActivity(), null);
			Intent intent = new Intent(getActivity(), Activity_Login.class);
			startActivityForResult(intent, REQ_LOGIN);
			getActivity().overridePendingTransition(R.anim.push_up_in,
					android.R.anim.fade_out);
			result = false;
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results that carry an Intent reach the base class; REQ_LOGIN gets no
		// handling of its own here.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
