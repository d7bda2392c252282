/*
 * Runs the coach registration form: the user first requests an SMS code for a phone number, then
 * fills in the remaining fields and submits them, and on success is logged in at once.
 * attemptSmsCode checks the number with apiLogin.exists, asks apiSms for a code and keeps the
 * returned code together with the phone it was sent to. attemptRegister checks the submitted code
 * and phone against that stored pair. The network callbacks only post messages to the Handler, and
 * handleMessage does the follow-up screen work: it locks the phone field and starts the countdown,
 * logs in after registering, or switches the host Activity_Login to its login page.
 */
package com.jx885.coach.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.jx885.coach.view.BaseFragment;
import com.jx885.coach.view.UtilToast;

public class Fragment_Login_Register extends BaseFragment implements Handler.Callback {
    public final static String TAG = Fragment_Login_Register.class.getSimpleName();
    private View layoutInfo;
    private EditText etPhone, etName, etPwd1, etPwd2, etSmscode, etSchool;
    private Button btnSmscode;
    private Api_Common apiLogin;
    private ApiSms apiSms;
    /**
     * Code value returned by apiSms.register; stays empty until a code is requested and is reset
     * to empty when the SMS request fails, so an empty value means no usable code.
     */
    private String strRegSmsCode = "";
    /**
     * Phone number the stored code was requested for; registration accepts the code only together
     * with this exact number.
     */
    private String strRegSmsPhone = "";
    private Handler handler;
    /**
     * Message codes handled in handleMessage: 11 when a code was sent, 12 when registration
     * succeeded, 13 when the automatic login afterwards failed.
     */
    private final int MSG_CODE_SUCC = 11, MSG_REGISTER_SUCC = 12;
    private final int MSG_LOGIN_ERROR = 13;
    private InputMethodManager IMM;
    private CountDownTimer countDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, R.layout.fragment_login_register);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created with this fragment as its Callback, so posted messages are handled in
        // handleMessage on the thread that runs onActivityCreated.
        handler = new Handler(this);
        apiLogin = new Api_Common(getActivity());
        apiSms = new ApiSms(getActivity());
        IMM = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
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
        etPhone = (EditText) v.findViewById(R.id.register_phone_input);
        etSmscode = (EditText) v.findViewById(R.id.register_smscode_input);
        etName = (EditText) v.findViewById(R.id.register_name_input);
        etPwd1 = (EditText) v.findViewById(R.id.register_pwd1_input);
        etPwd2 = (EditText) v.findViewById(R.id.register_pwd2_input);
        etSchool = (EditText) v.findViewById(R.id.register_school_input);
        layoutInfo = v.findViewById(R.id.register_layout_info);
        btnSmscode = (Button) v.findViewById(R.id.register_btn_getsmscode);

        v.findViewById(R.id.register_btn).setOnClickListener(this);
        btnSmscode.setOnClickListener(this);
        return v;
    }

    @Override
    public void initData() {
        // Without a stored code the phone stays editable and the rest of the form is hidden; once
        // a code exists the phone is locked so it keeps matching strRegSmsPhone.
        if (TextUtils.isEmpty(strRegSmsCode)) {
            etPhone.setEnabled(true);
            layoutInfo.setVisibility(View.GONE);
        } else {
            etPhone.setEnabled(false);
            layoutInfo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.register_btn)
            attemptRegister();
        else if (v == btnSmscode)
            attemptSmsCode();
    }

    public void attemptRegister() {
        // Reset errors.
        etPhone.setError(null);
        etSmscode.setError(null);
        etName.setError(null);
        etPwd1.setError(null);
        etPwd2.setError(null);

        // Store values at the time of the registration attempt.
        final String mPhone = etPhone.getText().toString();
        final String mSmsCode = etSmscode.getText().toString();
        final String mName = etName.getText().toString();
        final String mPwd1 = etPwd1.getText().toString();
        final String mPwd2 = etPwd2.getText().toString();
        final String mSchool = etSchool.getText().toString();

        // Checks run in a fixed order and only the first failing field gets an error and focus;
        // the school field is optional and never checked.
        if (TextUtils.isEmpty(mPhone)) {
            etPhone.setError("手机号码不可为空");
            etPhone.requestFocus();
        } else if (Common.isMobileNO(mPhone) == false) {
            etPhone.setError("手机号码无效");
            etPhone.requestFocus();
        } else if (TextUtils.isEmpty(mSmsCode)) {
            etSmscode.setError("验证码不可为空");
            etSmscode.requestFocus();
        } else if (TextUtils.isEmpty(mPwd1)) {
            etPwd1.setError("密码不可为空");
            etPwd1.requestFocus();
        } else if (TextUtils.isEmpty(mPwd2)) {
            etPwd2.setError("密码不可为空");
            etPwd2.requestFocus();
        } else if (TextUtils.equals(mPwd1, mPwd2) == false) {
            etPwd2.setError("密码不一致");
            etPwd2.requestFocus();
        } else if (TextUtils.isEmpty(mName)) {
            etName.setError("姓名不可为空");
            etName.requestFocus();
        } else if (TextUtils.equals(mSmsCode, strRegSmsCode) == false
                || TextUtils.equals(mPhone, strRegSmsPhone) == false) {
            etSmscode.setError("验证码有误");
            etSmscode.requestFocus();
        } else {
            showProgDialog();
            // getCurrentFocus can return null when no view has focus; the empty catch makes a
            // failed keyboard hide harmless, and registration still goes on.
            try {
                //让键盘消失
                IMM.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception E) {
            }
            apiLogin.Register(mPhone, mName, mPwd1, -1, mSchool, "",
                    new ApiRequest() {
                        @Override
                        public void onResult(BeanRequest bean) {
                            // The progress dialog is hidden only on failure; on success it stays
                            // up until Login's callback hides it.
                            if (bean.isSuccess() == false) {
                                hideProgDialog();
                                UtilToast.showErr(getActivity(), bean.getErrInfo());
                            } else {
                                // The credentials must be stored before the message is posted,
                                // because Login reads the account and password back from
                                // UserKeeper rather than taking them as arguments.
                                UserKeeper.setAccountPasswd(getActivity(), mPhone, mPwd1);
                                handler.sendEmptyMessage(MSG_REGISTER_SUCC);
                            }
                        }
                    }
            );
        }
    }

    private void Login() {
        // Both values come from UserKeeper as saved by attemptRegister, with "" used if nothing is
        // stored.
        final String mAccount = UserKeeper.get(getActivity(), "account", "");
        final String mPassword = UserKeeper.get(getActivity(), "password", "");
        apiLogin.Postuser(mAccount, mPassword, new ApiRequest() {
            @Override
            public void onResult(BeanRequest bean) {
                hideProgDialog();
                if (bean.isSuccess()) {
                    // The returned data is parsed into a BeanCoach, saved in UserKeeper and in
                    // ACache under "cache_user", and returned to the caller as the "data" extra
                    // with "state" true and RESULT_OK before the activity closes.
                    BeanCoach user = new Gson().fromJson(bean.getData().toString(), BeanCoach.class);
                    UserKeeper.keepUserInfo(getActivity(), user);
                    UserKeeper.setAccountPasswd(getActivity(), mAccount, mPassword);
                    ACache.get(getActivity()).put("cache_user", user);
                    Intent i = new Intent();
                    i.putExtra("state", true);
                    i.putExtra("data", user);
                    getActivity().setResult(Activity.RESULT_OK, i);
                    getActivity().finish();
                    getActivity().overridePendingTransition(android.R.anim.fade_in, R.anim.push_down_out);
                } else {
                    UtilToast.showAlert(getActivity(), bean.getErrInfo());
                    // A failed login after a successful registration does not undo anything; the
                    // message makes the host screen switch to its login page.
                    handler.sendEmptyMessage(MSG_LOGIN_ERROR);
                }
            }
        });
    }

    public void attemptSmsCode() {
        etPhone.setError(null);
        final String mPhone = etPhone.getText().toString();
        if (TextUtils.isEmpty(mPhone)) {
            etPhone.setError("手机号码不可为空");
            etPhone.requestFocus();
        } else if (Common.isMobileNO(mPhone) == false) {
            etPhone.setError("手机号码无效");
            etPhone.requestFocus();
        } else {
            showProgDialog();
            // The SMS request is made only after exists succeeds; a failed check hides the dialog
            // and shows the server's error text.
            apiLogin.exists(mPhone, new ApiRequest() {
                @Override
                public void onResult(BeanRequest bean) {
                    if (bean.isSuccess() == false) {
                        hideProgDialog();
                        UtilToast.showErr(getActivity(), bean.getErrInfo());
                    } else {
                        // The phone is saved before the request so the pair is set together; the
                        // code is the value register returns right away, not one delivered through
                        // the callback.
                        strRegSmsPhone = mPhone;
                        strRegSmsCode = apiSms.register(mPhone,
                                new ApiRequest() {
                                    @Override
                                    public void onResult(BeanRequest bean) {
                                        hideProgDialog();
                                        if (bean.isSuccess() == false) {
                                            UtilToast.showErr(getActivity(), "短信获取失败：" + bean.getErrInfo());
                                            strRegSmsCode = "";
                                        } else {
                                            handler.sendEmptyMessage(MSG_CODE_SUCC);
                                        }
                                    }
                                }
                        );
                    }
                }
            });
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Code sent: the phone and button are locked and the rest of the form is shown; the button
        // starts at 60 seconds before the first tick.
        if (msg.what == MSG_CODE_SUCC) {
            etPhone.setEnabled(false);
            btnSmscode.setEnabled(false);
            btnSmscode.setText("已发送\n请等候(60)");
            countDownTimer = new myCountDownTimer(60000, 1000).start();
            layoutInfo.setVisibility(View.VISIBLE);
        } else if (msg.what == MSG_REGISTER_SUCC) {
            showProgDialog();
            Login();
        } else if (msg.what == MSG_LOGIN_ERROR) {
            UtilToast.showInfo(getActivity(), "注册成功，请登录");
            ((Activity_Login) getActivity()).changeLogin();
        }
        // Returning false lets the Handler run its own handleMessage after this one.
        return false;
    }

    /**
     * 计时器
     */
    public class myCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         *                          <p>
         *                          例如 millisInFuture=1000 表示1秒
         * @param countDownInterval 表示 间隔 毫秒
         *                          <p>
         *                          例如: countDownInterval=1000 表示每1000毫秒调用一次onTick()
         */
        public myCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            etPhone.setEnabled(true);
            btnSmscode.setVisibility(View.VISIBLE);
            btnSmscode.setEnabled(true);
            btnSmscode.setText("获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, so a tick arriving with 59 999 ms left shows 59.
            btnSmscode.setText("已发送\n请等候(" + millisUntilFinished / 1000 + ")");
        }
    }

}
