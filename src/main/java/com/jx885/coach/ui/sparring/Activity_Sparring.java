package com.jx885.coach.ui.sparring;

import android.os.Bundle;
import android.view.View;

import com.jx885.coach.R;
import com.jx885.coach.view.BaseActivity;

/**
 * 陪练: the title bar over Fragment_Sparring (the coach's sparring summary and pending orders). The
 * title bar's back finishes (BaseActivity).
 */
public class Activity_Sparring extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sparring);
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("陪练");
	}

	@Override
	public void initView() {
	}

	/**
	 * Adds the fragment once; after a re-creation the fragment manager has already restored it
	 * under its tag.
	 */
	@Override
	public void initData() {
		if (getSupportFragmentManager().findFragmentByTag(Fragment_Sparring.TAG) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, new Fragment_Sparring(), Fragment_Sparring.TAG)
					.commit();
		}
	}

	@Override
	public void onClick(View v) {
	}
}
