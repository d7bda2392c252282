/*
 * Drives the login screen's register and forget-password forms and the settings screens through
 * their views, and checks each outcome against the server's store and the kept user values. The
 * base-class helpers (start, type, waitUntil, idleFor, toastText, login, call) click views and run
 * the looper. The server.store rows are what the assertions read back. Five of the eight tests
 * call login() first, so the settings screens act on the stored coach with PHONE and PASSWORD. The
 * register, forget-password and about tests start logged out.
 */
package com.jx885.coach.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jx885.coach.ui.LoginTest.smsCode;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jx885.coach.AppTest;
import com.jx885.coach.R;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.dialog.DialogHelpAdmissions;
import com.jx885.coach.dialog.DialogModPasswd;
import com.jx885.coach.dialog.DialogOrdercarHelp;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.view.UtilDialogInput;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Register's refusals, forget password, and the settings: password, phone, feedback, about, log out, help. */
public class AccountTest extends AppTest {

	/**
	 * Returns the error text the field shows, or null when none is set. Several refusals appear on
	 * the field itself rather than as a toast, so they are read this way.
	 */
	private static String error(Activity a, int id) {
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/**
	 * Finds the stored coach row by its Phone column. Null means no coach has that phone, which
	 * the register test relies on to show nothing was written.
	 */
	private JsonObject coach(String phone) {
		return server.store.find("coaches", "Phone", phone);
	}

	private Activity_Login openLogin() {
		return start(Activity_Login.class, new Intent(app, Activity_Login.class));
	}

	@Test
	public void registerRefusesATakenPhoneAnEmptyFieldAndAWrongCode() {
		// No stored coach has this phone, so a code can be sent to it, while PHONE is refused as
		// already registered.
		String phone = "13900003333";
		Activity_Login login = openLogin();
		// The join button swaps the register form into the same activity, so the test waits for
		// its phone input to exist before touching it.
		login.findViewById(R.id.login_join_btn).performClick();
		waitUntil(() -> login.findViewById(R.id.register_phone_input) != null);

		// With the phone empty, the code request is refused on the field itself.
		login.findViewById(R.id.register_btn_getsmscode).performClick();
		assertEquals("手机号码不可为空", error(login, R.id.register_phone_input));

		type(login, R.id.register_phone_input, PHONE);
		// Toasts are reset before each request so that waitUntil sees only the toast this click
		// produces.
		ShadowToast.reset();
		login.findViewById(R.id.register_btn_getsmscode).performClick();
		waitUntil(() -> toastText() != null);
		assertEquals("该手机号已注册", toastText());
		// After the taken-phone refusal, the rest of the register form stays hidden.
		assertEquals(View.GONE, login.findViewById(R.id.register_layout_info).getVisibility());

		type(login, R.id.register_phone_input, phone);
		// smsCode, from LoginTest, asks for the code and returns the code that was sent; the
		// button then shows its waiting text.
		String code = smsCode(login, R.id.register_btn_getsmscode, phone);
		Button btn = (Button) login.findViewById(R.id.register_btn_getsmscode);
		assertTrue(btn.getText().toString().startsWith("已发送\n请等候("));
		type(login, R.id.register_pwd1_input, "abc123");
		type(login, R.id.register_pwd2_input, "abc123");
		type(login, R.id.register_smscode_input, code);
		// The code is right and the passwords match, so the empty name is what stops the
		// registration.
		login.findViewById(R.id.register_btn).performClick();
		assertEquals("姓名不可为空", error(login, R.id.register_name_input));

		type(login, R.id.register_name_input, "李新");
		// Picks a code that surely differs from the sent one: 1111 when the sent code is 0000,
		// otherwise 0000.
		type(login, R.id.register_smscode_input, code.equals("0000") ? "1111" : "0000");
		login.findViewById(R.id.register_btn).performClick();
		assertEquals("验证码有误", error(login, R.id.register_smscode_input));
		// The wrong code stops the registration before any coach row exists, and the login screen
		// stays open.
		assertNull(coach(phone));
		assertFalse(login.isFinishing());

		// After the 60 s countdown a new code can be asked for.
		idleFor(60000);
		// Once the countdown has run out, the button is enabled again and shows its first label.
		assertTrue(btn.isEnabled());
		assertEquals("获取", btn.getText().toString());
	}

	@Test
	public void forgetPasswordSetsANewOneThatLogsInAndTheOldOneNoLonger() {
		Activity_Login login = openLogin();
		login.findViewById(R.id.login_forget_btn).performClick();
		waitUntil(() -> login.findViewById(R.id.forget_account_auto) != null);
		// The account is the stored coach's own phone, so the reset applies to an existing coach.
		type(login, R.id.forget_account_auto, PHONE);
		String code = smsCode(login, R.id.forget_btn_getsmscode, PHONE);
		type(login, R.id.forget_smscode_et, code);
		type(login, R.id.forget_password_et1, "newpw9");
		type(login, R.id.forget_password_et2, "newpw9");
		ShadowToast.reset();
		login.findViewById(R.id.forget_btn_send).performClick();
		waitUntil(() -> toastText() != null);
		assertEquals("密码已重设，请登录", toastText());
		// On success the forget form is replaced by the login form in the same activity. The wait
		// covers both the old input going away and the login button appearing.
		waitUntil(() -> login.findViewById(R.id.forget_account_auto) == null && login.findViewById(R.id.login_login_btn) != null);

		type(login, R.id.login_account_auto, PHONE);
		// The old PASSWORD must now be refused, which shows the stored password was changed.
		type(login, R.id.login_password_et, PASSWORD);
		ShadowToast.reset();
		login.findViewById(R.id.login_login_btn).performClick();
		waitUntil(() -> toastText() != null);
		assertEquals("密码错误", toastText());

		type(login, R.id.login_password_et, "newpw9");
		login.findViewById(R.id.login_login_btn).performClick();
		// A correct login finishes the activity with RESULT_OK for its caller.
		waitUntil(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void changePasswordNeedsTheRightOldOne() {
		login();
		Activity_Setting setting = start(Activity_Setting.class, new Intent(app, Activity_Setting.class));
		setting.findViewById(R.id.setting_item_pwd_layout).performClick();
		// The password row opens a dialog, not an activity, so the dialog is taken from
		// ShadowDialog.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof DialogModPasswd);
		// With a wrong old password the change fails, the stored pwd keeps PASSWORD, and the
		// dialog stays open for another try.
		type(d, R.id.password_old, "000000");
		type(d, R.id.password_new_1, "pass77");
		type(d, R.id.password_new_2, "pass77");
		ShadowToast.reset();
		d.findViewById(R.id.topbar_right).performClick();
		waitUntil(() -> toastText() != null);
		assertEquals("密码修改失败", toastText());
		assertEquals(PASSWORD, coach(PHONE).get("pwd").getAsString());
		assertTrue(d.isShowing());

		// Only the old-password field is retyped; the two new fields still hold pass77 from the
		// first try.
		type(d, R.id.password_old, PASSWORD);
		ShadowToast.reset();
		d.findViewById(R.id.topbar_right).performClick();
		waitUntil(() -> toastText() != null);
		assertEquals("修改成功", toastText());
		assertFalse(d.isShowing());
		assertEquals("pass77", coach(PHONE).get("pwd").getAsString());
		// A successful change updates both the server row and the password kept in UserKeeper.
		assertEquals("pass77", UserKeeper.get(app, UserKeeper.USER_PASS, ""));
	}

	@Test
	public void changePhoneTakesAFreePhoneWithItsSmsCodeAndLogsInWithIt() {
		String phone = "13900004444";
		login();
		Activity_Setting setting = start(Activity_Setting.class, new Intent(app, Activity_Setting.class));
		setting.findViewById(R.id.setting_item_account_layout).performClick();
		// The account row's intent is caught, and the modify screen is then started by hand with
		// it.
		Intent opened = nextStarted();
		assertEquals(Activity_Account_Modify.class.getName(), opened.getComponent().getClassName());
		Activity_Account_Modify modify = start(Activity_Account_Modify.class, opened);

		type(modify, R.id.account_modify_phone, PHONE);
		ShadowToast.reset();
		modify.findViewById(R.id.account_modify_smscode_btn).performClick();
		waitUntil(() -> toastText() != null);
		assertEquals("该手机号已注册", toastText());

		type(modify, R.id.account_modify_phone, phone);
		String code = smsCode(modify, R.id.account_modify_smscode_btn, phone);
		// The 60 s countdown is run out first. The code sent to one phone is then typed against
		// another phone, 13900005555, and must be refused.
		idleFor(60000);
		type(modify, R.id.account_modify_phone, "13900005555");
		type(modify, R.id.account_modify_smscode, code);
		modify.findViewById(R.id.account_modify_btn).performClick();
		assertEquals("验证码有误", ((TextView) modify.findViewById(R.id.account_modify_smscode)).getError().toString());
		// Switching back to the phone the code was sent to lets the change go through.
		type(modify, R.id.account_modify_phone, phone);
		modify.findViewById(R.id.account_modify_btn).performClick();
		waitUntil(modify::isFinishing);
		// The new phone reaches the caller in the newAccount extra and is kept as the account in
		// UserKeeper.
		assertEquals(phone, shadowOf(modify).getResultIntent().getStringExtra("newAccount"));
		assertEquals(phone, UserKeeper.get(app, UserKeeper.USER_ACCOUNT, ""));
		// The change rewrites the phone on the same coach row (ID 1) rather than creating a new
		// coach.
		assertEquals(1, coach(phone).get("ID").getAsInt());

		// The old phone now counts as unregistered, and the new phone logs in with the unchanged
		// PASSWORD.
		assertEquals("该手机号未注册", postuser(PHONE).getErrInfo());
		assertTrue(postuser(phone).isSuccess());
	}

	/**
	 * Calls the login API directly through call() with PASSWORD and returns the server's answer,
	 * so tests can read its success flag or error text.
	 */
	private BeanRequest postuser(String phone) {
		return call(r -> new Api_Common(app).Postuser(phone, PASSWORD, r));
	}

	@Test
	public void feedbackIsKeptByTheServer() {
		login();
		Activity_Setting setting = start(Activity_Setting.class, new Intent(app, Activity_Setting.class));
		setting.findViewById(R.id.setting_item_feedback_layout).performClick();
		// The feedback row opens a UtilDialogInput; input() fills and confirms the latest dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof UtilDialogInput);
		ShadowToast.reset();
		input("希望增加夜间练车的预约");
		waitUntil(() -> toastText() != null);
		assertEquals("感谢您的反馈", toastText());

		// Exactly one feedback row is stored. It carries the text, the logged-in coach's phone and
		// CoachId 1.
		List<JsonObject> kept = server.store.list("feedback");
		assertEquals(1, kept.size());
		assertEquals("希望增加夜间练车的预约", kept.get(0).get("Content").getAsString());
		assertEquals(PHONE, kept.get(0).get("Tel").getAsString());
		assertEquals(1, kept.get(0).get("CoachId").getAsInt());
	}

	@Test
	public void aboutShowsTheVersionAndTheLogoExplodes() {
		// The about screen needs no login.
		Activity_About about = start(Activity_About.class, new Intent(app, Activity_About.class));
		assertEquals("(v1.0)", text(about, R.id.about_version));
		View logo = about.findViewById(R.id.about_logo);
		// A click drops the logo's alpha to 0 at once, and after 2 s of looper time it is back at
		// 1.
		logo.performClick();
		assertEquals(0f, logo.getAlpha(), 0f);
		idleFor(2000);
		assertEquals(1f, logo.getAlpha(), 0f);
	}

	/** Main's user tab opens the settings; log out opens login, and abandoning it closes Main. */
	@Test
	public void logOutClearsTheUserAndClosesMainWhenLoginIsAbandoned() {
		login();
		// main(3) opens the tab page on the user tab, whose settings row is clicked next.
		Activity_Main main = main(3);
		main.findViewById(R.id.user_me_setting_layout).performClick();
		Intent opened = nextStarted();
		assertEquals(Activity_Setting.class.getName(), opened.getComponent().getClassName());
		Activity_Setting setting = start(Activity_Setting.class, opened);

		setting.findViewById(R.id.person_logout).performClick();
		// Logging out sets the user id to -1 before login is shown.
		assertEquals(-1, UserKeeper.getUserId(app));
		// Login is started for a result. Cancelling it finishes the settings screen and the tab
		// page as well.
		Intent loginIntent = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals(Activity_Login.class.getName(), loginIntent.getComponent().getClassName());
		shadowOf(setting).receiveResult(loginIntent, Activity.RESULT_CANCELED, null);
		assertTrue(setting.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void helpOpensBothHelpDialogs() {
		login();
		Activity_Main main = main(3);
		main.findViewById(R.id.user_me_help_layout).performClick();
		// Each help button shows its own dialog, so the latest dialog is checked after each click.
		Activity_Help help = start(Activity_Help.class, nextStarted());
		help.findViewById(R.id.btn_help_admissions).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogHelpAdmissions);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		help.findViewById(R.id.btn_help_ordercar).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogOrdercarHelp);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
