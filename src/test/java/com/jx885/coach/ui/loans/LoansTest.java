/*
 * Tests the learner-loan lead screens against the test server: the paged list and its state
 * labels, and pull refresh. It also covers search by name or phone limited to the coach's own
 * leads, adding a lead picked from contacts, and the empty state. Leads live in the store's loans
 * list. Tests edit that list before opening a screen or between steps, then check what the screen
 * shows after it loads or refreshes.
 */
package com.jx885.coach.ui.loans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jx885.coach.AppTest;
import com.jx885.coach.Providers;
import com.jx885.coach.R;
import com.jx885.coach.dialog.DialogLoansState;
import com.welrotro.materialrefresh.MaterialRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 学车贷: the leads list with its states, the search, and passing on a new lead. */
public class LoansTest extends AppTest {

	private Activity_Loans openLoans() {
		return start(Activity_Loans.class, new Intent(app, Activity_Loans.class));
	}

	@Test
	public void leadsArePagedWithTheirStatesAndRefreshedByPulling() {
		login();
		Activity_Loans a = openLoans();
		ListView l = list(a, 10);
		String[] chips = { "已提交", "沟通中", "无意向", "已成交", "已结算" };
		// The first five rows cover every state label, in order.
		for (int i = 0; i < chips.length; i++) assertEquals(chips[i], cell(l, i, R.id.loans_user_status));
		assertEquals("黄丽", cell(l, 0, R.id.loans_user_name));
		assertEquals("下一页", text(a, R.id.footer_text));
		// The footer loads the rest: with twelve leads the second page holds two, and the footer
		// then reports the total.
		a.findViewById(R.id.footer_layout).performClick();
		list(a, 12);
		assertEquals("共12位", text(a, R.id.footer_text));

		l.performItemClick(null, 0, 0);
		Dialog states = ShadowDialog.getLatestDialog();
		assertTrue(states instanceof DialogLoansState);
		states.findViewById(R.id.loans_state_close).performClick();
		assertFalse(states.isShowing());

		// Status "3" shows as 已成交. A refresh reloads only the first page, back to ten rows.
		server.store.find("loans", "ID", 1).addProperty("status", "3");
		((MaterialRefreshLayout) a.findViewById(R.id.mMaterialRefresh)).autoRefresh();
		waitUntil(() -> rows(l) == 10 && "已成交".equals(cell(l, 0, R.id.loans_user_status)));
	}

	@Test
	public void theSearchListsTheCoachsOwnLeadsByNameOrPhone() {
		// Adds a copy of lead 1 owned by coach 2 with a phone of its own, so the search can be
		// shown not to reach it.
		JsonObject other = server.store.find("loans", "ID", 1).deepCopy();
		other.addProperty("ID", 99);
		other.addProperty("coachid", 2);
		other.addProperty("tel", "13700339999");
		server.store.list("loans").add(other);
		login();
		Activity_Loans a = openLoans();
		list(a, 10);
		a.findViewById(R.id.topbar_right).performClick();
		search("黄丽");
		Intent i = nextStarted();
		assertEquals("黄丽", i.getStringExtra("searchField"));
		Activity_Loans_Search s = start(Activity_Loans_Search.class, i);
		assertEquals("13700330001", cell(list(s, 1), 0, R.id.loans_user_telno));

		s.findViewById(R.id.topbar_right).performClick();
		// A partial phone number matches too; this one finds exactly one lead.
		search("0330012");
		waitUntil(() -> rows((ListView) s.findViewById(R.id.mlistview)) == 1
				&& "田甜".equals(cell((ListView) s.findViewById(R.id.mlistview), 0, R.id.loans_user_name)));

		// Searching the other coach's phone gives the empty message even though that lead exists
		// in the store.
		Activity_Loans_Search none = start(Activity_Loans_Search.class, new Intent(app, Activity_Loans_Search.class)
				.putExtra("searchField", "13700339999"));
		waitUntil(() -> none.findViewById(R.id.err_text_msg).isShown());
		assertEquals("还没有记录哟~", text(none, R.id.err_text_msg));
	}

	@Test
	public void aNewLeadFromTheContactsIsCheckedSentAndThenListed() {
		Providers.contacts();
		login();
		list(openLoans(), 10);
		Activity_Loans_Adduser a = start(Activity_Loans_Adduser.class, new Intent(app, Activity_Loans_Adduser.class));
		// Sending with nothing filled in stops at the name check.
		a.findViewById(R.id.adduser_btn_fixed).performClick();
		assertEquals("请填写姓名", toastText());

		a.findViewById(R.id.adduser_btn_fromcontact).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Providers.pickedContact());
		assertEquals("张三", text(a, R.id.adduser_name));
		assertEquals("13911112222", text(a, R.id.adduser_phone));

		EditText phone = (EditText) a.findViewById(R.id.adduser_phone);
		// A seven-digit number fails the phone check. The phone of an existing lead is refused as
		// already applied, and only a new number goes through.
		phone.setText("1391111");
		a.findViewById(R.id.adduser_btn_fixed).performClick();
		waitUntil(() -> "手机号码有误".equals(toastText()));
		phone.setText("13700330001");
		a.findViewById(R.id.adduser_btn_fixed).performClick();
		waitUntil(() -> "该学员已申请过".equals(toastText()));
		phone.setText("13911112222");
		((EditText) a.findViewById(R.id.adduser_remark)).setText("想分期学C1");
		a.findViewById(R.id.adduser_btn_fixed).performClick();
		waitUntil(a::isFinishing);
		assertEquals("受理成功", toastText());
		// The stored lead keeps the remark as memo and belongs to the logged-in coach, id 1.
		JsonObject lead = server.store.find("loans", "tel", "13911112222");
		assertEquals("想分期学C1", lead.get("memo").getAsString());
		assertEquals(1, lead.get("coachid").getAsInt());

		ListView l = list(openLoans(), 10);
		// The new lead tops the list in the first state.
		assertEquals("张三", cell(l, 0, R.id.loans_user_name));
		assertEquals("已提交", cell(l, 0, R.id.loans_user_status));
	}

	@Test
	public void withNoLeadsTheListOffersToAddOne() {
		server.store.list("loans").clear();
		login();
		Activity_Loans a = openLoans();
		// Waits for the empty-state button, checking for null on each poll before asking whether
		// it shows.
		waitUntil(() -> a.findViewById(R.id.err_btn_reply) != null && a.findViewById(R.id.err_btn_reply).isShown());
		Button add = (Button) a.findViewById(R.id.err_btn_reply);
		assertEquals("添加学员", add.getText().toString());
		add.performClick();
		assertEquals(Activity_Loans_Adduser.class.getName(), nextStarted().getComponent().getClassName());
	}
}
