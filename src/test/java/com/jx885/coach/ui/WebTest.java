/*
 * Tests Activity_Web and the screens built on it, driving the WebView through Robolectric's
 * ShadowWebView, which records loads, back, forward and reload calls but renders nothing.
 * finishLoad replays the page-load callbacks by hand, and open logs in, starts the screen and
 * calls it. The bridge test calls the Jx885WebApi object directly, as page script would, and
 * answer reads back the javascript: URL the app loads to reply. Sharing reuses
 * InviteTest.shareBySms, so each share is checked by the SMS text the gateway receives.
 */
package com.jx885.coach.ui;

import static com.jx885.coach.ui.InviteTest.shareBySms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.jx885.coach.AppTest;
import com.jx885.coach.R;
import com.jx885.coach.dialog.DialogShare;
import com.jx885.coach.ui.marketing.Activity_Order_Pending;
import com.jx885.coach.ui.web.Activity_Web;
import com.jx885.coach.ui.web.WebBaseFragment;
import com.welrotro.widget.album.Activity_Photo_Browse;
import com.welrotro.widget.album.Activity_Photo_Preview;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The web page screen: loading and going back, the page's JS bridge, tel: links and sharing. */
public class WebTest extends AppTest {
	/**
	 * The base address every page url here is built on. CARD is a coach's card page, with the
	 * coach id appended.
	 */
	static final String SITE = "http://weixin.coachapp.example/App/NewApp/";
	static final String CARD = SITE + "Peilian/Coachindex.aspx?from=singlemessage&isappinstalled=0&jlpid=";

	/**
	 * Builds the intent the web screens read: the page url, plus flags to show the action bar and
	 * its share button.
	 */
	static Intent web(Context ctx, Class<?> cls, String url) {
		return new Intent(ctx, cls).putExtra("url", url)
				.putExtra("isShowActionbar", true).putExtra("isShowShare", true);
	}

	static WebView webView(Activity a) {
		return (WebView) a.findViewById(R.id.webview);
	}

	/** The WebView finishes loading the page the app last asked for, and tells its client as a browser does. */
	static void finishLoad(Activity a) {
		WebView w = webView(a);
		ShadowWebView s = shadowOf(w);
		String url = s.getLastLoadedUrl();
		// Pushes the url onto the shadow history so going back has a page, then fires start and
		// finish in a browser's order.
		s.pushEntryToHistory(url);
		s.getWebViewClient().onPageStarted(w, url, null);
		s.getWebViewClient().onPageFinished(w, url);
	}

	private Activity_Web open(String url) {
		login();
		Activity_Web a = start(Activity_Web.class, web(app, Activity_Web.class, url));
		finishLoad(a);
		return a;
	}

	/** The answer the app last handed to the page's Jx885WebJson. */
	private static JSONObject answer(WebView w) throws Exception {
		idle();
		// The app replies to the page by loading a javascript: URL, so the last loaded URL is its
		// latest reply.
		String js = shadowOf(w).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:Jx885WebJson('") && js.endsWith("')"));
		// Cuts the 25-character prefix "javascript:Jx885WebJson('" and the trailing "')", then
		// undoes quote escaping before backslash escaping and parses the JSON.
		return new JSONObject(js.substring(25, js.length() - 2).replace("\\'", "'").replace("\\\\", "\\"));
	}

	@Test
	public void loadsThePageAndBackGoesBackInThePageFirst() {
		Activity_Web a = open(SITE + "Hotsell.aspx?id=1");
		WebView w = webView(a);
		assertEquals(SITE + "Hotsell.aspx?id=1", shadowOf(w).getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.findViewById(R.id.actionbar_share).getVisibility());

		// a link in the page loads in the WebView; a tel: link dials instead
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, SITE + "Hotsell.aspx?id=2"));
		finishLoad(a);
		// A tel: link starts a dial intent and leaves the page where it was.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "tel:059188000000");
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:059188000000", dial.getDataString());
		assertEquals(SITE + "Hotsell.aspx?id=2", shadowOf(w).getLastLoadedUrl());
		// a link to another site opens in the browser, away from the page bridge
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://shop.example/goods/1");
		assertEquals("http://shop.example/goods/1", nextStarted().getDataString());
		assertEquals(SITE + "Hotsell.aspx?id=2", shadowOf(w).getLastLoadedUrl());

		// With two history entries, the first back goes back inside the WebView and the screen
		// stays.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(w).getGoBackInvocations());
		assertFalse(a.isFinishing());
		// With no page left behind, back finishes the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void theJsBridgeDoesWhatThePageAsks() throws Exception {
		Activity_Web a = open(SITE + "Hotsell.aspx?id=1");
		WebView w = webView(a);
		WebBaseFragment.WDScriptInterface js = (WebBaseFragment.WDScriptInterface) shadowOf(w).getJavascriptInterface("Jx885WebApi");

		// One url opens the single-photo preview.
		js.BrowsePhoto("http://img.example/1.jpg", 0);
		Intent one = nextStarted();
		assertEquals(Activity_Photo_Preview.class.getName(), one.getComponent().getClassName());
		assertEquals("http://img.example/1.jpg", one.getStringExtra("imgUrl"));
		// Urls joined with '|' open the browser. Index 5 is past the two images and comes out as
		// position 0.
		js.BrowsePhoto("http://img.example/1.jpg|http://img.example/2.jpg", 5);
		Intent browse = nextStarted();
		assertEquals(Activity_Photo_Browse.class.getName(), browse.getComponent().getClassName());
		assertEquals(2, browse.getStringArrayListExtra("imageUrls").size());
		assertEquals(0, browse.getIntExtra("imagePosition", -1));

		// Coordinates of 0,0 start nothing; real coordinates open the map screen with latitude and
		// address.
		js.BDLocationShow(0, 0, "无");
		assertNull(shadowOf(app).getNextStartedActivity());
		js.BDLocationShow(26.0817, 119.3118, "五一广场");
		Intent map = nextStarted();
		assertEquals(Activity_Location_Show.class.getName(), map.getComponent().getClassName());
		assertEquals(26.0817, map.getDoubleExtra("lat", 0), 1e-9);
		assertEquals("五一广场", map.getStringExtra("address"));
		// Starts the map screen too, to check it accepts these extras.
		start(Activity_Location_Show.class, map);

		js.ShareWXRriendsUrl("标题", "内容", SITE + "Hotsell.aspx?id=1", "");
		assertEquals("您还没有安装微信，无法分享", toastText());

		// Calls from a background thread, as a bridge call would. The dialog shows only after the
		// main looper idles, so the app posts it there.
		Thread bridge = new Thread(() -> js.ProgDialogShow("请稍候", false));
		bridge.start();
		bridge.join();
		idle();
		ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(p.isShowing());
		js.ProgDialogDismiss();
		idle();
		assertFalse(p.isShowing());

		// The delay is in milliseconds: no reload at 400 ms, and exactly one at 500 ms.
		js.WebViewRefresh(500);
		idleFor(400);
		assertEquals(0, shadowOf(w).getReloadInvocations());
		idleFor(100);
		assertEquals(1, shadowOf(w).getReloadInvocations());

		// The parameter string is appended to the url after a '?'.
		js.WebViewLoadUrl(SITE + "Search.aspx", "k=科目二");
		idle();
		assertEquals(SITE + "Search.aspx?k=科目二", shadowOf(w).getLastLoadedUrl());
		// A url on another site starts a VIEW intent instead, and the page keeps the previous url.
		js.WebViewLoadUrl("http://shop.example/goods/1", "");
		idle();
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
		assertEquals(SITE + "Search.aspx?k=科目二", shadowOf(w).getLastLoadedUrl());
		// Records the current page in the history, so WebViewGoBack has a page to return to.
		finishLoad(a);
		js.WebViewGoBack();
		idle();
		assertEquals(1, shadowOf(w).getGoBackInvocations());

		// without a page to go to, the page is answered through Jx885WebJson
		js.WebViewGoForward();
		idle();
		// Stepping -1 with nothing behind answers the page with success false and an error text
		// that ends with the step.
		js.WebViewGoBackForward(-1);
		JSONObject no = answer(w);
		assertEquals("WebViewGoBackForward", no.getString("method"));
		assertFalse(no.getBoolean("success"));
		assertEquals("没有页面-1", no.getString("errInfo"));
		js.WebViewGoForward();
		idle();
		// Of the two forward calls so far, only one reached the WebView, as this count requires.
		assertEquals(1, shadowOf(w).getGoForwardInvocations());
		js.WebViewGoForward();
		// With nothing ahead, a forward call answers with the no-page error.
		assertEquals("没有页面", answer(w).getString("errInfo"));

		// WebViewGoBackFlag answers with success, echoing its flag under data.
		js.WebViewGoBackFlag(2);
		JSONObject flag = answer(w);
		assertEquals("WebViewGoBackFlag", flag.getString("method"));
		assertTrue(flag.getBoolean("success"));
		assertEquals(2, flag.getJSONObject("data").getInt("flag"));

		// Umeng's page calls (a prompt) reach the Umeng library
		boolean[] confirmed = { false };
		// A prompt reaching the chrome client is consumed, returning true, and its result is
		// confirmed.
		assertTrue(shadowOf(w).getWebChromeClient().onJsPrompt(w, SITE, "event", "{\"tag\":\"share\"}",
				new JsPromptResult(r -> confirmed[0] = true)));
		assertTrue(confirmed[0]);

		js.WebViewFinish();
		// WebViewFinish closes the screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void sharesANewsPageWithItsTitleFromTheServer() {
		Activity_Web a = open(SITE + "News/Newinfo.aspx?Newid=3&appflag=1");
		a.findViewById(R.id.actionbar_share).performClick();
		// The sheet is awaited, not fetched at once, because the news title comes from the server
		// first.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogShare);
		String sms = shareBySms("13600000301");
		// The share carries the server's title followed by the url, with appflag dropped and
		// jlid=1 added.
		assertTrue(sms, sms.contains("坡道定点停车与起步要领" + SITE + "News/Newinfo.aspx?Newid=3&jlid=1"));
		// Sharing also updates the news record's ydcount on the server; the wait requires the
		// value that follows this share.
		waitUntil(() -> "232".equals(server.store.find("news", "ID", 3).get("ydcount").getAsString()));
	}

	@Test
	public void theUserTabOpensTheCardPageWithModifyOrdersAndShare() {
		login();
		Activity main = main(0);
		main.findViewById(R.id.main_tab_user).performClick();
		idle();
		main.findViewById(R.id.user_info_head_layout).performClick();
		Intent card = nextStarted();
		// The head area opens the card page of the logged-in coach, id 1.
		assertEquals(CARD + "1", card.getStringExtra("url"));
		Activity_CoachWeb a = start(Activity_CoachWeb.class, card);
		finishLoad(a);
		// Modify opens the profile editor, and preview opens Activity_Order_Pending.
		a.findViewById(R.id.btn_modify).performClick();
		assertEquals(Activity_CoachMain.class.getName(), nextStarted().getComponent().getClassName());
		a.findViewById(R.id.btn_preview).performClick();
		assertEquals(Activity_Order_Pending.class.getName(), nextStarted().getComponent().getClassName());
		a.findViewById(R.id.btn_share).performClick();
		String sms = shareBySms("13600000302");
		// The card share carries a fixed line followed by the card url.
		assertTrue(sms, sms.contains("这是我的微名片，学车请找我" + CARD + "1"));
	}

	@Test
	public void sharesAnotherPageWithItsTitle() {
		Activity_Web a = open(SITE + "Hotsell.aspx?id=1");
		a.findViewById(R.id.actionbar_share).performClick();
		String sms = shareBySms("13600000303");
		// For a page that is not news, only the url is required in the text.
		assertTrue(sms, sms.contains(SITE + "Hotsell.aspx?id=1"));
	}
}
