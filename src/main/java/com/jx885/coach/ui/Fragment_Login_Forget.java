/*
 * Runs the forgot-password form inside the login screen. Asking for a code stores the phone and
 * the code returned by the SMS call, and the password change is sent only when the typed code and
 * phone equal those stored values. Successful replies go through a Handler, so the views are
 * changed in handleMessage. A sent code locks the phone field and starts a 60-second countdown on
 * the button; a changed password saves the new account and password, then switches back to login.
 */
package com.jx885.coach.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.api.sms.ApiSms;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.view.BaseFragment;
import com.jx885.coach.view.UtilToast;

/**
 * 忘记密码：短信验证码（与注册一样在本机核对），然后设置新密码，成功后回到登录。
 */
public class Fragment_Login_Forget extends BaseFragment implements Handler.Callback {
	public final static String TAG = Fragment_Login_Forget.class.getSimpleName();

	private View layoutInfo;
	private AutoCompleteTextView etPhone;
	private EditText etSmscode, etPwd1, etPwd2;
	private Button btnSmscode;
	private Api_Common apiCom;
	private ApiSms apiSms;
	/**
	 * Code returned by the SMS request; it is empty when none is pending, and initData uses that
	 * to decide whether the code and password fields show.
	 */
	private String strForgetSmsCode = "";
	/**
	 * Phone the pending code was sent to; a code typed while another number is in the phone field
	 * is rejected.
	 */
	private String strForgetSmsPhone = "";
	private CountDownTimer countDownTimer;
	private Handler handler;
	private final int MSG_CODE_SUCC = 11, MSG_MODIFY_SUCC = 12;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_login_forget);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The Handler is made on the thread running onActivityCreated, so handleMessage runs
		// there, whichever thread the request callbacks use.
		handler = new Handler(this);
		apiCom = new Api_Common(getActivity());
		apiSms = new ApiSms(getActivity());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// The fragment is kept and shown again while the login screen lives, so the countdown
		// goes on with the new views and is cancelled only when the screen closes.
		countDownTimer = cancelIfClosing(countDownTimer);
		super.onDestroy();
	}

	@Override
	public View initView(LayoutInflater inflater, int ResId) {
		View v = inflater.inflate(ResId, null);
		etPhone = (AutoCompleteTextView) v.findViewById(R.id.forget_account_auto);
		etSmscode = (EditText) v.findViewById(R.id.forget_smscode_et);
		etPwd1 = (EditText) v.findViewById(R.id.forget_password_et1);
		etPwd2 = (EditText) v.findViewById(R.id.forget_password_et2);
		layoutInfo = v.findViewById(R.id.forget_layout_info);
		btnSmscode = (Button) v.findViewById(R.id.forget_btn_getsmscode);

		btnSmscode.setOnClickListener(this);
		v.findViewById(R.id.forget_btn_send).setOnClickListener(this);
		v.findViewById(R.id.forget_btn_back).setOnClickListener(this);
		return v;
	}

	@Override
	public void initData() {
		// The saved account fills the phone field only when it is empty, so text already typed
		// survives the views being rebuilt.
		if (TextUtils.isEmpty(etPhone.getText())) {
			etPhone.setText(UserKeeper.get(getActivity(), UserKeeper.USER_ACCOUNT, ""));
		}
		// With a code pending, the phone is locked and the code and password fields are shown, so
		// the state comes back when the views are recreated.
		if (TextUtils.isEmpty(strForgetSmsCode)) {
			etPhone.setEnabled(true);
			layoutInfo.setVisibility(View.GONE);
		} else {
			etPhone.setEnabled(false);
			layoutInfo.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnSmscode) {
			attemptSmsCode();
		} else if (v.getId() == R.id.forget_btn_send) {
			attemptModify();
		} else if (v.getId() == R.id.forget_btn_back) {
			((Activity_Login) getActivity()).changeLogin();
		}
	}

	/** 获取验证码 */
	public void attemptSmsCode() {
		etPhone.setError(null);
		final String mPhone = etPhone.getText().toString().trim();
		if (TextUtils.isEmpty(mPhone)) {
			etPhone.setError("手机号码不可为空");
			etPhone.requestFocus();
		} else if (!Common.isMobileNO(mPhone)) {
			etPhone.setError("手机号码无效");
			etPhone.requestFocus();
		} else {
			showProgDialog();
			// The expected code is the return value of forgetPassword, stored before the reply
			// arrives. A failed reply clears it, so a later check cannot match.
			strForgetSmsPhone = mPhone;
			strForgetSmsCode = apiSms.forgetPassword(mPhone, new ApiRequest() {
				@Override
				public void onResult(BeanRequest bean) {
					hideProgDialog();
					if (!bean.isSuccess()) {
						UtilToast.showErr(getActivity(), "短信获取失败：" + bean.getErrInfo());
						strForgetSmsCode = "";
					} else {
						// Success only posts a message; the countdown and the locked fields are
						// set up in handleMessage.
						handler.sendEmptyMessage(MSG_CODE_SUCC);
					}
				}
			});
		}
	}

	/** 设置新密码 */
	public void attemptModify() {
		etPhone.setError(null);
		etSmscode.setError(null);
		etPwd1.setError(null);
		etPwd2.setError(null);

		final String mPhone = etPhone.getText().toString().trim();
		final String mSmsCode = etSmscode.getText().toString();
		final String mPwd1 = etPwd1.getText().toString();
		final String mPwd2 = etPwd2.getText().toString();

		// Checks run in this order and only the first failure is marked: phone present and valid,
		// code present, password present and at least 6 characters, both passwords equal, then
		// code and phone equal to the stored pair. For example, the right code with a phone edited
		// after sending fails at the last step.
		if (TextUtils.isEmpty(mPhone)) {
			etPhone.setError("手机号码不可为空");
			etPhone.requestFocus();
		} else if (!Common.isMobileNO(mPhone)) {
			etPhone.setError("手机号码无效");
			etPhone.requestFocus();
		} else if (TextUtils.isEmpty(mSmsCode)) {
			etSmscode.setError("验证码不可为空");
			etSmscode.requestFocus();
		} else if (TextUtils.isEmpty(mPwd1)) {
			etPwd1.setError("密码不可为空");
			etPwd1.requestFocus();
		} else if (mPwd1.length() < 6) {
			etPwd1.setError("密码至少6位");
			etPwd1.requestFocus();
		} else if (!TextUtils.equals(mPwd1, mPwd2)) {
			etPwd2.setError("密码不一致");
			etPwd2.requestFocus();
		} else if (!TextUtils.equals(mSmsCode, strForgetSmsCode)
				|| !TextUtils.equals(mPhone, strForgetSmsPhone)) {
			etSmscode.setError("验证码有误");
			etSmscode.requestFocus();
		} else {
			showProgDialog();
			//让键盘消失
			Common.hideSoftInputFromWindow(getActivity());
			apiCom.modPwdByForget(mPhone, mPwd1, new ApiRequest() {
				@Override
				public void onResult(BeanRequest bean) {
					hideProgDialog();
					if (!bean.isSuccess()) {
						UtilToast.showErr(getActivity(), bean.getErrInfo());
					} else {
						// The new password is saved as the stored login before the message
						// switches back to the login form.
						UserKeeper.setAccountPasswd(getActivity(), mPhone, mPwd1);
						handler.sendEmptyMessage(MSG_MODIFY_SUCC);
					}
				}
			});
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// A message arriving when getActivity is null is dropped, since both branches need the
		// activity.
		if (getActivity() == null) {
			return false;
		}
		if (msg.what == MSG_CODE_SUCC) {
			etPhone.setEnabled(false);
			btnSmscode.setEnabled(false);
			btnSmscode.setText("已发送\n请等候(60)");
			// A 60000 ms timer ticking every 1000 ms; the label starts at 60 to match it before
			// the first tick.
			countDownTimer = new myCountDownTimer(60000, 1000).start();
			layoutInfo.setVisibility(View.VISIBLE);
			etSmscode.requestFocus();
		} else if (msg.what == MSG_MODIFY_SUCC) {
			// Clearing the code makes initData show the form's first step the next time.
			strForgetSmsCode = "";
			UtilToast.showInfo(getActivity(), "密码已重设，请登录");
			((Activity_Login) getActivity()).changeLogin();
		}
		return false;
	}

	/**
	 * 计时器：60秒后才能再次获取验证码
	 */
	public class myCountDownTimer extends CountDownTimer {
		public myCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When time is up the phone can be edited and a new code requested; the stored code
			// and phone stay as they were until a new request replaces them.
			etPhone.setEnabled(true);
			btnSmscode.setEnabled(true);
			btnSmscode.setText("获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Seconds are truncated: 59400 ms left shows 59.
			btnSmscode.setText("已发送\n请等候(" + millisUntilFinished / 1000 + ")");
		}
	}
}
