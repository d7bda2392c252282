/*
 * Hosts login, registration and password recovery as fragments swapped into one container, with
 * the action bar title following the visible one. Each fragment is added to the back stack, login
 * first, so leaving registration or recovery pops back to login. Pressing back while the login
 * fragment is showing closes the activity with a slide-down animation. The static mContext exposes
 * the running instance and is cleared on destroy only if it still points to this one.
 */
package com.jx885.coach.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.jx885.coach.R;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.ViewActionBar;

public class Activity_Login extends BaseActivity {
	private Fragment fLogin;
	private Fragment fRegister;
	private Fragment fForget;

	public static Activity_Login mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		mContext = this;

		super.initActionbar();

		mActionBar.setOnBackClickListener(new ViewActionBar.OnBackClickListener() {
			@Override
			public void OnClickListener(View v) {
				// Fragment visibility, not back stack depth, decides whether this button closes
				// the screen or returns to login.
				if (fLogin != null && fLogin.isVisible()) {
					finish();
					overridePendingTransition(android.R.anim.fade_in,
							R.anim.push_down_out);
				} else if (fRegister != null && fRegister.isVisible()) {
					changeLogin();
				} else if (fForget != null && fForget.isVisible()) {
					changeLogin();
				}
			}
		});
		mActionBar.setTitle("登录");

		if (fLogin == null) {
			fLogin = new Fragment_Login_Login();
		}
		changeFragment(fLogin, Fragment_Login_Login.TAG);
	}

	@Override
	public void initView() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
	}

	public void changeLogin() {
		// Pops one entry, which returns to login when registration or recovery sits directly above
		// it.
		getSupportFragmentManager().popBackStack();
		mActionBar.setTitle("登录");
	}

	public void changeRegister() {
		mActionBar.setTitle("注册");
		if (fRegister == null)
			fRegister = new Fragment_Login_Register();
		changeFragment(fRegister, Fragment_Login_Register.TAG);
	}

	public void changeForget() {
		mActionBar.setTitle("忘记密码");
		if (fForget == null)
			fForget = new Fragment_Login_Forget();
		changeFragment(fForget, Fragment_Login_Forget.TAG);
	}

	public void changeFragment(Fragment f, String tag) {
		if (isFinishing())
			return;
		// Nothing happens if the fragment is already visible, so repeated taps add no duplicate
		// back stack entries.
		if (f == null || !f.isVisible()) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// The last two animations play when this entry is popped.
			ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
					R.anim.slide_left_in, R.anim.slide_right_out);
			ft.replace(R.id.login_content, f, tag);
			ft.addToBackStack(tag);
			// Allows committing after the state is saved, at the cost that the change can be lost
			// if the activity is recreated.
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	protected void onDestroy() {
		// Leaves the static reference alone if a newer instance has already replaced it.
		if (mContext == this) mContext = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// More than one entry means something sits above the first login entry, and popping it
			// returns to login.
			if (getSupportFragmentManager().getBackStackEntryCount() > 1
					&& (fLogin == null || !fLogin.isVisible())) {
				getSupportFragmentManager().popBackStack();
				mActionBar.setTitle("登录");
				return true;
			} else {
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						R.anim.push_down_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
