/*
 * Tests the enrolment order screens. Pending orders are reached from the user tab and paged ten at
 * a time. Confirming or cancelling one through the user-info dialog changes jlstate in the store
 * and moves the order to a history tab. The empty state links to the promotion articles, and the
 * server refuses another coach's order or one already handled.
 */
package com.jx885.coach.ui.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jx885.coach.AppTest;
import com.jx885.coach.R;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.dialog.DialogUserInfo;
import com.jx885.coach.ui.Activity_Information;
import com.jx885.coach.ui.Activity_Main;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 招生订单: the pending orders, confirming or cancelling one, and the history tabs. */
public class OrdersTest extends AppTest {

	private Activity_Order_Pending openPending() {
		return start(Activity_Order_Pending.class, new Intent(app, Activity_Order_Pending.class));
	}

	@Test
	public void pendingOrdersFromTheUserTabArePagedTenAtATime() {
		login();
		// Opens Main on tab 3, whose order row starts the pending screen.
		Activity_Main main = main(3);
		main.findViewById(R.id.user_me_order_layout).performClick();
		Activity_Order_Pending p = start(Activity_Order_Pending.class, nextStarted());
		ListView l = list(p, 10);
		assertEquals("方圆", cell(l, 0, R.id.order_name));
		assertEquals("电话：13800450001", cell(l, 0, R.id.order_telno));
		assertEquals("￥4200", cell(l, 0, R.id.order_money));
		assertEquals("来源：微信名片", cell(l, 0, R.id.order_remark));
		assertEquals("待确认", cell(l, 0, R.id.order_state));
		p.findViewById(R.id.footer_layout).performClick();
		// With eleven pending orders, the second page adds one and the footer states the total.
		list(p, 11);
		assertEquals("共11位，请受理", text(p, R.id.footer_text));
	}

	@Test
	public void aConfirmedOrCancelledOrderMovesToItsHistoryTab() {
		login();
		Activity_Order_Pending p = openPending();
		ListView l = list(p, 10);
		l.performItemClick(null, 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof DialogUserInfo);
		assertEquals("方圆", text(d, R.id.userinfo_name_values));
		d.findViewById(R.id.userinfo_phone_layout).performClick();
		assertEquals("tel:13800450001", nextStarted().getDataString());
		// Confirming sets jlstate to "1" and drops the row, leaving 9 rows instead of refilling
		// the page to ten.
		d.findViewById(R.id.userinfo_btn_fixed).performClick();
		waitUntil(() -> "1".equals(server.store.find("orders", "Pid", "1").get("jlstate").getAsString()));
		waitUntil(() -> rows(l) == 9);
		assertEquals("石磊", cell(l, 0, R.id.order_name));
		l.performItemClick(null, 0, 0);
		// Cancelling sets jlstate to "2".
		ShadowDialog.getLatestDialog().findViewById(R.id.userinfo_btn_cancel).performClick();
		waitUntil(() -> "2".equals(server.store.find("orders", "Pid", "2").get("jlstate").getAsString()));

		p.findViewById(R.id.actionbar_history).performClick();
		Activity_Order_History h = start(Activity_Order_History.class, nextStarted());
		// Tab 1 lists confirmed orders with the one just confirmed first; tab 2 lists the
		// cancelled ones the same way.
		ListView done = list(tab(h, 1), 3);
		assertEquals("方圆", cell(done, 0, R.id.order_name));
		assertEquals("已确认", cell(done, 0, R.id.order_state));
		ListView cancelled = list(tab(h, 2), 2);
		assertEquals("石磊", cell(cancelled, 0, R.id.order_name));
		assertEquals("已取消", cell(cancelled, 0, R.id.order_state));
		done.performItemClick(null, 0, 0);
		// The dialog for an already handled order hides the confirm button.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.userinfo_btn_fixed).getVisibility());
	}

	@Test
	public void withNoPendingOrdersThePageLinksToThePromotionArticles() {
		// Marking every order confirmed leaves nothing pending.
		for (JsonObject o : server.store.list("orders")) o.addProperty("jlstate", "1");
		login();
		Activity_Order_Pending p = openPending();
		waitUntil(() -> p.findViewById(R.id.err_btn_reply) != null && p.findViewById(R.id.err_btn_reply).isShown());
		assertEquals("暂时没有咨询哟~", text(p, R.id.err_text_msg));
		Button link = (Button) p.findViewById(R.id.err_btn_reply);
		assertEquals("去推广我的招生名片", link.getText().toString());
		link.performClick();
		assertEquals(Activity_Information.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void onlyTheCoachsOwnPendingOrdersCanBeHandled() {
		JsonObject other = server.store.find("orders", "Pid", "3").deepCopy();
		other.addProperty("Pid", "99");
		other.addProperty("jlid", 2);
		server.store.list("orders").add(other);
		login();
		Api_Common api = new Api_Common(app);
		// The other coach's order is reported as missing and Pid 12 as already handled. The total
		// stays 11, so the added order isn't counted.
		assertEquals("订单不存在", call(r -> api.postorderstate("99", 1, r)).getErrInfo());
		assertEquals("该订单已处理", call(r -> api.postorderstate("12", 2, r)).getErrInfo());
		assertEquals(11, call(r -> api.Getjlorderlist(true, 0, 1, 10, r)).getPage().getTotalCount());
	}
}
