package com.jx885.coach.ui.loans;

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
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jx885.coach.AppTest;
import com.jx885.coach.R;
import com.jx885.coach.dialog.DialogLoansState;
import com.welrotro.materialrefresh.MaterialRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** 学车贷: the leads list with its states, the search, and passing on a new lead. */
public class LoansTest extends AppTest {

	/** The device's contacts: one person with one number. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c;
			if (uri.getPath().startsWith("/contacts")) {
				c = new MatrixCursor(new String[] { ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts._ID });
				c.addRow(new Object[] { "邱敏", "1", "7" });
			} else {
				c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				if ("contact_id = 7".equals(selection)) c.addRow(new Object[] { "139 0088-0077" });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static int rows(ListView l) {
		return l.getAdapter().getCount() - l.getFooterViewsCount();
	}

	private static String cell(ListView l, int row, int id) {
		return ((TextView) l.getAdapter().getView(row, null, l).findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private ListView list(Activity a, int count) {
		waitUntil(() -> a.findViewById(R.id.mlistview) != null && rows((ListView) a.findViewById(R.id.mlistview)) == count);
		return (ListView) a.findViewById(R.id.mlistview);
	}

	private Activity_Loans openLoans() {
		return start(Activity_Loans.class, new Intent(app, Activity_Loans.class));
	}

	@Test
	public void leadsArePagedWithTheirStatesAndRefreshedByPulling() {
		login();
		Activity_Loans a = openLoans();
		ListView l = list(a, 10);
		String[] chips = { "已提交", "沟通中", "无意向", "已成交", "已结算" };
		for (int i = 0; i < chips.length; i++) assertEquals(chips[i], cell(l, i, R.id.loans_user_status));
		assertEquals("黄丽", cell(l, 0, R.id.loans_user_name));
		assertEquals("下一页", text(a, R.id.footer_text));
		a.findViewById(R.id.footer_layout).performClick();
		list(a, 12);
		assertEquals("共12位", text(a, R.id.footer_text));

		l.performItemClick(null, 0, 0);
		Dialog states = ShadowDialog.getLatestDialog();
		assertTrue(states instanceof DialogLoansState);
		states.findViewById(R.id.loans_state_close).performClick();
		assertFalse(states.isShowing());

		server.store.find("loans", "ID", 1).addProperty("status", "3");
		((MaterialRefreshLayout) a.findViewById(R.id.mMaterialRefresh)).autoRefresh();
		waitUntil(() -> rows(l) == 10 && "已成交".equals(cell(l, 0, R.id.loans_user_status)));
	}

	@Test
	public void theSearchListsTheCoachsOwnLeadsByNameOrPhone() {
		JsonObject other = server.store.find("loans", "ID", 1).deepCopy();
		other.addProperty("ID", 99);
		other.addProperty("coachid", 2);
		other.addProperty("tel", "13700339999");
		server.store.list("loans").add(other);
		login();
		Activity_Loans a = openLoans();
		list(a, 10);
		a.findViewById(R.id.topbar_right).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialog_search_input)).setText("黄丽");
		d.findViewById(R.id.dialog_search_btn).performClick();
		Intent i = nextStarted();
		assertEquals("黄丽", i.getStringExtra("searchField"));
		Activity_Loans_Search s = start(Activity_Loans_Search.class, i);
		assertEquals("13700330001", cell(list(s, 1), 0, R.id.loans_user_telno));

		s.findViewById(R.id.topbar_right).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		((EditText) again.findViewById(R.id.dialog_search_input)).setText("0330012");
		again.findViewById(R.id.dialog_search_btn).performClick();
		waitUntil(() -> rows((ListView) s.findViewById(R.id.mlistview)) == 1
				&& "田甜".equals(cell((ListView) s.findViewById(R.id.mlistview), 0, R.id.loans_user_name)));

		Activity_Loans_Search none = start(Activity_Loans_Search.class, new Intent(app, Activity_Loans_Search.class)
				.putExtra("searchField", "13700339999"));
		waitUntil(() -> none.findViewById(R.id.err_text_msg).isShown());
		assertEquals("还没有记录哟~", text(none, R.id.err_text_msg));
	}

	@Test
	public void aNewLeadFromTheContactsIsCheckedSentAndThenListed() {
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		login();
		list(openLoans(), 10);
		Activity_Loans_Adduser a = start(Activity_Loans_Adduser.class, new Intent(app, Activity_Loans_Adduser.class));
		a.findViewById(R.id.adduser_btn_fixed).performClick();
		assertEquals("请填写姓名", toastText());

		a.findViewById(R.id.adduser_btn_fromcontact).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("邱敏", text(a, R.id.adduser_name));
		assertEquals("13900880077", text(a, R.id.adduser_phone));

		EditText phone = (EditText) a.findViewById(R.id.adduser_phone);
		phone.setText("1390088");
		a.findViewById(R.id.adduser_btn_fixed).performClick();
		waitUntil(() -> "手机号码有误".equals(toastText()));
		phone.setText("13700330001");
		a.findViewById(R.id.adduser_btn_fixed).performClick();
		waitUntil(() -> "该学员已申请过".equals(toastText()));
		phone.setText("13900880077");
		((EditText) a.findViewById(R.id.adduser_remark)).setText("想分期学C1");
		a.findViewById(R.id.adduser_btn_fixed).performClick();
		waitUntil(a::isFinishing);
		assertEquals("受理成功", toastText());
		JsonObject lead = server.store.find("loans", "tel", "13900880077");
		assertEquals("想分期学C1", lead.get("memo").getAsString());
		assertEquals(1, lead.get("coachid").getAsInt());

		ListView l = list(openLoans(), 10);
		assertEquals("邱敏", cell(l, 0, R.id.loans_user_name));
		assertEquals("已提交", cell(l, 0, R.id.loans_user_status));
	}

	@Test
	public void withNoLeadsTheListOffersToAddOne() {
		server.store.list("loans").clear();
		login();
		Activity_Loans a = openLoans();
		waitUntil(() -> a.findViewById(R.id.err_btn_reply) != null && a.findViewById(R.id.err_btn_reply).isShown());
		Button add = (Button) a.findViewById(R.id.err_btn_reply);
		assertEquals("添加学员", add.getText().toString());
		add.performClick();
		assertEquals(Activity_Loans_Adduser.class.getName(), nextStarted().getComponent().getClassName());
	}
}
