/*
 * Covers the news list on the main tab, the separate news screen, and an article page with the
 * coach's card at its foot. Each article intent is checked field by field against the server's
 * seeded news. article() builds the detail screen with WebTest's helpers, plays the page load and
 * waits for the card. The card's label and target depend on the profile and classes the server
 * holds, so each case edits server.store before reopening.
 */
package com.jx885.coach.ui;

import static com.jx885.coach.ui.WebTest.SITE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.jx885.coach.AppTest;
import com.jx885.coach.R;
import com.jx885.coach.ui.web.Activity_Web;

import org.junit.Test;

/** The news tab, the news screen, and an article's page with the coach's card at its foot. */
public class NewsTest extends AppTest {

	@Test
	public void theNewsTabPagesTenAtATimeAndOpensTheArticle() {
		login();
		Activity main = main(0);
		ListView list = list(main, 10);
		// The single header is the tips row, so the first article sits at position 1.
		assertEquals(1, list.getHeaderViewsCount());
		clickFooter(list);
		// The footer click brings the rest: 10 on the first page plus 4 makes 14, and the footer
		// then reports all loaded.
		waitUntil(() -> rows(list) == 14);
		assertEquals("加载完毕，共14条记录", footer(list));

		// Position 1 is the first row after the header. The tab opens the details screen with the
		// url, title, image and share flag.
		list.performItemClick(null, 1, 0);
		Intent article = nextStarted();
		assertEquals(Activity_Information_Details.class.getName(), article.getComponent().getClassName());
		assertEquals(SITE + "News/Newinfo.aspx?Newid=14&jlid=1", article.getStringExtra("url"));
		assertEquals("如何向学员讲解安全文明驾驶", article.getStringExtra("newsTitle"));
		assertTrue(article.getStringExtra("newsImgUrl").endsWith("/upload/news/small_14.jpg"));
		assertTrue(article.getBooleanExtra("isShowShare", false));

		// the tips header, once closed, stays away
		list.getAdapter().getView(0, null, list).findViewById(R.id.information_tips_close).performClick();
		assertEquals(0, list.getHeaderViewsCount());
		// A freshly started main screen also has no header, so closing the tips persists beyond
		// this activity.
		ListView again = (ListView) main(0).findViewById(R.id.mlistview);
		assertEquals(0, again.getHeaderViewsCount());
	}

	@Test
	public void theNewsScreenOpensTheArticleAndAsksForALoginFirst() {
		Activity none = start(Activity_Information.class, new Intent(app, Activity_Information.class));
		// Before login, the reply button shows the login hint.
		assertEquals(app.getString(R.string.nologin_tips), text(none, R.id.btn_reply));

		login();
		Activity a = start(Activity_Information.class, new Intent(app, Activity_Information.class));
		ListView list = list(a, 10);
		// This screen opens Activity_Web, not the details screen, and its url adds appflag=1.
		// Position 2 here is article 13.
		list.performItemClick(null, 2, 0);
		Intent article = nextStarted();
		assertEquals(Activity_Web.class.getName(), article.getComponent().getClassName());
		assertEquals(SITE + "News/Newinfo.aspx?Newid=13&appflag=1&jlid=1", article.getStringExtra("url"));
	}

	private Activity_Information_Details article() {
		Intent i = WebTest.web(app, Activity_Information_Details.class, SITE + "News/Newinfo.aspx?Newid=14&jlid=1")
				.putExtra("newsTitle", "如何向学员讲解安全文明驾驶");
		Activity_Information_Details a = start(Activity_Information_Details.class, i);
		WebTest.finishLoad(a);
		// Lets delayed work posted after the page load run before waiting for the card button.
		idleFor(800);
		waitUntil(() -> a.findViewById(R.id.coach_info_btn) != null);
		return a;
	}

	@Test
	public void theArticlesCardCompletesTheProfileOrShares() {
		login();
		Activity_Information_Details a = article();
		// Without a head picture, the card offers to add one, and its button opens the profile
		// editor.
		assertEquals("立即添加", text(a, R.id.coach_info_btn));
		a.findViewById(R.id.coach_info_btn).performClick();
		assertEquals(Activity_CoachMain.class.getName(), nextStarted().getComponent().getClassName());

		// Giving the seeded coach a headpic switches the card to sharing the article.
		coach().addProperty("headpic", "1/head.jpg");
		a = article();
		Button btn = (Button) a.findViewById(R.id.coach_info_btn);
		assertEquals("立即分享", btn.getText().toString());
		btn.performClick();
		String sms = InviteTest.shareBySms("13600000401");
		// The shared text is the article title followed directly by its url.
		assertTrue(sms, sms.contains("如何向学员讲解安全文明驾驶" + SITE + "News/Newinfo.aspx?Newid=14&jlid=1"));

		// a profile without classes is asked for them
		server.store.list("classes").removeIf(c -> c.get("coachid").getAsInt() == 1);
		a = article();
		assertEquals("快去添加班型吧，招生名片才更吸引人哟~", text(a, R.id.coach_info_tips));
		a.findViewById(R.id.coach_info_btn).performClick();
		assertEquals(Activity_CoachMain.class.getName(), nextStarted().getComponent().getClassName());
	}
}
