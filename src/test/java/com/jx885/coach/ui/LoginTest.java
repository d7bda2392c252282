/*
 * Runs Activity_Login against the server that AppTest exposes. A good password finishes the screen
 * with the user as its result and stores the user's id. A wrong password shows a toast and stores
 * no one. Registration reads its SMS code from the stub gateway. After the server drops the
 * session, the next API call clears the stored user and opens the login screen. In every case a
 * UserKeeper id of -1 is what the tests take to mean nobody is logged in.
 */
package com.jx885.coach.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jx885.coach.AppTest;
import com.jx885.coach.R;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCoach;
import com.jx885.coach.util.UserKeeper;
import com.jx885.stub.SmsGateway;

import org.junit.Test;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Logging in and registering through the login screen, and losing the session. */
public class LoginTest extends AppTest {

	private Activity_Login openLogin() {
		return start(Activity_Login.class, new Intent(app, Activity_Login.class));
	}

	/** Clicks the button that asks for a code and returns the 4-digit code the gateway got for the phone. */
	static String smsCode(Activity a, int button, String phone) {
		// Counts the messages before clicking, so the wait ends on a new message and not on one
		// from an earlier request to the same phone.
		int before = SmsGateway.messagesTo(phone).size();
		a.findViewById(button).performClick();
		waitUntil(() -> SmsGateway.messagesTo(phone).size() > before);
		List<String> sms = SmsGateway.messagesTo(phone);
		// Takes the first run of four digits in the newest message. A longer run of digits would
		// still match on its first four.
		Matcher m = Pattern.compile("(\\d{4})").matcher(sms.get(sms.size() - 1));
		assertTrue(m.find());
		// The button must also turn disabled after the code is sent; if it stays enabled, this
		// wait never ends.
		waitUntil(() -> !a.findViewById(button).isEnabled());
		return m.group(1);
	}

	@Test
	public void logsInWithThePhoneAndPassword() {
		Activity_Login login = openLogin();
		type(login, R.id.login_account_auto, PHONE);
		type(login, R.id.login_password_et, PASSWORD);
		login.findViewById(R.id.login_login_btn).performClick();
		// Success shows up only as the activity finishing, so the test waits on that.
		waitUntil(login::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The result intent carries the logged-in BeanCoach under "data", and its id must equal
		// the one UserKeeper stored.
		BeanCoach user = (BeanCoach) shadowOf(login).getResultIntent().getSerializableExtra("data");
		assertEquals(user.getID(), UserKeeper.getUserId(app));
		assertEquals(PHONE, user.getPhone());
	}

	@Test
	public void aWrongPasswordIsRefusedAndNobodyIsLoggedIn() {
		Activity_Login login = openLogin();
		type(login, R.id.login_account_auto, PHONE);
		type(login, R.id.login_password_et, "654321");
		login.findViewById(R.id.login_login_btn).performClick();
		// Waits for any toast to appear, then requires its exact text.
		waitUntil(() -> toastText() != null);

		assertEquals("密码错误", toastText());
		assertFalse(login.isFinishing());
		assertEquals(-1, UserKeeper.getUserId(app));
	}

	@Test
	public void registersWithTheSmsCodeAndIsLoggedIn() {
		String phone = "13900001111";
		Activity_Login login = openLogin();
		login.findViewById(R.id.login_join_btn).performClick();
		// The join button swaps in the registration form, whose fields do not exist until it
		// appears.
		waitUntil(() -> login.findViewById(R.id.register_phone_input) != null);
		type(login, R.id.register_phone_input, phone);
		// smsCode clicks the get-code button itself and returns the code, which is then typed in.
		type(login, R.id.register_smscode_input, smsCode(login, R.id.register_btn_getsmscode, phone));
		type(login, R.id.register_name_input, "李新");
		type(login, R.id.register_pwd1_input, "abc123");
		type(login, R.id.register_pwd2_input, "abc123");
		type(login, R.id.register_school_input, "安达驾校");
		login.findViewById(R.id.register_btn).performClick();
		waitUntil(login::isFinishing);

		BeanCoach user = (BeanCoach) shadowOf(login).getResultIntent().getSerializableExtra("data");
		assertEquals("李新", user.getName());
		assertEquals(phone, UserKeeper.getUserInfo(app).getPhone());
	}

	@Test
	public void aLostSessionClearsTheUserAndOpensLogin() {
		login();
		// Invalidates the session on the server while the app still holds the user locally.
		server.store.dropSessions();
		BeanRequest result = call(r -> new Api_Common(app).Getuser(r));

		// The caller still receives the error code, while the app itself clears the stored user
		// and opens login.
		assertEquals(103, result.getErrcode());
		assertEquals(-1, UserKeeper.getUserId(app));
		Intent opened = nextStarted();
		assertEquals(Activity_Login.class.getName(), opened.getComponent().getClassName());
		// Android requires this flag when an activity is started from a non-activity context such
		// as the app object passed to Api_Common here.
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
