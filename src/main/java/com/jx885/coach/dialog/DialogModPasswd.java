/*
 * A dialog that fills the screen for changing the password, with old, new and confirm fields. The
 * action bar's right button checks the fields locally and then sends the stored account plus the
 * old and new passwords through Api_Common.modPwdByToken. On success the new password is saved
 * with UserKeeper and the dialog closes. On failure an error toast shows and the dialog stays
 * open.
 */
package com.jx885.coach.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.view.UtilToast;
import com.jx885.coach.view.ViewActionBar;

import java.util.Timer;
import java.util.TimerTask;

public class DialogModPasswd extends Dialog {

	public DialogModPasswd(Context c) {
		super(c, R.style.mmdialog);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_password);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);

		// Declared final so the right-button listener can read them.
		final EditText etPwdOld = (EditText) findViewById(R.id.password_old);
		final EditText etPwd1 = (EditText) findViewById(R.id.password_new_1);
		final EditText etPwd2 = (EditText) findViewById(R.id.password_new_2);

		ViewActionBar bar = (ViewActionBar) findViewById(R.id.actionbar);
		bar.setOnBackClickListener(new ViewActionBar.OnBackClickListener() {
			@Override
			public void OnClickListener(View v) {
				dismiss();
			}
		});
		bar.setOnRightClickListener(new ViewActionBar.OnRightClickListener() {
			@Override
			public void OnClickListener(View v) {
				// Checks run in the order old filled, new filled, new length, confirm filled,
				// match. A failed check shakes that field and returns, leaving the dialog open.
				String strPwdOld = etPwdOld.getText().toString();
				if (TextUtils.isEmpty(strPwdOld)) {
					etPwdOld.startAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.shake_x));
					return;
				}
				final String strPwd1 = etPwd1.getText().toString();
				if (TextUtils.isEmpty(strPwd1)) {
					etPwd1.startAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.shake_x));
					return;
				}
				// new password needs at least 6 characters
				if (strPwd1.length() < 6) {
					// For example, "abcde" (five characters) is rejected with only a shake and no
					// message; "abcdef" passes.
					etPwd1.startAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.shake_x));
					return;
				}
				if (TextUtils.isEmpty(etPwd2.getText().toString())) {
					etPwd2.startAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.shake_x));
					return;
				} else if (!TextUtils.equals(strPwd1, etPwd2.getText()
						.toString())) {
					// This is the only check that also sets an error text on the field.
					etPwd2.setError("密码不一致");
					etPwd2.startAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.shake_x));
					return;
				}

				// The account comes from UserKeeper under "account", and an empty string is used
				// when none is stored.
				new Api_Common(getContext()).modPwdByToken(
						UserKeeper.get(getContext(),
								"account", ""), strPwdOld,
						strPwd1, new ApiRequest() {
							@Override
							public void onResult(BeanRequest bean) {
								if (bean.isSuccess()) {
									// The locally stored password changes only after the server
									// reports success.
									UserKeeper.set(getContext(),
											"password", strPwd1);
									UtilToast.showInfo(getContext(), "修改成功");
									dismiss();
								} else {
									UtilToast.showErr(getContext(), "密码修改失败");
								}
							}
						});
			}
		});

	}

	@Override
	public void show() {
		// bring up the soft keyboard shortly after the dialog appears
		final Timer mm = new Timer();
		// The task cancels its own Timer after its single run.
		mm.schedule(new TimerTask() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				mm.cancel();
			}
		}, 200);
		super.show();
	}
}
