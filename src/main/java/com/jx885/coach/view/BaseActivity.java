package com.jx885.coach.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.jx885.coach.R;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.InterfaceBaseActivity;

/**
 * Subclasses set their layout before super.onCreate; onCreate then wires the title bar, if the
 * layout has one, and calls initView() and initData() in that order. The show/hide helpers keep at
 * most one progress dialog on screen, as BaseFragment's do.
 */
public abstract class BaseActivity extends FragmentActivity implements InterfaceBaseActivity, View.OnClickListener {

	/** 标题栏（布局中的 R.id.actionbar），没有时为 null **/
	public ViewActionBar mActionBar;

	private ProgressDialog mProgDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionbar();
		initView();
		initData();
	}

	/**
	 * Finds the title bar and gives its back button the default action, finishing with the slide
	 * animation. A screen that wants another action sets its own listener afterwards.
	 */
	public void initActionbar() {
		View bar = findViewById(R.id.actionbar);
		// The web screens have a title bar of their own under this id.
		mActionBar = bar instanceof ViewActionBar ? (ViewActionBar) bar : null;
		if (mActionBar != null) {
			mActionBar.setOnBackClickListener(new ViewActionBar.OnBackClickListener() {
				@Override
				public void OnClickListener(View v) {
					overridePendingTransitionFinish();
				}
			});
		}
	}

	/** 透明状态栏，并把布局中的状态栏占位 R.id.actionbar_statusbar 设为状态栏的高度 **/
	public void setTransStatubar() {
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			View statusbar = findViewById(R.id.actionbar_statusbar);
			if (statusbar != null) {
				statusbar.getLayoutParams().height = Common.getStatusBarHeight(this);
				statusbar.setVisibility(View.VISIBLE);
			}
		}
	}

	public void showProgDialog() {
		showProgDialog("请稍候...");
	}

	public void showProgDialog(String content) {
		if (mProgDialog == null || !mProgDialog.isShowing()) {
			mProgDialog = ProgressDialog.show(this, "", content, true, false);
		}
	}

	public void hideProgDialog() {
		if (mProgDialog != null && mProgDialog.isShowing()) {
			mProgDialog.dismiss();
		}
	}

	/** 关闭界面，向右滑出 **/
	public void overridePendingTransitionFinish() {
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	/** 带结果 RESULT_OK 关闭界面 **/
	public void overridePendingTransitionFinish(Intent data) {
		setResult(RESULT_OK, data);
		overridePendingTransitionFinish();
	}

	@Override
	protected void onDestroy() {
		hideProgDialog();
		super.onDestroy();
	}
}
