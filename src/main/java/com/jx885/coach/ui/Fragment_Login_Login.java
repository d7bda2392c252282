/*
 * Lets a coach sign in with a mobile number and password. attemptLogin checks the fields first. It
 * then hides the form behind the progress panel while Api_Common posts the login. The callback
 * either stores the returned coach and hands it back to the host activity, or shows the server's
 * error and brings the form back. The register and forgot-password buttons only ask Activity_Login
 * to switch pages.
 */
package com.jx885.coach.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCoach;
import com.jx885.coach.util.ACache;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.view.BaseFragment;
import com.jx885.coach.view.UtilToast;

/**
 * 登录：手机号码和密码。成功后保存用户信息，带 state 和 data 结果关闭 Activity_Login。
 */
public class Fragment_Login_Login extends BaseFragment {
	public final static String TAG = Fragment_Login_Login.class.getSimpleName();

	private View layoutForm, layoutStatus;
	private AutoCompleteTextView etAccount;
	private EditText etPassword;
	private TextView tvStatusMessage;
	private Api_Common apiLogin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_login_login);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// attemptLogin relies on apiLogin, which is only created here, once the host activity
		// exists.
		apiLogin = new Api_Common(getActivity());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View initView(LayoutInflater inflater, int ResId) {
		View v = inflater.inflate(ResId, null);
		layoutForm = v.findViewById(R.id.layout_form);
		layoutStatus = v.findViewById(R.id.layout_status);
		tvStatusMessage = (TextView) v.findViewById(R.id.login_status_message);
		etAccount = (AutoCompleteTextView) v.findViewById(R.id.login_account_auto);
		etPassword = (EditText) v.findViewById(R.id.login_password_et);
		// The keyboard's Done key on the password field submits the same way as the login button.
		// Returning true consumes it, and any other action is left to the default handling.
		etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					attemptLogin();
					return true;
				}
				return false;
			}
		});

		v.findViewById(R.id.login_login_btn).setOnClickListener(this);
		v.findViewById(R.id.login_join_btn).setOnClickListener(this);
		v.findViewById(R.id.login_forget_btn).setOnClickListener(this);
		return v;
	}

	@Override
	public void initData() {
		showProgress(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 上次登录（或刚找回密码）的账号；在此填入，因为从返回栈回来时输入框的旧内容在 initData 之后才恢复
		String account = UserKeeper.get(getActivity(), UserKeeper.USER_ACCOUNT, "");
		if (!TextUtils.isEmpty(account) && TextUtils.isEmpty(etAccount.getText())) {
			etAccount.setText(account);
			etPassword.requestFocus();
		}
	}

	@Override
	public void onClick(View v) {
		// The casts below throw ClassCastException if any activity other than Activity_Login hosts
		// this fragment.
		if (v.getId() == R.id.login_login_btn) {
			attemptLogin();
		} else if (v.getId() == R.id.login_join_btn) {
			((Activity_Login) getActivity()).changeRegister();
		} else if (v.getId() == R.id.login_forget_btn) {
			((Activity_Login) getActivity()).changeForget();
		}
	}

	public void attemptLogin() {
		// Clears earlier errors so that only the first problem of this attempt is marked.
		etAccount.setError(null);
		etPassword.setError(null);

		// The account is trimmed but the password is not, so spaces count as part of the password.
		// Inner spaces stay in the number, so "138 1234 5678" fails the mobile check.
		final String mAccount = etAccount.getText().toString().trim();
		final String mPassword = etPassword.getText().toString();

		// The checks run in this order and stop at the first failure, which gets the error text
		// and the focus.
		if (TextUtils.isEmpty(mAccount)) {
			etAccount.setError("手机号码不可为空");
			etAccount.requestFocus();
		} else if (!Common.isMobileNO(mAccount)) {
			etAccount.setError("手机号码无效");
			etAccount.requestFocus();
		} else if (TextUtils.isEmpty(mPassword)) {
			etPassword.setError("密码不可为空");
			etPassword.requestFocus();
		} else {
			//让键盘消失
			Common.hideSoftInputFromWindow(getActivity());
			// Hiding the form also hides the login button, so no second request can start while
			// this one runs.
			showProgress(true);
			apiLogin.Postuser(mAccount, mPassword, new ApiRequest() {
				@Override
				public void onResult(BeanRequest bean) {
					// The reply may arrive after the fragment has left its activity or while the
					// activity is closing. In that case no view is touched.
					Activity act = getActivity();
					if (act == null || act.isFinishing()) {
						return;
					}
					// Brings the form back for either outcome; on success the activity closes
					// right after.
					showProgress(false);
					if (bean.isSuccess()) {
						// 与注册后的自动登录一样保存用户
						BeanCoach user = new Gson().fromJson(bean.getData().toString(), BeanCoach.class);
						UserKeeper.keepUserInfo(act, user);
						UserKeeper.setAccountPasswd(act, mAccount, mPassword);
						ACache.get(act).put("cache_user", user);
						Intent i = new Intent();
						i.putExtra("state", true);
						i.putExtra("data", user);
						act.setResult(Activity.RESULT_OK, i);
						act.finish();
						// Sets the closing animation, so it has to follow finish().
						act.overridePendingTransition(android.R.anim.fade_in, R.anim.push_down_out);
					} else {
						UtilToast.showAlert(act, bean.getErrInfo());
					}
				}
			});
		}
	}

	/** 登录中：表单换成进度提示 */
	private void showProgress(boolean show) {
		tvStatusMessage.setText("正在登录...");
		layoutStatus.setVisibility(show ? View.VISIBLE : View.GONE);
		layoutForm.setVisibility(show ? View.GONE : View.VISIBLE);
	}
}
