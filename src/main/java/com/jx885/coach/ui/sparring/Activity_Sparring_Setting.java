package com.jx885.coach.ui.sparring;

import android.os.Bundle;
import android.view.View;

import com.jx885.coach.R;
import com.jx885.coach.view.BaseActivity;

/**
 * 陪练设置: the title bar over Fragment_Sparring_Setting, which saves each change itself and keeps
 * the cached coach ("cache_user") current, so Fragment_Sparring shows the new settings when it
 * resumes. The title bar's back finishes (BaseActivity). The place picker's result reaches the
 * fragment through the fragment manager.
 */
public class Activity_Sparring_Setting extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sparring);
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("陪练设置");
	}

	@Override
	public void initView() {
	}

	@Override
	public void initData() {
		if (getSupportFragmentManager().findFragmentByTag(Fragment_Sparring_Setting.TAG) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, new Fragment_Sparring_Setting(), Fragment_Sparring_Setting.TAG)
					.commit();
		}
	}

	@Override
	public void onClick(View v) {
	}
}
