/*
 * Settings screen: initView wires each row to onClick, which opens account editing, the password
 * dialog, the about page or a feedback input box, while the update row does nothing. Feedback text
 * goes to Api_Common.Postmessage, with a progress dialog covering the request. Logging out hands
 * null user info to UserKeeper and opens Activity_Login for a result under REQ_LOGIN.
 * onActivityResult then either starts Activity_Main again or finishes the running one through its
 * static mContext, and closes this page in both cases.
 */
package com.jx885.coach.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.dialog.DialogModPasswd;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.UtilDialogInput;
import com.jx885.coach.view.UtilToast;

/**
 * 设置 页面
 */
public class Activity_Setting extends BaseActivity {
	public static final String	TAG	= Activity_Setting.class.getSimpleName();

	/**
	 * Request code for the login screen started on logout; onActivityResult only redirects for
	 * results carrying it.
	 */
	private final int	REQ_LOGIN = 21;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_setting);
		super.onCreate(savedInstanceState);

		super.initActionbar();
		super.setTransStatubar();
	}

	@Override
	public void initView() {
		TextView tvVer = (TextView) findViewById(R.id.setting_item_update_values);
		// Shows the text from Common.thisVersion beside the update row.
		tvVer.setText(Common.thisVersion(this));

		findViewById(R.id.setting_item_account_layout).setOnClickListener(this);
		findViewById(R.id.setting_item_pwd_layout).setOnClickListener(this);
		findViewById(R.id.setting_item_update_layout).setOnClickListener(this);
		findViewById(R.id.setting_item_feedback_layout).setOnClickListener(this);
		findViewById(R.id.setting_item_about_layout).setOnClickListener(this);

		findViewById(R.id.person_logout).setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.setting_item_account_layout) {
			Intent i = new Intent(this, Activity_Account_Modify.class);
			startActivity(i);
			this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		} else if (v.getId() == R.id.setting_item_pwd_layout) {
			DialogModPasswd dialogModPasswd = new DialogModPasswd(this);
			dialogModPasswd.show();
		} else if (v.getId() == R.id.setting_item_update_layout) {
		} else if (v.getId() == R.id.setting_item_feedback_layout) {
			// Whatever text the dialog returns goes to feedback, which drops empty input.
			new UtilDialogInput(this, "意见反馈", "您有什么需求或建议，可以在这里描述，我们的工作人员会及时进行处理并反馈，更多功能敬请期待，谢谢。您的建议是我们前进的动力！", "", 0, new UtilDialogInput.ResultEditOk() {
				@Override
				public void result(String str) {
					feedback(str);
				}
			}).show();
		} else if (v.getId() == R.id.person_logout) {
			// 退出
			UserKeeper.keepUserInfo(this, null);
			Intent i = new Intent(this, Activity_Login.class);
			startActivityForResult(i, REQ_LOGIN);
			overridePendingTransition(R.anim.push_up_in, android.R.anim.fade_out);
		} else if (v.getId() == R.id.setting_item_about_layout) {
			Intent i = new Intent(this, Activity_About.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}

	/** 向服务器反馈意见 */
	private void feedback(final String content) {
		// Empty or null text sends nothing and shows no progress dialog.
		if (!TextUtils.isEmpty(content)) {
			showProgDialog();

			Api_Common api = new Api_Common(this);
			api.Postmessage(content, new ApiRequest() {
				@Override
				public void onResult(BeanRequest bean) {
					// The progress dialog is hidden before either outcome is shown, so success and
					// failure both clear it.
					hideProgDialog();
					if (bean.isSuccess()) {
						UtilToast.showConfirm(Activity_Setting.this, "感谢您的反馈");
					} else {
						UtilToast.showErr(Activity_Setting.this, bean.getErrInfo());
					}
				}
			});
		}
	}

	/** 重新登录成功则打开主界面，否则关闭主界面；随后关闭本页面 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("info",
				"requestCode="+requestCode+",resultCode="+resultCode+",data"+(data==null?"=null":"!=null"));
		// Only the login screen's result leads to a redirect; other request codes fall through to
		// the base handling below.
		if (requestCode == REQ_LOGIN) {
			// Re-login counts as successful only with RESULT_OK, a non-null data intent and a
			// positive stored user id. Backing out of login fails the first test and also closes
			// the main screen if it is still alive.
			if (resultCode == RESULT_OK && data != null && UserKeeper.getUserId(this) > 0) {
				Intent startAct = new Intent(this, Activity_Main.class);
				startActivity(startAct);
			} else if (Activity_Main.mContext != null && !Activity_Main.mContext.isFinishing()) {
				Activity_Main.mContext.finish();
			}
			finish();
		}
		// The base class only sees results that came back with RESULT_OK.
		if (resultCode == RESULT_OK) super.onActivityResult(requestCode, resultCode, data);
	}
}
