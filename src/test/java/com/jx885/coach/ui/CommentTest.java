/*
 * Checks the comment list's reply flow and the nearby-coach list against the server. comments()
 * logs in, opens Activity_Comment and waits for rows. reply() drives one row's reply dialog, and
 * hfmemo reads the stored reply for a comment so each UI action can be checked on the server side.
 * The coach list test reads the names row by row to check order and filtering, then opens one
 * coach's card in Activity_Web.
 */
package com.jx885.coach.ui;

import static com.jx885.coach.ui.WebTest.CARD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jx885.coach.AppTest;
import com.jx885.coach.R;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.dialog.DialogCommentReply;
import com.jx885.coach.ui.web.Activity_Web;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The students' comments with the coach's replies, and the list of coaches nearby. */
public class CommentTest extends AppTest {

	private ListView comments() {
		login();
		ListView list = (ListView) start(Activity_Comment.class, new Intent(app, Activity_Comment.class)).findViewById(R.id.mlistview);
		waitUntil(() -> rows(list) > 0);
		return list;
	}

	private static View row(ListView list, int i) {
		// Builds the view for position i straight from the adapter, so a row can be read whether
		// or not the list has laid it out.
		return list.getAdapter().getView(i, null, list);
	}

	private String hfmemo(int pid) {
		// Reads the stored reply of the comment with the given Pid; an unreplied comment reads as
		// an empty string.
		return server.store.find("comments", "Pid", pid).get("Hfmemo").getAsString();
	}

	/** Opens the row's reply dialog and sends the text. */
	private static void reply(ListView list, int i, String text) {
		row(list, i).findViewById(R.id.comment_reply_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof DialogCommentReply);
		((EditText) d.findViewById(R.id.comment_dialog_input)).setText(text);
		d.findViewById(R.id.comment_dialog_send).performClick();
	}

	@Test
	public void listsTheStudentsCommentsAndRepliesOrEditsTheReply() {
		ListView list = comments();
		ListAdapter rows = list.getAdapter();
		assertEquals(4, rows(list));
		assertEquals("刘洋", cell(list, 0, R.id.comment_name));
		assertEquals("教练回复：周六已加了时段，可以预约。", cell(list, 0, R.id.comment_reply_content));
		// View type 0 is a row without a reply and has no reply-content view; type 1 is a row with
		// a reply.
		assertEquals(0, rows.getItemViewType(1));
		assertTrue(row(list, 1).findViewById(R.id.comment_reply_content) == null);

		// Replying to row 1 stores the text on comment Pid 3 and turns the row into type 1.
		reply(list, 1, "恭喜！科目三继续努力。");
		waitUntil(() -> rows.getItemViewType(1) == 1);
		assertEquals("恭喜！科目三继续努力。", hfmemo(3));

		// editing starts from the reply; an empty one is refused and the reply stays
		row(list, 0).findViewById(R.id.comment_reply_btn).performClick();
		// The edit dialog is prefilled with the current reply, without the prefix the list shows.
		assertEquals("周六已加了时段，可以预约。", text(ShadowDialog.getLatestDialog(), R.id.comment_dialog_input));
		// The empty reply closes the dialog, and row 0 stays type 1. The next reply changes the
		// stored text of Pid 4.
		reply(list, 0, "");
		Dialog sending = ShadowDialog.getLatestDialog();
		waitUntil(() -> !sending.isShowing());
		assertEquals(1, rows.getItemViewType(0));
		reply(list, 0, "周六、周日都有时段。");
		waitUntil(() -> "周六、周日都有时段。".equals(hfmemo(4)));

		// the list read again shows the replies
		ListView again = comments();
		assertEquals("教练回复：恭喜！科目三继续努力。", cell(again, 1, R.id.comment_reply_content));
	}

	@Test
	public void aReplyMustHaveTextAndBeToTheCoachsOwnComment() {
		login();
		// Direct API calls: a blank reply is refused and Pid 4 keeps its reply. Pid 5 is answered
		// as not existing and stays empty.
		assertEquals("回复内容不可为空", call(r -> new Api_Common(app).postjlhfwebpj(4, " ", r)).getErrInfo());
		assertEquals("周六已加了时段，可以预约。", hfmemo(4));
		assertEquals("评价不存在", call(r -> new Api_Common(app).postjlhfwebpj(5, "谢谢", r)).getErrInfo());
		assertEquals("", hfmemo(5));
	}

	@Test
	public void listsTheCoachesNearbySearchesByNameAndOpensACard() {
		login();
		Activity_Coach a = start(Activity_Coach.class, new Intent(app, Activity_Coach.class));
		ListView list = (ListView) a.findViewById(R.id.mlistview);
		waitUntil(() -> rows(list) > 0);
		List<String> names = new ArrayList<>();
		// Names are collected in list order so that their positions give the distance order.
		for (int i = 0; i < rows(list); i++) names.add(cell(list, i, R.id.coach_name));
		// nearest first; those in 厦门 and 南京 are too far
		assertTrue(names.toString(), names.indexOf("林海涛") >= 0
				&& names.indexOf("林海涛") < names.indexOf("郑志强") && names.indexOf("郑志强") < names.indexOf("陈美玲"));
		assertFalse(names.contains("陈建新") || names.contains("王建国"));

		((EditText) a.findViewById(R.id.etSearch)).setText("美玲");
		a.findViewById(R.id.etSearch_btn).performClick();
		waitUntil(() -> rows(list) == 1);
		list.performItemClick(null, 0, 0);
		Intent card = nextStarted();
		assertEquals(Activity_Web.class.getName(), card.getComponent().getClassName());
		assertEquals(CARD + "32", card.getStringExtra("url"));
		assertFalse(card.getBooleanExtra("isShowShare", true));
	}
}
