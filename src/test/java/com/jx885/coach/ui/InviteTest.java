/*
 * Drives the invite screen and the share sheet through Robolectric. It clicks real views, then
 * checks the stub SMS gateway, the toasts and the started intents. The static helpers form a
 * chain: shareBySms picks SMS in the latest DialogShare, sendTo fills in and submits the
 * DialogShareSms, and sms waits for the gateway message and the thank-you toast. pickContact takes
 * the place of the system contact picker by answering its ACTION_PICK request with the contact
 * seeded before each test. NewsTest and WebTest reuse shareBySms on their own screens.
 */
package com.jx885.coach.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jx885.coach.AppTest;
import com.jx885.coach.Providers;
import com.jx885.coach.R;
import com.jx885.coach.dialog.DialogQcode;
import com.jx885.coach.dialog.DialogShare;
import com.jx885.coach.dialog.DialogShareSms;
import com.jx885.stub.SmsGateway;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Predicate;

/** Invitations with their QR codes, and sharing by WeChat, QQ and SMS (Activity_Invite, DialogShare). */
public class InviteTest extends AppTest {
	/**
	 * The coach invitation's QR code must decode to exactly this text, and the SMS share text is
	 * formatted with it.
	 */
	private static final String LINK = "http://dwz.cn/20g17M";

	@Before
	public void contacts() {
		// Seeds the contacts provider before every test, so pickContact has a contact to hand
		// back.
		Providers.contacts();
	}

	private Activity_Invite invite(int showType) {
		// The tests below show that showType 0 gives the coach layout with a generated code, and 1
		// gives the student layout with a bundled image.
		return start(Activity_Invite.class, new Intent(app, Activity_Invite.class).putExtra("showType", showType));
	}

	/**
	 * Reads the ImageView's bitmap back and runs ZXing's QR reader over it. If no code is found,
	 * decode throws and the test fails.
	 */
	private static String decode(ImageView v) throws Exception {
		Bitmap b = bitmap(v);
		int[] px = new int[b.getWidth() * b.getHeight()];
		// Copies every pixel as an ARGB int, using the width as the row stride, so the luminance
		// source sees the whole image.
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource src = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(src))).getText();
	}

	/** Types the number into the open DialogShareSms and sends it. */
	static void sendTo(String phone) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails at once if the latest dialog is not the SMS dialog, for example when the share
		// sheet never opened it.
		assertTrue(d instanceof DialogShareSms);
		type(d, R.id.dialog_input, phone);
		d.findViewById(R.id.dialog_btn_send).performClick();
		// Runs the send click's posted work on the main looper before callers start waiting on the
		// gateway.
		idle();
	}

	/** Chooses SMS in the open share sheet (DialogShare) and sends to the phone: the text the gateway got. */
	static String shareBySms(String phone) {
		// Idles first, so a sheet opened by the caller's preceding click is showing before it is
		// fetched.
		idle();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof DialogShare && share.isShowing());
		share.findViewById(R.id.share_sms).performClick();
		sendTo(phone);
		return sms(phone);
	}

	/** The last text the gateway got for the phone, once the app has thanked for the share. */
	static String sms(String phone) {
		// Needs both the gateway message and the thank-you toast. A send that reached the gateway
		// but showed no such toast never satisfies the wait.
		waitUntil(() -> !SmsGateway.messagesTo(phone).isEmpty() && "感谢您的分享".equals(toastText()));
		List<String> sent = SmsGateway.messagesTo(phone);
		// Returns the newest message only, so earlier sends to the same phone in the same test do
		// not matter.
		return sent.get(sent.size() - 1);
	}

	/** Chooses 张三 in the open DialogShareSms. */
	private static void pickContact(Activity a) {
		// Clears old toasts, so a later sms wait only sees the thank-you toast raised after this
		// pick.
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_contact).performClick();
		// The contact button must have started an activity for result. The two asserts pin it to
		// picking from the contacts URI.
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
		// Delivers the provider's canned result as if the user had chosen that contact.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Providers.pickedContact());
	}

	@Test
	public void invitationsShowTheirCodes() throws Exception {
		Activity_Invite coach = invite(0);
		ImageView code = (ImageView) coach.findViewById(R.id.invite_qcode);
		// Decodes the rendered image instead of comparing resources, because the coach code is
		// generated from the link.
		assertEquals(LINK, decode(code));
		assertEquals(coach.getString(R.string.invite_qcode_coach_tips), text(coach, R.id.invite_tips_content));

		Activity_Invite student = invite(1);
		// The student code is a bundled drawable, so it is checked by resource id.
		assertEquals(R.drawable.qcode_weixin_jx885, resId((ImageView) student.findViewById(R.id.invite_qcode)));
		assertEquals(student.getString(R.string.invite_qcode_student_tips), text(student, R.id.invite_tips_content));

		// DialogQcode: a code for a text, or a bundled one
		new DialogQcode(student, "http://weixin.example/coach?id=1").show();
		// Constructed with a text, DialogQcode renders a code that decodes back to that text.
		// Constructed with a drawable id, it shows that drawable.
		assertEquals("http://weixin.example/coach?id=1", decode((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_qcode)));
		new DialogQcode(student, R.drawable.qcode_weixin_jx885).show();
		assertEquals(R.drawable.qcode_weixin_jx885, resId((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_qcode)));
	}

	@Test
	public void inviteSharesByWeixinAndQqWhereNeitherIsInstalled() {
		Activity_Invite a = invite(0);
		a.findViewById(R.id.invite_share_weixin).performClick();
		idle();
		// With the weixin app absent, the click only raises the not-installed toast.
		assertEquals("您还没有安装微信，无法分享", toastText());
		a.findViewById(R.id.invite_share_qq).performClick();
		idle();
		// The QQ button starts no activity and keeps the screen open.
		assertFalse(a.isFinishing());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void inviteSendsTheLinkByTextToATypedNumberOrAContact() {
		login();
		Activity_Invite a = invite(1);
		a.findViewById(R.id.invite_share_sms).performClick();
		// This number has ten digits, so it is refused with the invalid-number toast, and the
		// assert after the wait shows nothing was sent.
		sendTo("1391234567");
		waitUntil(() -> "无效的手机号码".equals(toastText()));
		assertTrue(SmsGateway.messagesTo("1391234567").isEmpty());

		a.findViewById(R.id.invite_share_sms).performClick();
		sendTo("13912345678");
		// An eleven-digit number gets sms_share_app_url filled with the default recipient label,
		// the logged-in coach's name and LINK.
		assertEquals(a.getString(R.string.sms_share_app_url, "用户", "王建国", LINK), sms("13912345678"));

		a.findViewById(R.id.invite_share_sms).performClick();
		pickContact(a);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Picking a contact first asks for confirmation and shows the contact's name with the
		// number in brackets.
		assertEquals("您将分享至：\n张三(13911112222)", text(confirm, R.id.dialog_content));
		confirm.findViewById(R.id.dialog_btn1).performClick();
		// After confirming, the contact's name replaces the default recipient label in the text.
		assertEquals(a.getString(R.string.sms_share_app_url, "张三", "王建国", LINK), sms("13911112222"));
	}

	@Test
	public void theShareSheetSharesToEachTarget() {
		login();
		Activity_Main m = main(0);
		// Switches the main screen to the marketing fragment, which holds the card's share button.
		m.changeFragment(new Fragment_Home_Marketing(), false, Fragment_Home_Marketing.TAG);
		idle();
		// the coach's card: "学车靠谱教练-<name>" and the card's address
		Predicate<String> card = sms -> sms.startsWith("学车靠谱教练-王建国http://") && sms.endsWith("Coachindex.aspx?from=singlemessage&isappinstalled=0&jlpid=1");
		int[] targets = { R.id.share_weixin_friends, R.id.share_weixin_chat, R.id.share_qq_qzone, R.id.share_qq_chat };
		for (int target : targets) {
			// The reset makes toastText null after a QQ target, instead of leaving the previous
			// weixin toast.
			ShadowToast.reset();
			m.findViewById(R.id.main_cards_btn_share).performClick();
			Dialog sheet = ShadowDialog.getLatestDialog();
			assertTrue(sheet instanceof DialogShare);
			sheet.findViewById(target).performClick();
			idle();
			// Every target closes the sheet, whether or not its app could share.
			assertFalse(sheet.isShowing());
			boolean weixin = target == R.id.share_weixin_friends || target == R.id.share_weixin_chat;
			// The two weixin targets toast that the app is missing, and the two QQ targets toast
			// nothing.
			assertEquals(weixin ? "您还没有安装微信，无法分享" : null, toastText());
		}

		m.findViewById(R.id.main_cards_btn_share).performClick();
		assertTrue(card.test(shareBySms("13912340000")));

		m.findViewById(R.id.main_cards_btn_share).performClick();
		// Picks the contact from inside the SMS dialog instead of typing a number; the message
		// must still be the card text.
		ShadowDialog.getLatestDialog().findViewById(R.id.share_sms).performClick();
		pickContact(m);
		assertTrue(card.test(sms("13911112222")));
	}
}
