package com.jx885.coach.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jx885.coach.AppTest;
import com.jx885.coach.R;
import com.jx885.coach.dialog.DialogQcode;
import com.jx885.coach.dialog.DialogShare;
import com.jx885.coach.dialog.DialogShareSms;
import com.jx885.stub.SmsGateway;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

/** Invitations with their QR codes, and sharing by WeChat, QQ and SMS (Activity_Invite, DialogShare). */
public class InviteTest extends AppTest {
	private static final String LINK = "http://dwz.cn/20g17M";

	/** The phone's contacts: 张三 (id 7) with the number "139 1111-2222". */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
			if (uri.getPath().startsWith("/contacts/")) {
				MatrixCursor c = new MatrixCursor(new String[] { "display_name", "has_phone_number", "_id" });
				c.addRow(new Object[] { "张三", "1", uri.getLastPathSegment() });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			if ("7".equals(args[0])) c.addRow(new Object[] { "139 1111-2222" });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void contacts() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	private Activity_Invite invite(int showType) {
		return start(Activity_Invite.class, new Intent(app, Activity_Invite.class).putExtra("showType", showType));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String decode(ImageView v) throws Exception {
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource src = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(src))).getText();
	}

	private static int resId(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** Types the number into the open DialogShareSms and sends it. */
	private static void sendTo(String phone) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof DialogShareSms);
		((EditText) d.findViewById(R.id.dialog_input)).setText(phone);
		d.findViewById(R.id.dialog_btn_send).performClick();
		idle();
	}

	/** Chooses a contact in the open DialogShareSms; returns the picker request. */
	private static IntentForResult pickContact(Activity a) {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_contact).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
		return pick;
	}

	private static Intent contact7() {
		return new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"));
	}

	private static void waitForSms(String phone, Predicate<String> text) {
		waitUntil(() -> SmsGateway.messagesTo(phone).stream().anyMatch(text));
		waitUntil(() -> "感谢您的分享".equals(toastText()));
	}

	private static void waitForSms(String phone, String text) {
		waitForSms(phone, text::equals);
	}

	@Test
	public void invitationsShowTheirCodes() throws Exception {
		Activity_Invite coach = invite(0);
		ImageView code = (ImageView) coach.findViewById(R.id.invite_qcode);
		assertEquals(LINK, decode(code));
		assertEquals(coach.getString(R.string.invite_qcode_coach_tips), ((TextView) coach.findViewById(R.id.invite_tips_content)).getText().toString());

		Activity_Invite student = invite(1);
		assertEquals(R.drawable.qcode_weixin_jx885, resId((ImageView) student.findViewById(R.id.invite_qcode)));
		assertEquals(student.getString(R.string.invite_qcode_student_tips), ((TextView) student.findViewById(R.id.invite_tips_content)).getText().toString());

		// DialogQcode: a code for a text, or a bundled one
		new DialogQcode(student, "http://weixin.example/coach?id=1").show();
		assertEquals("http://weixin.example/coach?id=1", decode((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_qcode)));
		new DialogQcode(student, R.drawable.qcode_weixin_jx885).show();
		assertEquals(R.drawable.qcode_weixin_jx885, resId((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_qcode)));
	}

	@Test
	public void inviteSharesByWeixinAndQqWhereNeitherIsInstalled() {
		Activity_Invite a = invite(0);
		a.findViewById(R.id.invite_share_weixin).performClick();
		idle();
		assertEquals("您还没有安装微信，无法分享", toastText());
		a.findViewById(R.id.invite_share_qq).performClick();
		idle();
		assertFalse(a.isFinishing());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void inviteSendsTheLinkByTextToATypedNumberOrAContact() {
		login();
		Activity_Invite a = invite(1);
		a.findViewById(R.id.invite_share_sms).performClick();
		sendTo("1391234567");
		waitUntil(() -> "无效的手机号码".equals(toastText()));
		assertTrue(SmsGateway.messagesTo("1391234567").isEmpty());

		a.findViewById(R.id.invite_share_sms).performClick();
		sendTo("13912345678");
		waitForSms("13912345678", a.getString(R.string.sms_share_app_url, "用户", "王建国", LINK));

		a.findViewById(R.id.invite_share_sms).performClick();
		IntentForResult pick = pickContact(a);
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, contact7());
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您将分享至：\n张三(13911112222)", ((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
		confirm.findViewById(R.id.dialog_btn1).performClick();
		waitForSms("13911112222", a.getString(R.string.sms_share_app_url, "张三", "王建国", LINK));
	}

	@Test
	public void theShareSheetSharesToEachTarget() {
		login();
		Activity_Main m = start(Activity_Main.class, new Intent(app, Activity_Main.class));
		m.changeFragment(new Fragment_Home_Marketing(), false, Fragment_Home_Marketing.TAG);
		idle();
		// the coach's card: "学车靠谱教练-<name>" and the card's address
		Predicate<String> card = sms -> sms.startsWith("学车靠谱教练-王建国http://") && sms.endsWith("Coachindex.aspx?from=singlemessage&isappinstalled=0&jlpid=1");
		int[] targets = { R.id.share_weixin_friends, R.id.share_weixin_chat, R.id.share_qq_qzone, R.id.share_qq_chat };
		for (int target : targets) {
			ShadowToast.reset();
			m.findViewById(R.id.main_cards_btn_share).performClick();
			Dialog sheet = ShadowDialog.getLatestDialog();
			assertTrue(sheet instanceof DialogShare);
			sheet.findViewById(target).performClick();
			idle();
			assertFalse(sheet.isShowing());
			boolean weixin = target == R.id.share_weixin_friends || target == R.id.share_weixin_chat;
			assertEquals(weixin ? "您还没有安装微信，无法分享" : null, toastText());
		}

		m.findViewById(R.id.main_cards_btn_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_sms).performClick();
		sendTo("13912340000");
		waitForSms("13912340000", card);

		m.findViewById(R.id.main_cards_btn_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_sms).performClick();
		shadowOf(m).receiveResult(pickContact(m).intent, Activity.RESULT_OK, contact7());
		waitForSms("13911112222", card);
	}
}
