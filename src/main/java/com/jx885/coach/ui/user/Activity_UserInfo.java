/*
 * Hosts one user-profile section in a single container, choosing the fragment from the "showType"
 * extra (1 to 4) and titling the action bar from the "title" extra. The right-hand button reads
 * "保存" unless "showSave" is false, and tapping it only shows a confirm toast.
 */
package com.jx885.coach.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jx885.coach.R;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.UtilToast;
import com.jx885.coach.view.ViewActionBar;

public class Activity_UserInfo extends BaseActivity{

	//1=基本资料,2=身份验证,3=驾校地址，4=教练相册
	private int showType = 0;
	private boolean showSave = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_userinfo);
		String title = this.getIntent().getStringExtra("title");
		// The extras are read before super.onCreate, so showType and showSave are set before the
		// action bar and the fragment are built.
		showType = this.getIntent().getIntExtra("showType", 0);
		showSave = this.getIntent().getBooleanExtra("showSave", true);
		
		super.onCreate(savedInstanceState);
		
		super.initActionbar();
		mActionBar.setText(title, showSave ? "保存":"");
		mActionBar.setOnRightClickListener(new ViewActionBar.OnRightClickListener() {
			@Override
			public void OnClickListener(View view) {
				UtilToast.showConfirm(Activity_UserInfo.this, "开发中...");
			}
		});
	}
	
	@Override
	public void initView() {
		
		Fragment f = null;
		if(showType==1) f = new Fragment_UserInfo_Base();
		else if(showType==2) f = new Fragment_UserInfo_Identity();
		else if(showType==3) f = new Fragment_UserInfo_School();
		else if(showType==4) f = new Fragment_UserInfo_Album();
		
		// A fragment is added only when the container is empty, so a restored activity keeps its
		// existing fragment instead of stacking a second one. A showType of 0 or outside 1 to 4
		// adds none.
		if(f != null && getSupportFragmentManager().findFragmentById(R.id.tabcontent) == null) getSupportFragmentManager().beginTransaction().add(R.id.tabcontent,f).commitAllowingStateLoss();
	}

	@Override
	public void initData() {
		
	}
	
	@Override
	public void onClick(View v) { 
	}
}
