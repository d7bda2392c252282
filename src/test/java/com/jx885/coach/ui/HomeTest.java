/*
 * Drives Activity_Main, the tab page, and the pages it can host. The tests cover tab switching,
 * showType notices, back-to-quit, the user tab's header and avatar, its rows and their login gate,
 * and the find, marketing and ad pages. Tabs are checked by fragment tag through shown(). Screens
 * opened by a click are read from the shadow's started intents via opened(), so a dial intent with
 * no component is compared by its action. The server-backed tests edit coach() and server.oss
 * before the screen loads, so the page reads the edited values.
 */
package com.jx885.coach.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jx885.coach.AppTest;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiPublic;
import com.jx885.coach.dialog.DialogOrdercar;
import com.jx885.coach.ui.marketing.Activity_Order_Pending;
import com.jx885.coach.ui.ordercar.Activity_OrderCar;
import com.jx885.coach.ui.sparring.Activity_Sparring;
import com.jx885.coach.ui.sparring.Activity_Sparring_OrderUser;
import com.jx885.coach.ui.user.Activity_Students;
import com.jx885.coach.ui.user.Activity_UserInfo;
import com.jx885.coach.ui.web.Activity_Web;
import com.jx885.coach.util.ACache;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.TheNewTag;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.view.ViewPageAd;
import com.welrotro.widget.album.Activity_Photo_Crop;
import com.welrotro.widget.pickercity.Activity_Pickercity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

/** The tab page, the user tab, and the find and marketing pages it can show. */
public class HomeTest extends AppTest {
	/**
	 * URLs opened from the header and the marketing page must end with this card path; its jlpid
	 * is 1, the stored coach's ID in these tests.
	 */
	private static final String CARD = "/App/NewApp/Peilian/Coachindex.aspx?from=singlemessage&isappinstalled=0&jlpid=1";

	/**
	 * A tab counts as shown only when its fragment is found by tag and is visible, so a hidden
	 * fragment does not count.
	 */
	private static boolean shown(Activity_Main m, String tag) {
		Fragment f = m.getSupportFragmentManager().findFragmentByTag(tag);
		return f != null && f.isVisible();
	}

	/**
	 * Runs the looper after the click, so work posted by the click is done before the test checks
	 * what it opened.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * Gives the class name for an intent with a component, and the action otherwise, as for the
	 * dial intent.
	 */
	private static String opened(Intent i) {
		return i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
	}

	/** Puts a picture of the given size in the image loader's disk cache under the url. */
	@Test
	public void theTabsSwitchAndShowTypeOpensATabAndItsScreen() {
		login();
		// mainController(3) opens the page on the user tab. The controller is kept so that
		// newIntent can deliver later notices to the same instance.
		ActivityController<Activity_Main> c = mainController(3);
		Activity_Main m = c.get();
		assertTrue(m.rbUser.isChecked());
		assertTrue(shown(m, Fragment_Home_User.TAG));
		m.rbFind.performClick();
		idle();
		assertTrue(shown(m, Fragment_Home_Discovery.TAG));
		m.rbOrder.performClick();
		idle();
		assertTrue(shown(m, Fragment_Home_Information.TAG));

		// a notice opens the tab page again (singleTask) with the screen to show on top
		Object[][] cases = { { 11, Fragment_Home_Information.TAG, Activity_Order_Pending.class },
				{ 12, Fragment_Home_Discovery.TAG, Activity_Students.class },
				{ 13, Fragment_Home_Discovery.TAG, Activity_Sparring_OrderUser.class },
				{ 3, Fragment_Home_User.TAG, null }, { 2, Fragment_Home_Discovery.TAG, null },
				{ 1, Fragment_Home_Information.TAG, null } };
		// Each case gives a showType, the tab it must show, and the screen it must start, or null
		// for none. 11 to 13 also start a screen, while 1 to 3 only switch tabs.
		for (Object[] k : cases) {
			c.newIntent(new Intent(app, Activity_Main.class).putExtra("showType", (int) k[0]));
			idle();
			assertTrue("showType " + k[0], shown(m, (String) k[1]));
			// getNextStartedActivity removes the intent it returns, so each case sees only what
			// its own notice started.
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals("showType " + k[0], k[2] == null ? null : ((Class<?>) k[2]).getName(), next == null ? null : opened(next));
			// showType 12 starts the students list with showType 2.
			if ((int) k[0] == 12) assertEquals(2, next.getIntExtra("showType", 0));
		}
	}

	@Test
	public void backTwiceQuitsAndOncePerTwoSecondsDoesNot() {
		Activity_Main m = main(0);
		// The first fragment sits once on the back stack.
		assertEquals(1, m.getSupportFragmentManager().getBackStackEntryCount());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only shows the toast.
		assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再点一次退出", toastText());
		// After 2.1 s the first press has expired, so the next press counts as a first one and
		// does not quit; a second press soon after finishes the activity.
		idleFor(2100);
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(m.isFinishing());
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(m.isFinishing());
	}

	@Test
	public void theUserTabBadgeFollowsTheNewTag() {
		login();
		ActivityController<Activity_Main> c = mainController(3);
		View badge = c.get().findViewById(R.id.main_tab3_new);
		View orders = c.get().findViewById(R.id.user_me_order_new);
		assertEquals(View.GONE, badge.getVisibility());
		// The flag is set directly, then the screen is paused and resumed so the badges are read
		// again.
		TheNewTag.setOrderUser(app, true);
		c.pause().resume();
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(View.VISIBLE, orders.getVisibility());
		TheNewTag.setOrderUser(app, false);
		c.pause().resume();
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void theHeaderShowsTheCoachFromGetuserWithAvatarAndBlurredCover() throws Exception {
		login();
		String head = "coachAlbum/20240101/head.jpg";
		// The name and avatar key are changed on the server and the picture is stored in bucket
		// coach-1. Removing cache_user makes the screen ask the server.
		coach().addProperty("Name", "王建业");
		coach().addProperty("headpic", head);
		server.oss.put("coach-1", head, Files.readAllBytes(picture("head.jpg", 64, 48).toPath()));
		ACache.get(app).remove("cache_user");
		Activity_Main m = main(3);
		TextView name = (TextView) m.findViewById(R.id.user_info_name);
		waitUntil(() -> name.getText().toString().equals("王建业"));
		// The fetched user is cached, and the avatar key is kept in UserKeeper.
		assertEquals("王建业", cachedUser().getName());
		assertEquals(head, UserKeeper.get(app, "headpic", ""));

		ImageView avatar = (ImageView) m.findViewById(R.id.user_info_headphoto);
		ImageView cover = (ImageView) m.findViewById(R.id.user_info_bg);
		waitUntil(() -> bitmap(avatar) != null && bitmap(avatar).getWidth() == 64);
		// the cover is the avatar (no indexpic), blurred at an eighth of the view's size
		waitUntil(() -> bitmap(cover) != null && bitmap(cover).getWidth() == cover.getWidth() / 8);

		// a cached user is shown as kept, without asking the server
		coach().addProperty("Name", "王三");
		// Reopened after the server name changes, the screen still shows the cached name.
		Activity_Main again = main(3);
		idle();
		assertEquals("王建业", text(again, R.id.user_info_name));
	}

	@Test
	public void theAvatarChangesThroughCropAndPosthead() throws Exception {
		login();
		// The old avatar key is set both on the server and locally.
		coach().addProperty("headpic", "coachAlbum/20240101/old.jpg");
		UserKeeper.set(app, "headpic", "coachAlbum/20240101/old.jpg");
		Activity_Main m = main(3);
		click(m, R.id.user_info_headphoto_click);
		IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(Activity_Photo_Crop.class.getName(), opened(req.intent));
		// The crop screen receives the old avatar's URL built by ApiPublic.getUrlPhotoHead.
		assertEquals(ApiPublic.getUrlPhotoHead("coachAlbum/20240101/old.jpg"), req.intent.getStringExtra("imgUrl"));

		ActivityController<Activity_Photo_Crop> cc = Robolectric.buildActivity(Activity_Photo_Crop.class, req.intent).setup();
		// A picked picture is put into the shared selection, and the crop screen is resumed so
		// that it reads the picture.
		SoftApplication.getInstance().getChooseImage().put("1", picture("me.jpg", 300, 200).getPath());
		cc.pause().resume();
		waitForOss();
		click(cc.get(), R.id.topbar_right);
		waitUntil(cc.get()::isFinishing);
		Intent result = shadowOf(cc.get()).getResultIntent();
		// The crop result carries the uploaded object's key in imagePath.
		String key = result.getStringExtra("imagePath");
		assertTrue(key, key.startsWith("coachAlbum/"));
		assertTrue(server.oss.get("coach-1", key) != null);

		// A second coach row with ID 2 and the old avatar is added under the store's lock; the
		// update must change only the logged-in coach.
		JsonObject other = coach().deepCopy();
		other.addProperty("ID", 2);
		synchronized (server.store) {
			server.store.list("coaches").add(other);
		}
		shadowOf(m).receiveResult(req.intent, Activity.RESULT_OK, result);
		waitUntil(() -> key.equals(UserKeeper.get(app, "headpic", "")));
		assertEquals(key, coach().get("headpic").getAsString());
		assertEquals("coachAlbum/20240101/old.jpg", other.get("headpic").getAsString());

		// the server refuses a missing picture, and the avatar stays
		click(m, R.id.user_info_headphoto_click);
		// A blank imagePath is refused with a toast, and the stored avatar key stays.
		shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("imagePath", " "));
		waitUntil(() -> "头像更新失败".equals(toastText()));
		assertEquals(key, coach().get("headpic").getAsString());
	}

	@Test
	public void everyRowOpensItsScreenAndTheHotlineDials() {
		login();
		Activity_Main m = main(3);
		click(m, R.id.user_me_ordercar_layout);
		// The order-car row shows a dialog rather than a screen, and the dialog is dismissed
		// before the loop.
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogOrdercar);
		ShadowDialog.getLatestDialog().dismiss();
		Object[][] rows = { { R.id.main_sparring_btn, Activity_Sparring.class }, { R.id.user_invite_coach_layout, Activity_Invite.class },
				{ R.id.user_invite_stu_layout, Activity_Invite.class }, { R.id.user_me_help_layout, Activity_Help.class },
				{ R.id.user_info_head_layout, Activity_CoachWeb.class }, { R.id.user_me_order_layout, Activity_Order_Pending.class },
				{ R.id.user_me_identity_layout, Activity_UserInfo.class }, { R.id.user_me_setting_layout, Activity_Setting.class } };
		// Each row must start its screen; three of the rows also carry an extra that is checked
		// right after the click.
		for (Object[] r : rows) {
			click(m, (int) r[0]);
			Intent i = nextStarted();
			assertEquals(((Class<?>) r[1]).getName(), opened(i));
			if ((int) r[0] == R.id.user_invite_stu_layout) assertEquals(1, i.getIntExtra("showType", -1));
			if ((int) r[0] == R.id.user_me_identity_layout) assertEquals(2, i.getIntExtra("showType", -1));
			if ((int) r[0] == R.id.user_info_head_layout) assertTrue(i.getStringExtra("url").endsWith(CARD));
		}
		click(m, R.id.user_me_tel_layout);
		Intent dial = nextStarted();
		// The hotline opens the dialer with the number rather than placing a call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01234567890", dial.getDataString());
		// without an avatar the avatar opens the profile
		click(m, R.id.user_info_headphoto_click);
		assertEquals(1, nextStarted().getIntExtra("showType", -1));
	}

	@Test
	public void rowsThatNeedALoginOpenLoginWhenNobodyIsLoggedIn() {
		Activity_Main m = main(3);
		// With nobody logged in, the header shows the login prompt.
		assertEquals("请登录", text(m, R.id.user_info_name));
		// Each of these rows starts login for a result, while the coach-invite row opens directly.
		for (int id : new int[] { R.id.user_me_order_layout, R.id.user_me_identity_layout, R.id.user_me_setting_layout,
				R.id.user_info_head_layout, R.id.user_info_headphoto_click }) {
			click(m, id);
			assertEquals(Activity_Login.class.getName(), opened(shadowOf(m).getNextStartedActivityForResult().intent));
		}
		click(m, R.id.user_invite_coach_layout);
		assertEquals(Activity_Invite.class.getName(), opened(nextStarted()));

		// a login on that screen shows the coach
		click(m, R.id.user_me_order_layout);
		IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
		// A login result with state true and the user data shows the coach in the header
		// immediately.
		Intent data = new Intent().putExtra("state", true).putExtra("data", login());
		shadowOf(m).receiveResult(req.intent, Activity.RESULT_OK, data);
		assertEquals("王建国", text(m, R.id.user_info_name));
		// left without a login, the tab page closes
		UserKeeper.keepUserInfo(app, null);
		click(m, R.id.user_me_order_layout);
		shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(m.isFinishing());
	}

	@Test
	public void theFindPageOpensItsEntriesPicksACityAndShowsTheHotSellItem() {
		login();
		Activity_Main m = main(0);
		// The find page is swapped in by hand with changeFragment, and the wait covers the
		// hot-sell load.
		m.changeFragment(new Fragment_Home_Find(), false, Fragment_Home_Find.TAG);
		idle();
		waitUntil(() -> m.findViewById(R.id.hotsell_name) != null);
		assertEquals("教练专用副刹车", text(m, R.id.hotsell_name));
		assertEquals("￥199", text(m, R.id.hotsell_money));
		assertEquals("￥299", text(m, R.id.hotsell_money_original));
		assertEquals(View.GONE, m.findViewById(R.id.main_hotsell_prog).getVisibility());
		assertEquals("快点我启用陪练吧~", text(m, R.id.main_sparring_tips));

		click(m, R.id.hotsell_layout);
		Intent web = nextStarted();
		assertEquals(Activity_Web.class.getName(), opened(web));
		// The hot-sell item opens the url of the first stored hotsell row.
		assertEquals(server.store.list("hotsell").get(0).get("url").getAsString(), web.getStringExtra("url"));
		click(m, R.id.main_ordercar_layout);
		assertEquals(Activity_OrderCar.class.getName(), opened(nextStarted()));
		click(m, R.id.main_sparring_layout);
		assertEquals(Activity_Sparring.class.getName(), opened(nextStarted()));

		click(m, R.id.actionbar_city);
		IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
		Activity_Pickercity picker = start(Activity_Pickercity.class, req.intent);
		ListView cities = (ListView) picker.findViewById(R.id.list_view);
		// The first city row comes after the list's headers, so its position equals the header
		// count.
		int row = cities.getHeaderViewsCount();
		String city = ((com.jx885.coach.bean.BeanArea) cities.getItemAtPosition(row)).getValue();
		cities.performItemClick(null, row, 0);
		assertTrue(picker.isFinishing());
		// The picker's own result code and intent are fed back, and the city label then shows the
		// picked value.
		shadowOf(m).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(city, text(m, R.id.actionbar_city));
	}

	@Test
	public void theMarketingPageOpensItsEntriesOrLogin() {
		Activity_Main m = main(0);
		m.changeFragment(new Fragment_Home_Marketing(), false, Fragment_Home_Marketing.TAG);
		idle();
		// Editing the card needs a login, so with nobody logged in this button starts login for a
		// result.
		click(m, R.id.main_cards_btn_modify);
		assertEquals(Activity_Login.class.getName(), opened(shadowOf(m).getNextStartedActivityForResult().intent));

		// After login() each entry opens its screen, and every web entry uses the card URL.
		login();
		Object[][] entries = { { R.id.main_promotion_layout, Activity_Information.class },
				{ R.id.main_advisory_layout, Activity_Order_Pending.class }, { R.id.main_cards_layout, Activity_Web.class },
				{ R.id.main_cards_btn_preview, Activity_Web.class }, { R.id.main_cards_btn_modify, Activity_CoachMain.class } };
		for (Object[] e : entries) {
			click(m, (int) e[0]);
			Intent i = nextStarted();
			assertEquals(((Class<?>) e[1]).getName(), opened(i));
			if (e[1] == Activity_Web.class) assertTrue(i.getStringExtra("url").endsWith(CARD));
		}
	}

	@Test
	public void anAdPagerPagesItsImagesAndWraps() {
		Activity_Main m = main(0);
		ViewPageAd ad = new ViewPageAd(m);
		// The ad pager is set as the whole content so that it is tested alone.
		m.setContentView(ad);
		String[] urls = { "http://img.example/1.jpg", "http://img.example/2.jpg", "http://img.example/3.jpg" };
		final String[] clicked = new String[1];
		ad.setImageOnClickListener((position, url) -> clicked[0] = position + " " + url);
		ad.setData(urls);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) ad.findViewById(R.id.mViewPager);
		assertEquals(3, pager.getAdapter().getCount());
		// startScroll(1000) moves on one page per second. After idle() the pager is on page 1,
		// then 2, then it wraps back to 0 after the last page.
		ad.startScroll(1000);
		idle();
		assertEquals(1, pager.getCurrentItem());
		idleFor(1000);
		assertEquals(2, pager.getCurrentItem());
		idleFor(1000);
		assertEquals(0, pager.getCurrentItem());
		ad.stopScroll();
		// After stopScroll the page stays where it is.
		idleFor(1000);
		assertEquals(0, pager.getCurrentItem());
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			// The position is read back from the first character of the reported text, which works
			// while there are fewer than ten pages.
			int p = clicked[0].charAt(0) - '0';
			assertEquals(p + " " + urls[p], clicked[0]);
		}
	}
}
