/*
 * Drives the post detail screen, opened from a feed row's comment button, through reading,
 * posting, replying to and deleting comments. It checks the server store's rows after the steps
 * that write to it. The comments helper reads the rows the list adapter builds, so each assertion
 * sees the text the screen would draw.
 */
package com.jx885.coach.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jx885.coach.R;
import com.jx885.coach.api.Api_Service;
import com.jx885.coach.api.BeanRequest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A post with its comments (Activity_Discovery_Detail), opened from the feed. */
public class DetailTest extends DiscoveryBase {

	/** Each comment as "name：text". */
	private static List<String> comments(ListView l) {
		// Only the wrapped adapter is walked, which leaves out headers and footers, so index 0 is
		// the first comment. The cast fails if the list has neither a header nor a footer.
		HeaderViewListAdapter a = (HeaderViewListAdapter) l.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < a.getWrappedAdapter().getCount(); i++) {
			android.view.View v = a.getWrappedAdapter().getView(i, null, l);
			out.add(((TextView) v.findViewById(R.id.circe_reply_name)).getText() + "：" + ((TextView) v.findViewById(R.id.circe_reply_content)).getText());
		}
		return out;
	}

	@Test
	public void commentsRepliesToACommenterAndDeletesOwnComment() {
		ListView feed = feed(openTab());
		waitIds(feed, "6", "1", "2", "3");
		row(feed, "1").findViewById(R.id.btn_comment).performClick();
		Activity_Discovery_Detail d = start(Activity_Discovery_Detail.class, nextStarted());
		ListView l = (ListView) d.findViewById(R.id.mlistview);
		assertEquals("鼓楼区驾校招聘C1教练两名，持证三年以上，待遇面议。",
				cell(l, 0, R.id.content));
		waitUntil(() -> comments(l).size() == 3);
		assertEquals(Arrays.asList("陈芳：待遇大概多少？", "王建国：周末班也招吗？", "李明：回复王建国：周末班也招，欢迎来聊。"), comments(l));

		EditText in = (EditText) d.findViewById(R.id.comment_input);
		in.setText("下周一可以面试吗？");
		d.findViewById(R.id.comment_send).performClick();
		waitUntil(() -> comments(l).size() == 4);
		assertEquals("王建国：下周一可以面试吗？", comments(l).get(3));

		// Item positions count the list's header, so position 1 is the first comment. Tapping
		// another coach's comment turns the input into a reply, which the hint shows.
		shadowOf(l).performItemClick(1);
		assertEquals("回复陈芳:", in.getHint().toString());
		in.setText("大概八千一个月");
		d.findViewById(R.id.comment_send).performClick();
		waitUntil(() -> comments(l).size() == 5);
		assertEquals("王建国：回复陈芳：大概八千一个月", comments(l).get(4));
		JsonObject reply = server.store.find("circle_replies", "Hftext", "大概八千一个月");
		assertEquals("22", reply.get("Fbid").getAsString());
		assertEquals("陈芳", reply.get("Fbname").getAsString());
		assertEquals("1", reply.get("Hfid").getAsString());
		// After a reply is sent the hint falls back, so the next send is a plain comment again.
		assertEquals("留言", in.getHint().toString());

		// Position 2 is the coach's own comment. Its menu deletes it, and the former third comment
		// moves up to index 1.
		shadowOf(l).performItemClick(2);
		choose("删除我的留言");
		waitUntil(() -> comments(l).size() == 4);
		assertEquals("李明：回复王建国：周末班也招，欢迎来聊。", comments(l).get(1));
		assertNull(server.store.find("circle_replies", "ID", 2));

		// Called directly, the server still refuses to delete another coach's comment, and that
		// row stays.
		BeanRequest other = call(r -> new Api_Service(app).DelHfCircle("1", r));
		assertEquals("只能删除自己的留言", other.getErrInfo());
		assertNotNull(server.store.find("circle_replies", "ID", 1));
	}
}
