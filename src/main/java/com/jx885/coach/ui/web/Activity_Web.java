/*
 * Shows a web page inside a Fragment_Web, under an action bar with a title button, a progress
 * wheel and a share button. Intent extras are read on create and on each new intent, and each read
 * replaces the fragment with a new one for the stored URL. The fragment reports the page title,
 * page start and page finish back through WebInterface, which sets the title text and whether
 * sharing is offered. Sharing picks a title, text, link and image from the current page URL,
 * sometimes after fetching an article title, then opens a DialogShare wired to the QQ SDK. A
 * contact picked from that dialog comes back through onActivityResult, which sends the last share
 * text by SMS.
 */
package com.jx885.coach.ui.web;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.jx885.coach.R;
import com.jx885.coach.api.ApiPublic;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.dialog.DialogShare;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.ProgressWheel;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * @ClassName: Activity_Web
 * @Description: 网页
 * 
 */
public class Activity_Web extends BaseActivity implements WebInterface{
	
	private View mActionbar;
	
	private Button btnTitle,btnShare;

	private ProgressWheel mWebProgress;
	
	private Fragment_Web fWeb;
	
	/**
	 * mUrl keeps its last value when a new intent has no extras; newsTitle and newsImgUrl become
	 * null when the extras lack those keys.
	 */
	private String mUrl = "" , newsTitle = "" , newsImgUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_web);
		
		super.onCreate(savedInstanceState);
		
		handlerBundle(getIntent().getExtras());
		
		// The client and listener are created once per activity, handed to every share dialog, and
		// passed to onActivityResultData so QQ results reach the listener.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		mTencentListener = new BaseUiListener();

		setTransStatubar();
		
	}
	
	@Override
	public void initView() {
		mActionbar = findViewById(R.id.actionbar);
		btnTitle = (Button)findViewById(R.id.actionbar_title);	
		btnShare = (Button)findViewById(R.id.actionbar_share);
		mWebProgress = (ProgressWheel)findViewById(R.id.actionbar_progress);
		
		btnShare.setOnClickListener(this);
	}

	@Override
	public void initData() {
		btnTitle.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnTitle){
			// onKeyBack lets the fragment handle the back action first; only when it returns false
			// does the activity close with the slide-out animation.
			if (!fWeb.onKeyBack()) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		}
		else if (v == btnShare){
			btnClickShare();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Re-reads the extras and rebuilds the fragment, so a reused activity loads the new URL.
		handlerBundle(intent.getExtras());
		super.onNewIntent(intent);
	}
	
	/**
	 * Bound to the thread that creates the activity, so sharing always runs there, whichever
	 * thread sends the message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_Getessayinfo_SUCC:
				String newUrl = fWeb.webUrl;
				// Removes every "&appflag=1" and appends this user's id unless a jlid is already
				// present; e.g. ...Newid=5&appflag=1 with user 7 becomes ...Newid=5&jlid=7.
				if (fWeb.webUrl.indexOf("&appflag=1") != -1) {
					newUrl = fWeb.webUrl.replace("&appflag=1", "");
				}
				String jlid = "&jlid="+UserKeeper.getUserId(Activity_Web.this);
				if (newUrl.indexOf("&jlid=") == -1) {
					newUrl += jlid;
				}
				share(getString(R.string.app_name), newsTitle, newUrl , newsImgUrl);
				break;
			}
		};
	};
	/**
	 * Message code meaning the article info is ready; it must be a compile-time constant to serve
	 * as the case label above.
	 */
	private final int MSG_Getessayinfo_SUCC = 12;
	
	public void btnClickShare(){
		Log.i("info", fWeb.webUrl);
		// Does nothing while the share button is hidden, so sharing is offered only where result
		// and setProgress have made the button visible.
		if (btnShare.getVisibility() == View.VISIBLE){
			if (fWeb.webUrl.startsWith("http://weixin.coachapp.example/App/NewApp/News/Newinfo.aspx?Newid=")) {
				// A title passed in the extras skips the network fetch.
				if (!TextUtils.isEmpty(newsTitle)) {
					handler.sendEmptyMessage(MSG_Getessayinfo_SUCC);
				}
				else {
					// The article id is the text after the prefix up to the first '&'; e.g.
					// Newid=42&appflag=1 gives 42.
					final String Newid = fWeb.webUrl.replace("http://weixin.coachapp.example/App/NewApp/News/Newinfo.aspx?Newid=", "").split("&")[0];
					new Api_Common(Activity_Web.this).Getessayinfo(false, Newid,
						new ApiRequest() {
							@Override
							public void onResult(BeanRequest bean) {
								new Api_Common(Activity_Web.this).PostNewitem(Newid, null);
								JSONObject jsonObject;
								// Any failure to read "Title" from the response falls back to the
								// WebView's title, so the message is sent on both paths and the
								// dialog always opens.
								try {
									jsonObject = new JSONObject(bean.getData().toString());
									newsTitle = jsonObject.getString("Title");
									handler.sendEmptyMessage(MSG_Getessayinfo_SUCC);
								} catch (Exception e) {
									e.printStackTrace();
									newsTitle = fWeb.webTitle;
									handler.sendEmptyMessage(MSG_Getessayinfo_SUCC);
								}
							}
						});
				}
				
			}
			else if (fWeb.webUrl.startsWith("http://weixin.coachapp.example/App/NewApp/Peilian/Coachindex.aspx")
					|| fWeb.webUrl.startsWith("http://weixin.coachapp.example/App/NewApp/app_coach_index.aspx")
					|| fWeb.webUrl.startsWith("http://weixin.coachapp.example/App/NewApp/coachindex.aspx")) {
				// Coach card pages share a fixed card link built from this user's id rather than
				// the current URL, with the user's head photo as the image.
				int id = UserKeeper.getUserId(Activity_Web.this);
				String userHeadurl = UserKeeper.get(Activity_Web.this, "headpic", "");
				share(fWeb.webTitle, "这是我的微名片，学车请找我", 
					"http://weixin.coachapp.example/App/NewApp/Peilian/Coachindex.aspx?from=singlemessage&isappinstalled=0&jlpid="+id, 
					ApiPublic.getUrlPhotoHead(userHeadurl));
			}
			else if (fWeb.webUrl.indexOf("koudaitong.com/") > -1) {
				// Store pages share the page's own title and URL under the store name, with no
				// image.
				if (fWeb.webUrl.indexOf("goods/") > -1) {
					share("驾培创业教练旗舰店", fWeb.webTitle, fWeb.webUrl , null);
				}
				else {
					share("驾培创业教练旗舰店", fWeb.webTitle, fWeb.webUrl , null);
				}
			}
			else {
				// Any other page shares its own title and URL under the app name, with no image.
				share(getString(R.string.app_name), fWeb.webTitle, fWeb.webUrl , null);
			}
		}
	}
	
	/**
	 * mActionbar and btnShare must already be bound by initView. A missing bundle is replaced by
	 * an empty one, so both flags read false, which hides the action bar and turns sharing off.
	 * The share button starts invisible until setProgress or result shows it.
	 */
	private void handlerBundle(Bundle mBundle){
		if (mBundle != null){
			mUrl = mBundle.getString("url");
		}
		else {
			mBundle = new Bundle();
		}
		boolean isShowActionbar = mBundle.getBoolean("isShowActionbar");
		mActionbar.setVisibility(isShowActionbar ? View.VISIBLE : View.GONE);
		findViewById(R.id.actionbar_line).setVisibility(isShowActionbar ? View.VISIBLE : View.GONE);
		isShowShare = mBundle.getBoolean("isShowShare");
		btnShare.setVisibility(View.INVISIBLE);
		
		newsTitle = mBundle.getString("newsTitle");
		newsImgUrl = mBundle.getString("newsImgUrl");
		
		Bundle b = new Bundle();
		b.putString("url", mUrl);
		fWeb = new Fragment_Web();
		fWeb.setArguments(b);
		// commitAllowingStateLoss lets the swap go through even if the activity's state has
		// already been saved; the fragment is added under WebBaseFragment.TAG.
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.webContent, fWeb, WebBaseFragment.TAG).commitAllowingStateLoss();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Set from the "isShowShare" extra; every place that can show the share button checks it.
	 */
	private boolean isShowShare;
	@Override
	public void setTitle(String title) {
		btnTitle.setText(title);
	}

	@Override
	public void setProgress(boolean isShow) {
		// While a page loads the button is hidden; when loading ends, its visibility follows
		// isShowShare alone.
		if (isShow){
			mWebProgress.setVisibility(View.VISIBLE);
			btnShare.setVisibility(View.INVISIBLE);
		}
		else {
			mWebProgress.setVisibility(View.GONE);
			btnShare.setVisibility(isShowShare ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	@Override
	public void result(String url) {
		// Called at each page start: only coach card and article pages may show the share button,
		// and only when isShowShare is set.
		if (url.startsWith("http://weixin.coachapp.example/App/NewApp/Peilian/Coachindex.aspx")
				|| url.startsWith("http://weixin.coachapp.example/App/NewApp/app_coach_index.aspx")
				|| url.startsWith("http://weixin.coachapp.example/App/NewApp/coachindex.aspx")
				|| url.startsWith("http://weixin.coachapp.example/App/NewApp/News/Newinfo.aspx")) {
			btnShare.setVisibility(isShowShare ? View.VISIBLE : View.INVISIBLE);
		}
		else {
			btnShare.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onActivityReenter(int resultCode, Intent data) {
		super.onActivityReenter(resultCode, data);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded before anything else, so a QQ share result reaches mTencentListener whatever
        // the request code.
        if (mTencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mTencentListener);
        }
        if (resultCode == RESULT_OK && data != null) {
          // contact picked for sending the share text by SMS
          if (requestCode == DialogShare.REQ_CHOOST_CONTACTS) {
            Uri contactData = data.getData();
            if (contactData == null)
              return;
            Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
            try {
              // Only the first row of the picked contact is read.
              if (cursor.moveToFirst()){
                String name = cursor.getString(
                		cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String number = "";
                String hasNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // HAS_PHONE_NUMBER is "1" when the contact has a number; any other value skips the
                // phone query and leaves number empty.
                if (hasNumber.equalsIgnoreCase("1")){
                    hasNumber = "true";
                }
                else hasNumber = "false";
                if (Boolean.parseBoolean(hasNumber))
                {
                    Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
                    // When the contact has several numbers, the loop keeps the last one.
                    while (phones.moveToNext())
                    {
                        number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    phones.close();
                }
                // Spaces and hyphens are stripped before sending, e.g. "138 0013-8000" becomes
                // "13800138000"; the text sent is shareContent from the most recent share call.
                DialogShare.sendSms(this, name, Common.doNullStr(number.replaceAll(" +","").replace("-","")), shareContent);
              }
            } catch (Exception e) {
              e.printStackTrace();
            } finally {
              // The contact cursor is closed even when reading it fails.
              cursor.close();
            }
          }
          super.onActivityResult(requestCode, resultCode, data);
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, by the same path as the title button; returning
        // true stops the default finish, and repeated events fall through to the default handling.
        if((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount()==0) {
        	onClick(btnTitle);
        	return true;
        } 
        else {
            return super.onKeyDown(keyCode, event);
        }
	}
	
	private String shareContent = "";
	private void share(String title, String content, String shareUrl , String imageUrl) {
		// Text and link are joined with no separator and kept for the SMS sent after a contact
		// pick.
		shareContent = content + shareUrl;
		// The share type chosen in the dialog is ignored.
		DialogShare share = new DialogShare(Activity_Web.this, new DialogShare.OnTypeListener() {
			@Override
			public void result(int type) {
				
			}
		});
		share.setData(title, content, shareUrl , imageUrl);
		share.setTencent(mTencent, mTencentListener);
		share.show();
	}
	
    private Tencent mTencent;
    private BaseUiListener mTencentListener;
    /**
     * Receives QQ share results and ignores completion, errors and cancellation alike.
     */
    private class BaseUiListener implements IUiListener {
    	
        @Override
        public void onComplete(Object response) {
        	
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {

        }
    }
    
}
