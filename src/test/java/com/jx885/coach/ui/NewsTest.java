package com.jx885.coach.ui;

import static com.jx885.coach.ui.WebTest.SITE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jx885.coach.AppTest;
import com.jx885.coach.R;
import com.jx885.coach.ui.web.Activity_Web;

import org.junit.Test;

import java.time.Duration;

/** The news tab, the news screen, and an article's page with the coach's card at its foot. */
public class NewsTest extends AppTest {

	static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Taps the list's footer, which loads the page it names. */
	static TextView footer(ListView list) {
		View f = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		f.findViewById(R.id.footer_layout).performClick();
		return (TextView) f.findViewById(R.id.footer_text);
	}

	private Activity main() {
		return start(Activity_Main.class, new Intent(app, Activity_Main.class));
	}

	@Test
	public void theNewsTabPagesTenAtATimeAndOpensTheArticle() {
		login();
		Activity main = main();
		ListView list = (ListView) main.findViewById(R.id.mlistview);
		waitUntil(() -> rows(list) == 10);
		assertEquals(1, list.getHeaderViewsCount());
		footer(list);
		waitUntil(() -> rows(list) == 14);
		assertEquals("加载完毕，共14条记录", footer(list).getText().toString());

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
		ListView again = (ListView) main().findViewById(R.id.mlistview);
		assertEquals(0, again.getHeaderViewsCount());
	}

	@Test
	public void theNewsScreenOpensTheArticleAndAsksForALoginFirst() {
		Activity none = start(Activity_Information.class, new Intent(app, Activity_Information.class));
		assertEquals(app.getString(R.string.nologin_tips), ((Button) none.findViewById(R.id.btn_reply)).getText().toString());

		login();
		Activity a = start(Activity_Information.class, new Intent(app, Activity_Information.class));
		ListView list = (ListView) a.findViewById(R.id.mlistview);
		waitUntil(() -> rows(list) == 10);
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		waitUntil(() -> a.findViewById(R.id.coach_info_btn) != null);
		return a;
	}

	@Test
	public void theArticlesCardCompletesTheProfileOrShares() {
		login();
		Activity_Information_Details a = article();
		assertEquals("立即添加", ((Button) a.findViewById(R.id.coach_info_btn)).getText().toString());
		a.findViewById(R.id.coach_info_btn).performClick();
		assertEquals(Activity_CoachMain.class.getName(), nextStarted().getComponent().getClassName());

		server.store.find("coaches", "ID", 1).addProperty("headpic", "1/head.jpg");
		a = article();
		Button btn = (Button) a.findViewById(R.id.coach_info_btn);
		assertEquals("立即分享", btn.getText().toString());
		btn.performClick();
		String sms = WebTest.shareBySms("13600000401");
		assertTrue(sms, sms.contains("如何向学员讲解安全文明驾驶" + SITE + "News/Newinfo.aspx?Newid=14&jlid=1"));

		// a profile without classes is asked for them
		server.store.list("classes").removeIf(c -> c.get("coachid").getAsInt() == 1);
		a = article();
		assertEquals("快去添加班型吧，招生名片才更吸引人哟~", ((TextView) a.findViewById(R.id.coach_info_tips)).getText().toString());
		a.findViewById(R.id.coach_info_btn).performClick();
		assertEquals(Activity_CoachMain.class.getName(), nextStarted().getComponent().getClassName());
	}
}
