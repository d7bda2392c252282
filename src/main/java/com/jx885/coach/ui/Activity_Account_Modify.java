/*
 * Changes the coach's login phone number after SMS verification. Requesting a code first checks
 * the number with api.exists and then calls ApiSms.modifyAccount. Its return value is kept as the
 * expected code together with the phone it was sent to, and a successful send locks the phone
 * field and runs a 60-second countdown on the button. Submitting compares the typed phone and code
 * with those kept values locally. It then saves the phone with postjlsave, stores the returned
 * BeanCoach through UserKeeper and ACache, and finishes with the new account in the result intent.
 * Network callbacks reach the UI through the Handler messages below.
 */
package com.jx885.coach.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.api.sms.ApiSms;
import com.jx885.coach.bean.BeanCoach;
import com.jx885.coach.util.ACache;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.UtilToast;

public class Activity_Account_Modify extends BaseActivity implements Handler.Callback {

	public static final String TAG = Activity_Account_Modify.class
			.getSimpleName();
	private Api_Common api;
	private ApiSms apiSms;
	private Handler handler;

	private EditText etPhone;
	private EditText etSmscode;
	private Button btnSmscode;
	/**
	 * Code returned by ApiSms for the last request. It is empty until a code is requested and is
	 * reset to empty when sending fails, so submit then fails its comparison.
	 */
	private String strRegSmsCode = "";
	/**
	 * Phone the code was requested for; submit also requires the typed phone to equal it, so a
	 * number changed after requesting is rejected.
	 */
	private String strRegSmsPhone = "";
	private myCountDownTimer mTimer;
	private InputMethodManager IMM;

	/**
	 * Message codes handled in handleMessage.
	 */
	private final int MSG_CODE_SUCC = 11;
	private final int MSG_MODIFY_SUCC = 12;
	private final int MSG_MODIFY_NOUSER = 13;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_account_modify);
		super.onCreate(savedInstanceState);
		handler = new Handler(this);
		api = new Api_Common(this);
		apiSms = new ApiSms(this);
		IMM = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		super.initActionbar();
	}

	@Override
	public void initView() {
		etPhone = (EditText) findViewById(R.id.account_modify_phone);
		etSmscode = (EditText) findViewById(R.id.account_modify_smscode);
		btnSmscode = (Button) findViewById(R.id.account_modify_smscode_btn);
		findViewById(R.id.account_modify_btn).setOnClickListener(this);
		btnSmscode.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.account_modify_btn) {
			modifyAccount();
		} else if (v == btnSmscode) {
			attemptSmsCode();
		}
	}

	private void modifyAccount() {
		// Old errors are cleared first, so only the first failing check of this attempt is shown.
		etPhone.setError(null);
		etSmscode.setError(null);

		final String mPhone = etPhone.getText().toString();
		final String mSmsCode = etSmscode.getText().toString();

		if (TextUtils.isEmpty(mPhone)) {
			etPhone.setError("帐号不可为空");
			etPhone.requestFocus();
		} else if (!Common.isMobileNO(mPhone)) {
			etPhone.setError("帐号非手机号码");
			etPhone.requestFocus();
		} else if (TextUtils.isEmpty(mSmsCode)) {
			etSmscode.setError("验证码不可为空");
			etSmscode.requestFocus();
		} else if (!TextUtils.equals(mSmsCode, strRegSmsCode)
				|| !TextUtils.equals(mPhone, strRegSmsPhone)) {
			etSmscode.setError("验证码有误");
			etSmscode.requestFocus();
		} else {
			showProgDialog();

			// Hiding the keyboard is best-effort; getCurrentFocus() can return null, and any
			// exception is ignored.
			try {
				IMM.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
			}
			api.postjlsave("phone", mPhone, new ApiRequest() {

				@Override
				public void onResult(BeanRequest bean) {
					hideProgDialog();
					if (!bean.isSuccess()) {
						UtilToast.showErr(Activity_Account_Modify.this,
								bean.getErrInfo());
					} else {
						// The response data is parsed as a BeanCoach; the account key is then set
						// to the phone the server returned, not to the typed text.
						BeanCoach user = new Gson().fromJson(bean.getData()
								.toString(), BeanCoach.class);
						if (user != null) {
							UserKeeper.keepUserInfo(Activity_Account_Modify.this, user);
							UserKeeper.set(Activity_Account_Modify.this, "account", user.getPhone());
							ACache.get(Activity_Account_Modify.this).put(
									"cache_user", user);
							handler.sendMessage(handler.obtainMessage(
									MSG_MODIFY_SUCC, user));
						} else {
							handler.sendEmptyMessage(MSG_MODIFY_NOUSER);
						}
					}
				}
			});
		}
	}

	/** 获取验证码 */
	public void attemptSmsCode() {
		etPhone.setError(null);
		final String mPhone = etPhone.getText().toString();
		if (TextUtils.isEmpty(mPhone)) {
			etPhone.setError("帐号不可为空");
			etPhone.requestFocus();
		} else if (!Common.isMobileNO(mPhone)) {
			etPhone.setError("手机号码无效");
			etPhone.requestFocus();
		} else {
			showProgDialog();
			// exists must succeed before any SMS is requested. On failure the progress dialog is
			// hidden here; on success it stays open until the SMS callback.
			api.exists(mPhone, new ApiRequest() {

				@Override
				public void onResult(BeanRequest bean) {
					if (!bean.isSuccess()) {
						hideProgDialog();
						UtilToast.showErr(Activity_Account_Modify.this,
								bean.getErrInfo());
					} else {
						// Phone and expected code are stored right away from modifyAccount's
						// return value, before the send result arrives.
						strRegSmsPhone = mPhone;
						strRegSmsCode = apiSms.modifyAccount(mPhone,
								new ApiRequest() {

									@Override
									public void onResult(BeanRequest bean) {
										hideProgDialog();
										if (!bean.isSuccess()) {
											UtilToast
													.showErr(
															Activity_Account_Modify.this,
															"短信获取失败："
																	+ bean.getErrInfo());
											strRegSmsCode = "";
										} else {
											handler.sendEmptyMessage(MSG_CODE_SUCC);
										}
									}
								});
					}
				}
			});
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_CODE_SUCC) {
			// The phone is locked so the number cannot change while a code is pending.
			etPhone.setEnabled(false);
			btnSmscode.setEnabled(false);
			btnSmscode.setText("已发送\n请等候(60)");
			// 60 s with 1 s ticks; onTick shows whole seconds left, so 59,500 ms remaining
			// displays 59.
			mTimer = new myCountDownTimer(60 * 1000, 1000);
			mTimer.start();
		} else if (msg.what == MSG_MODIFY_SUCC) {
			UtilToast.showInfo(Activity_Account_Modify.this, "修改成功");
			Intent i = new Intent();
			// The account read here was set from the server's phone in the save callback.
			i.putExtra("newAccount", UserKeeper.get(Activity_Account_Modify.this, "account", ""));
			overridePendingTransitionFinish(i);
		} else if (msg.what == MSG_MODIFY_NOUSER) {
			UtilToast.showErr(Activity_Account_Modify.this, "没有用户信息");
			Intent i = new Intent();
			// Without parsed user data, the typed phone is returned instead.
			i.putExtra("newAccount", etPhone.getText().toString());
			overridePendingTransitionFinish(i);
		}
		// Returning false lets the Handler's own handleMessage run, which does nothing for a plain
		// Handler.
		return false;
	}

	@Override
	protected void onDestroy() {
		// Cancelled so timer callbacks stop updating views after the activity is destroyed.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 事件倒计时
	 */
	public class myCountDownTimer extends CountDownTimer {
		/**
		 * @param millisInFuture
		 *            倒计时总数
		 * @param countDownInterval
		 *            10ms=10毫秒
		 */
		public myCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, another code can be requested; the kept code is not
			// cleared, so submit still accepts it.
			etPhone.setEnabled(true);
			btnSmscode.setVisibility(View.VISIBLE);
			btnSmscode.setEnabled(true);
			btnSmscode.setText("获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnSmscode.setText("已发送\n请等候(" + (millisUntilFinished / 1000) + ")");
		}
	}

}
