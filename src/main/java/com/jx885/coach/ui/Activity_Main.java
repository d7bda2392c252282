/*
 * Hosts the app's three bottom tabs, swapping Fragment_Home_Information, Fragment_Home_Discovery
 * and Fragment_Home_User into R.id.tabcontent through changeFragment. A tab is picked either by
 * the user checking a RadioButton or by jumpToFragment. jumpToFragment reads the "showType" extra
 * in onCreate and onNewIntent and may also open a follow-up screen. The isNeedCheckJump flag lets
 * jumpToFragment check a tab without the group listener replacing the fragment a second time. Back
 * presses pop the fragment back stack when no tab page is visible, and otherwise need a second
 * press within two seconds to close.
 */
package com.jx885.coach.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.jx885.coach.R;
import com.jx885.coach.dialog.DialogShare;
import com.jx885.coach.ui.marketing.Activity_Order_Pending;
import com.jx885.coach.ui.sparring.Activity_Sparring_OrderUser;
import com.jx885.coach.ui.user.Activity_Students;
import com.jx885.coach.util.TheNewTag;
import com.jx885.coach.view.BaseActivity;

public class Activity_Main extends BaseActivity {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance, so an
	 * older instance being destroyed does not null a newer one. Activity_Setting reads it to
	 * finish the main screen after a failed re-login.
	 */
	public static Activity_Main	mContext;

	/**
	 * Values of the "showType" int extra handled by jumpToFragment. Values 1 to 3 only pick a tab;
	 * 11 to 13 pick a tab and then start another activity on top of it.
	 */
	public final static int		JUMP_TO_MARKETING	= 1;
	public final static int		JUMP_TO_FIND			= 2;
	public final static int		JUMP_TO_USER			= 3;
	public final static int		JUMP_TO_MARKETING_STUDENT	= 11;
	public final static int    JUMP_TO_ORDERCAR_STUDENT = 12;
	public final static int    JUMP_TO_SPARRING_STUDENT = 13;

	public RadioButton      rbOrder;
	public RadioButton      rbFind;
	public RadioButton      rbUser;
	/**
	 * Badge icons over the tabs; of these, only imgTab3New is toggled here, by showUnreadTag.
	 */
	public ImageView        imgTab1New;
	public ImageView        imgTab2New;
	public ImageView        imgTab3New;

	/**
	 * True for the two seconds after a first back press; a second press while it is set closes the
	 * activity.
	 */
	private boolean      isQuit            = false;
	/**
	 * When false, the group listener swallows the next tab check event and sets the flag back to
	 * true.
	 */
	private boolean      isNeedCheckJump   = true;
	/**
	 * Its handleMessage only delegates to super; doubleBackLogout uses it to post the delayed
	 * reset of isQuit on the main thread.
	 */
	public  Handler      handler           = new Handler() {
		                                      @Override
		                                      public void handleMessage(
				                                      Message msg) {
			                                      super.handleMessage(msg);
		                                      }
	                                      };

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		mContext = this;

		// 注册个推
		PushManager.getInstance().initialize(this.getApplicationContext());

		// jumpToFragment needs the RadioButtons that initView looks up, so they must be assigned
		// before this point.
		Intent intent = super.getIntent();
		// With no extras the bundle is null, and jumpToFragment falls back to the information tab.
		Bundle b = intent.getExtras();
		jumpToFragment(b);
	}

	@Override
	public void initView() {
		rbOrder = (RadioButton) this.findViewById(R.id.main_tab_order);
		rbFind = (RadioButton) this.findViewById(R.id.main_tab_find);
		rbUser = (RadioButton) this.findViewById(R.id.main_tab_user);
		imgTab1New = (ImageView) this.findViewById(R.id.main_tab1_new);
		imgTab2New = (ImageView) this.findViewById(R.id.main_tab2_new);
		imgTab3New = (ImageView) this.findViewById(R.id.main_tab3_new);

		RadioGroup tabGroup = (RadioGroup) this.findViewById(R.id.main_tab_group);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Skips one event after jumpToFragment cleared the flag, because jumpToFragment
				// replaces the fragment itself.
				if (!isNeedCheckJump) {
					isNeedCheckJump = true;
					return;
				}
				// A new fragment is built for each check, but changeFragment may swap it for one
				// already registered under the same tag.
				if (checkedId == R.id.main_tab_find) {
					changeFragment(new Fragment_Home_Discovery(), false, Fragment_Home_Discovery.TAG);
				} else if (checkedId == R.id.main_tab_order) {
					changeFragment(new Fragment_Home_Information(), false, Fragment_Home_Information.TAG);
				} else if (checkedId == R.id.main_tab_user){
					changeFragment(new Fragment_Home_User(), false, Fragment_Home_User.TAG);
				}
			}
		});
	}

	@Override
	public void initData() {

	}

	public void showUnreadTag() {
		// Reevaluated on every onResume, so the badge follows TheNewTag's state each time the
		// screen comes back.
		imgTab3New.setVisibility(TheNewTag.getMainOrderIsShowTag(mContext) ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showUnreadTag();
	}

	@Override
	protected void onDestroy() {
		if (mContext == this) mContext = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

	}

	// 当 singleTop, SingleTasking 时,跳转过来将调用onNewIntent
	@Override
	protected void onNewIntent(Intent intent) {
		// Routes on the new intent's extras. For example, a launch with showType 13 while this
		// activity is on top switches to the discovery tab and opens Activity_Sparring_OrderUser.
		Bundle b = intent.getExtras();
		jumpToFragment(b);
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// DialogShare picks the contact for this activity; the marketing page that opened it sends the SMS
		Fragment f = getSupportFragmentManager().findFragmentByTag(Fragment_Home_Marketing.TAG);
		if (requestCode == DialogShare.REQ_CHOOST_CONTACTS && f != null) f.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 响应back按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first KEYCODE_BACK event of a press is consumed here; auto-repeat events from
		// holding the key, and all other keys, get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onKeyBackBtn();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 响应back按钮
	public void onKeyBackBtn() {
		Fragment fDiscovery = getSupportFragmentManager().findFragmentByTag(Fragment_Home_Discovery.TAG);
		Fragment fInformation = getSupportFragmentManager().findFragmentByTag(Fragment_Home_Information.TAG);
		Fragment fUser = getSupportFragmentManager().findFragmentByTag(Fragment_Home_User.TAG);
		// Pops only when the stack holds more than one entry and none of the three tab fragments
		// is visible. When a tab page is showing, the press counts toward the double-back exit
		// instead, even though each tab switch also added a stack entry.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1 && (fDiscovery == null || !fDiscovery.isVisible()) && (fInformation == null || !fInformation.isVisible()) && (fUser == null || !fUser.isVisible())) {
			getSupportFragmentManager().popBackStack();
		} else {
			doubleBackLogout();
		}
	}

	/**
	 * 双击退出应用
	 */
	private void doubleBackLogout() {
		// Example: a press at 0 s shows the toast and sets isQuit. A press at 1.5 s finishes with
		// a fade, while a press at 2.5 s finds isQuit reset and shows the toast again.
		if (isQuit) {
			this.finish();
			this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else {
			Toast.makeText(mContext, "再点一次退出", Toast.LENGTH_SHORT).show();
			isQuit = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isQuit = false;
				}
			}, 2000);
		}
	}

	private void jumpToFragment(Bundle b) {
		// Cleared first so that a tab change raised by the setChecked calls below does not also
		// replace the fragment through the listener.
		isNeedCheckJump = false;
		if(b != null){
			// getInt returns 0 when "showType" is missing. That matches no branch, so a non-null
			// bundle without it leaves the current fragment as it is.
			int jump = b.getInt("showType");
			if (jump == JUMP_TO_MARKETING) {
				rbOrder.setChecked(true);
				changeFragment(new Fragment_Home_Information(), false, Fragment_Home_Information.TAG);
			} else if (jump == JUMP_TO_FIND) {
				rbFind.setChecked(true);
				changeFragment(new Fragment_Home_Discovery(), false, Fragment_Home_Discovery.TAG);
			} else if (jump == JUMP_TO_USER) {
				rbUser.setChecked(true);
				changeFragment(new Fragment_Home_User(), false, Fragment_Home_User.TAG);
			} else if (jump == JUMP_TO_MARKETING_STUDENT) {
				rbOrder.setChecked(true);
				changeFragment(new Fragment_Home_Information(), false, Fragment_Home_Information.TAG);
				// Example: showType 11 lands on the information tab and opens
				// Activity_Order_Pending above it.
				Intent i = new Intent(mContext, Activity_Order_Pending.class);
				startActivity(i);
			} else if (jump == JUMP_TO_ORDERCAR_STUDENT) {
				rbFind.setChecked(true);
				changeFragment(new Fragment_Home_Discovery(), false, Fragment_Home_Discovery.TAG);
				Intent i = new Intent(mContext, Activity_Students.class);
				// Passes Activity_Students its own showType extra so it opens on its pending view.
				i.putExtra("showType", Activity_Students.JUMP_TO_PENDING);
				startActivity(i);
			}else if (jump == JUMP_TO_SPARRING_STUDENT) {
				rbFind.setChecked(true);
				changeFragment(new Fragment_Home_Discovery(), false, Fragment_Home_Discovery.TAG);
				Intent i = new Intent(mContext, Activity_Sparring_OrderUser.class);
				startActivity(i);
			}
		}else{
			rbOrder.setChecked(true);
			changeFragment(new Fragment_Home_Information(), false, Fragment_Home_Information.TAG);
		}
		// Restored here because setChecked raises no event when the target button is already
		// checked. Without this the listener would never reset the flag and would ignore the
		// user's next tab tap.
		isNeedCheckJump = true;
	}

	/**
	 * 切换Fragment
	 */
	public void changeFragment(Fragment f, boolean isAnim, String fragmentTag) {
		if (isFinishing()) return;
		// A freshly constructed fragment is not yet added and so is not visible; for the calls in
		// this class the transaction therefore runs.
		if (f == null || !f.isVisible()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (isAnim) {
				ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
			}
			// A fragment without arguments is swapped for one already registered under the same
			// tag, so returning to a tab reuses that instance; a fragment built with arguments
			// replaces it.
			if (f.getArguments() == null) {
				Fragment tagF = getSupportFragmentManager().findFragmentByTag(fragmentTag);
				if (tagF != null) {
					f = tagF;
				}
			}
			ft.replace(R.id.tabcontent, f, fragmentTag);
			// Each switch pushes an entry named by the tag, which is why onKeyBackBtn checks tab
			// visibility and not just the stack count.
			ft.addToBackStack(fragmentTag);
			// Allowing state loss lets the switch run after state was saved, for example from
			// onNewIntent, without throwing. The cost is that the change may be lost on restore.
			ft.commitAllowingStateLoss();
		}
	}

}
