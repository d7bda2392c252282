/*
 * Runs the marketing home screen: it inflates its layout, makes the status bar see-through, and
 * turns taps into screens, a web page or a share dialog, each only after a login check. A tap on
 * share saves the text to send in shareContent and opens DialogShare with the QQ client made in
 * onActivityCreated, so that setup must come first. Results come back through onActivityResult,
 * which passes every result to the QQ SDK first. A contact picked from the share dialog is then
 * looked up, and the saved text is sent to that contact's number by SMS.
 */
package com.jx885.coach.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.api.ApiPublic;
import com.jx885.coach.dialog.DialogShare;
import com.jx885.coach.ui.marketing.Activity_Order_Pending;
import com.jx885.coach.ui.web.Activity_Web;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.TheNewTag;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.view.BaseFragment;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class Fragment_Home_Marketing extends BaseFragment {
    public static final String TAG = Fragment_Home_Marketing.class.getSimpleName();
    private TextView tvAdvisoryCount;

    final int MSG_SUCC = 22;
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built by initView, which also wires the views, so views such as
        // tvAdvisoryCount are ready before onResume reads them.
        return initView(inflater, R.layout.fragment_home_marketing);
    }

    private Tencent mTencent;
    private BaseUiListener mTencentListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The QQ client is made here, after the view, and is handed to the share dialog by
        // share(); onActivityResult checks it for null before passing results on.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
        mTencentListener = new BaseUiListener();
    }

    @SuppressLint("NewApi")
    @Override
    public View initView(LayoutInflater inflater, int ResId) {
        // Inflating with a null parent means the root view's layout parameters from the XML are
        // not applied here.
        View v = inflater.inflate(ResId, null);

        // On KitKat and later the status bar is made translucent, so the content runs under it;
        // the status-bar image in the layout is set to the bar's height to push the real content
        // below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Translucent status bar
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ImageView statusbar = (ImageView) v
                    .findViewById(R.id.actionbar_statusbar);
            statusbar.getLayoutParams().height = Common
                    .getStatusBarHeight(getActivity());
        }
        // Both branches run on Lollipop and later: the translucent flags are cleared again and
        // replaced by full-screen layout with a transparent bar colour, while the spacer height
        // set above still keeps the content clear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION); // 布局内容全屏显示，但状态栏不会被覆盖，状态栏默认为透明色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); // 接受绘制系统窗口背景，这样状态栏才能被着色
            window.setStatusBarColor(Color.TRANSPARENT); // 设置状态栏颜色
        }

        tvAdvisoryCount = (TextView) v.findViewById(R.id.main_advisory_count);

        // Listeners
        v.findViewById(R.id.actionbar_help).setOnClickListener(this);
        // The fragment is the click listener for every view below, and onClick tells them apart by
        // view id.
        v.findViewById(R.id.main_cards_layout).setOnClickListener(this);
        v.findViewById(R.id.main_promotion_layout).setOnClickListener(this);
        v.findViewById(R.id.main_advisory_layout).setOnClickListener(this);
        v.findViewById(R.id.main_cards_btn_preview).setOnClickListener(this);
        v.findViewById(R.id.main_cards_btn_modify).setOnClickListener(this);
        v.findViewById(R.id.main_cards_btn_share).setOnClickListener(this);

        return v;
    }

    @Override
    public void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so a tag changed while another screen was open shows or hides
        // the count on return.
        tvAdvisoryCount.setVisibility(TheNewTag.getMainOrderIsShowTag(getActivity()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each action first calls ensureLoggedIn; if that opens the login screen, the tap is
        // dropped and the user must tap again after logging in.
        switch (id) {
            case R.id.main_promotion_layout:
                if (ensureLoggedIn()) {
                    Intent i = new Intent(getActivity(), Activity_Information.class);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case R.id.main_advisory_layout:
                if (ensureLoggedIn()) {
                    Intent i = new Intent(getActivity(), Activity_Order_Pending.class);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            // The card area and its preview button open the same web page, with the user id added
            // as the last query value and the action bar and share button turned on.
            case R.id.main_cards_layout:
            case R.id.main_cards_btn_preview:
                if (ensureLoggedIn()) {
                    Intent intent = new Intent(getActivity(), Activity_Web.class);
                    String url = "http://weixin.coachapp.example/App/NewApp/Peilian/Coachindex.aspx?from=singlemessage&isappinstalled=0&" + "jlpid=" + UserKeeper.getUserId(getActivity());
                    intent.putExtra("url", url);
                    intent.putExtra("isShowActionbar", true);
                    intent.putExtra("isShowShare", true);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case R.id.main_cards_btn_modify:
                if (ensureLoggedIn()) {
                    Intent intent = new Intent(getActivity(), Activity_CoachMain.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            // Sharing uses the same page address as the preview, a title made of a fixed prefix
            // and the stored name, and a photo address built by ApiPublic from the stored head
            // picture.
            case R.id.main_cards_btn_share:
                if (ensureLoggedIn()) {
                    int coachId = UserKeeper.getUserId(getActivity());
                    String userHeadurl = UserKeeper.get(getActivity(), "headpic", "");
                    String coachName = UserKeeper.get(getActivity(), "name", "");
                    String url = "http://weixin.coachapp.example/App/NewApp/Peilian/Coachindex.aspx?from=singlemessage&isappinstalled=0&" + "jlpid=" + coachId;
                    String photo = ApiPublic.getUrlPhotoHead(userHeadurl);
                    share("学车靠谱教练-" + coachName, url, photo);
                }
                break;

            // The help button has a listener but no action.
            case R.id.actionbar_help:
                break;
        }
    }

    /**
     * Any user id above zero counts as logged in. For zero or less, the stored user info is reset
     * with null and the login screen opens for a result under REQ_LOGIN, and the method returns
     * false.
     */
    private boolean ensureLoggedIn() {
        int userId = UserKeeper.getUserId(getActivity());
        if (userId > 0) {
            return true;
        } else {
            UserKeeper.keepUserInfo(getActivity(), null);
            Intent i = new Intent(getActivity(), Activity_Login.class);
            startActivityForResult(i, REQ_LOGIN);
            getActivity().overridePendingTransition(R.anim.push_up_in, android.R.anim.fade_out);
            return false;
        }
    }

    /**
     * REQ_LOGIN is only the request code for the login screen; the switch in onActivityResult has
     * no case for it.
     */
    private final int REQ_LOGIN = 11;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the QQ SDK before any check on resultCode, so QQ share callbacks
        // reach mTencentListener even for cancelled results.
        if (mTencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mTencentListener);
        }

        // Only successful results that carry data are handled, and super.onActivityResult is
        // called only on this path.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // The contact picker is started from the share dialog with this request code.
                case DialogShare.REQ_CHOOST_CONTACTS:
                    // Picked contact: send the share text by SMS
                    Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    // The picked contact's own row is read first, for the name, the phone flag and
                    // the id used to find its numbers.
                    Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                    // Read data from cursor
                    try {
                        if (cursor.moveToFirst()) {
                            String display_name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            String contactNumber = "";
                            String contactHasPhoneNo = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                            // The provider stores the phone flag as "1" or "0"; "1" becomes true
                            // and any other value false.
                            contactHasPhoneNo = contactHasPhoneNo.equalsIgnoreCase("1") ? "true" : "false";
                            boolean havePhoneNum = Boolean.parseBoolean(contactHasPhoneNo);
                            if (havePhoneNum) {
                                Cursor numCur = getActivity().getContentResolver().query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                                // When a contact has more than one number, each pass overwrites
                                // the last, so only the final row's number is kept.
                                while (numCur.moveToNext()) {
                                    contactNumber = numCur.getString(numCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                }
                                numCur.close();
                            }
                            // Runs of spaces and every dash are removed, so "555 123-4567" becomes
                            // "5551234567"; a contact with no phone keeps the empty string.
                            contactNumber = contactNumber.replaceAll(" +", "").replace("-", "");
                            // The SMS text is whatever shareContent held from the last share()
                            // call.
                            DialogShare.sendSms(getActivity(), display_name, Common.doNullStr(contactNumber), shareContent);
                        }
                    } catch (Exception e) {
                        // Errors while reading a row, such as a missing column, are printed and
                        // skipped; the finally block still closes the cursor.
                        e.printStackTrace();
                    } finally {
                        cursor.close();
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * shareContent starts empty and is set only by share(), so it links a share tap to the contact
     * that is picked later.
     */
    private String shareContent = "";

    private void share(String content, String utilUrl, String imageUrl) {
        // The title and the link are joined with no space between them.
        shareContent = content + utilUrl;
        // The dialog's chosen share type is not used by this listener.
        DialogShare share = new DialogShare(getActivity(), new DialogShare.OnTypeListener() {
            @Override
            public void result(int type) {
            }
        });
        share.setData(content, utilUrl, imageUrl);
        // The dialog gets the QQ client and listener so that QQ shares report to mTencentListener,
        // which also gets the results passed on in onActivityResult.
        share.setTencent(mTencent, mTencentListener);
        share.show();
    }

    /**
     * Receives the QQ SDK callbacks for complete, error and cancel; each one takes no action.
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
