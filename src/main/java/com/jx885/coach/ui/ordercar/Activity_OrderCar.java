package com.jx885.coach.ui.ordercar;

import android.os.Bundle;
import android.view.View;

import com.jx885.coach.R;
import com.jx885.coach.view.BaseActivity;

/**
 * 约车首页: the title bar over Fragment_OrderCar_Home, whose tiles open the booking query,
 * publishing and the booking students. The title bar's back finishes (BaseActivity).
 */
public class Activity_OrderCar extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ordercar);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
	}

	/**
	 * Adds the home fragment once; after a re-creation the fragment manager has already restored
	 * it under its tag.
	 */
	@Override
	public void initData() {
		if (getSupportFragmentManager().findFragmentByTag(Fragment_OrderCar_Home.TAG) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, new Fragment_OrderCar_Home(), Fragment_OrderCar_Home.TAG)
					.commit();
		}
	}

	@Override
	public void onClick(View v) {
	}
}
