/*
 * Launch screen: on API 19 and later it makes the status and navigation bars translucent. initData
 * then waits one second and sends the user to Activity_Login when no positive user id is stored,
 * or straight to Activity_Main. The delayed step only runs when the "isFrish" preference is true.
 */
package com.jx885.coach.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.jx885.coach.R;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilPref;
import com.jx885.coach.view.BaseActivity;

/**
 * 引导界面.
 */
public class Activity_Splash extends BaseActivity {
	Handler	handler	= new Handler();

	private final int	REQ_LOGIN = 11;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_splash);
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			// 透明状态栏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 透明导航栏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {
		// Defaults to true when the key was never stored, so a fresh install takes the delayed
		// branch.
		boolean isFirst = UtilPref.getPreference(this, "isFrish", true);
		// 判断是否第一次启动应用
		if (isFirst) {
			// 显示欢迎页
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (UserKeeper.getUserId(Activity_Splash.this) <= 0) {
						Intent i = new Intent(Activity_Splash.this, Activity_Login.class);
						startActivityForResult(i, REQ_LOGIN);
					} else {
						startActivity(new Intent(Activity_Splash.this, Activity_Main.class));
						finish();
					}
				}
			}, 1000);
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		// Drops the pending one-second runnable, so leaving early does not start another screen
		// from a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_LOGIN) {
			// Only a positive user id after login opens the main screen; the splash finishes
			// either way, so cancelling login leaves no screen from this flow.
			if (UserKeeper.getUserId(this) > 0) {
				startActivity(new Intent(this, Activity_Main.class));
			}
			finish();
		}
	}
}
