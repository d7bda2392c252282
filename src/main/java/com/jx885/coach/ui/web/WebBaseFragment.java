/*
 * Hosts a WebView that loads a page, shows a retry button when offline or when a load fails, and
 * gives page scripts a bridge named Jx885WebApi. Clicked links pass through
 * shouldOverrideUrlLoading to loadInPage. loadInPage keeps same-host pages in the WebView and
 * sends other http pages to the browser, while tel: links open the dialer. Bridge calls that
 * navigate or reload post messages to the handler, and replies reach the page through a
 * javascript: call to Jx885WebJson. Subclasses supply the title and page start and finish hooks,
 * and Umeng analytics times each visit under the current page title.
 */
package com.jx885.coach.ui.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.jx885.coach.R;
import com.jx885.coach.ui.Activity_Location_Show;
import com.jx885.coach.util.Common;
import com.jx885.coach.view.BaseFragment;
import com.welrotro.share.wx.WeixinShareManager;
import com.welrotro.widget.album.Activity_Photo_Browse;
import com.welrotro.widget.album.Activity_Photo_Preview;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgentJSInterface;

import java.util.ArrayList;

public abstract class WebBaseFragment extends BaseFragment {
    /**
     * Created on the handler's thread by ProgDialogShow and dismissed by ProgDialogDismiss; it
     * stays null until the page first asks for a dialog.
     */
    private ProgressDialog mProgDialog;
    public static final String TAG = WebBaseFragment.class
            .getSimpleName();
    /**
     * mWebView and btnNetErr must be assigned before initData or loadUrl runs, since both use them
     * without null checks.
     */
    public WebView mWebView;
    public Button btnNetErr;

    /**
     * Stores the URL and its host before the network check, so homeHost is set even when offline;
     * if the check fails nothing loads and only the retry button shows.
     */
    public void loadUrl(String mUrl) {
        this.webUrl = mUrl;
        homeHost = Uri.parse(mUrl).getHost();
        if (Common.CheckNetwork(getActivity())) {
            mWebView.loadUrl(mUrl);
        } else {
            btnNetErr.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Last title seen from the page, or a network-check message after a load error; onPause and
     * onResume report it to Umeng as the page name.
     */
    public String webTitle = "";
    /**
     * Starts as the URL given to loadUrl and is replaced by each finished page's URL, so after
     * redirects it holds where loading ended.
     */
    public String webUrl = "";
    /** The host of the page the screen was opened with; only its pages get the page bridge. */
    private String homeHost;
    private int GoBackFlag = 1;
    /**
     * Set by the GOBACK_FORWARD message: true when the page asked for a refresh with the move,
     * false otherwise.
     */
    private boolean isBackRefresh = false;

    /**
     * Subclass hooks: setTitle gets the title after a page finishes, only when it is non-null;
     * setPageStarted gets each starting URL; setPageFinished runs both on finish and on load
     * errors.
     */
    public abstract void setTitle(String mTitle);

    public abstract void setPageStarted(String mUrl);

    public abstract void setPageFinished();

    @Override
    public void initData() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.requestFocus();
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        // Page scripts reach WDScriptInterface as window.Jx885WebApi, which is why JavaScript is
        // enabled above.
        mWebView.addJavascriptInterface(new WDScriptInterface(), "Jx885WebApi");
        // The fragment itself handles clicks on the retry button.
        btnNetErr.setOnClickListener(this);
    }

    public WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("info", "onPageStarted--->" + url);
            super.onPageStarted(view, url, favicon);
            // Undoes what onReceivedError did, so a retry that starts loading hides the error
            // button again.
            mWebView.setVisibility(View.VISIBLE);
            btnNetErr.setVisibility(View.INVISIBLE);
            setPageStarted(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i("info", "onPageFinished--->" + url);
            webUrl = url;
            super.onPageFinished(view, url);
            setPageFinished();
            if (mWebView.getTitle() != null) {
                webTitle = mWebView.getTitle();
                setTitle(webTitle);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Both branches return true, so the WebView never follows a link on its own: tel:
            // links open the dialer with the number filled in, and every other URL goes through
            // loadInPage's host check.
            if (url.startsWith("tel:")) {
                Intent in_sys_call = new Intent(
                        Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(in_sys_call);
            } else
                loadInPage(url);

            return true;
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Any certificate error cancels the request, so a page with a bad certificate does not
            // load.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view,
                                    int errorCode, String description, String failingUrl) {
            // Swaps the WebView for the retry button and calls setPageFinished so the subclass can
            // end its loading state.
            webTitle = "请检查您的网络";
            mWebView.setVisibility(View.INVISIBLE);
            btnNetErr.setVisibility(View.VISIBLE);
            setPageFinished();
        }


    };

    public WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            webTitle = title;
            // Sets the hosting activity's title directly, separately from the setTitle hook.
            getActivity().setTitle(title);
        }

    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hooks Umeng's JavaScript analytics to mWebView, which must exist by this point.
        new MobclickAgentJSInterface(getActivity(), mWebView,
                new WebChromeClient());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Timing is keyed by webTitle as it stands at each call, so a title change between resume
        // and pause reports start and end under different names.
        MobclickAgent.onPageEnd(webTitle);
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(webTitle);
        MobclickAgent.onResume(getActivity());
    }

    /**
     * Called by page scripts; navigation and dialogs go through the handler or a posted Runnable,
     * while the photo, location, share and finish calls act on the activity directly.
     */
    public class WDScriptInterface {
        @JavascriptInterface
        public void BrowsePhoto(String imageUrls, int defPosition) {
            if (TextUtils.isEmpty(imageUrls))
                return;
            // URLs are joined by '|': 'a.jpg|b.jpg|c.jpg' with defPosition 5 opens the browser at
            // position 0, since 5 is past the last index 2, while a single URL opens the one-image
            // preview.
            String[] urls = imageUrls.split("\\|");

            if (urls.length == 1) {
                Intent i = new Intent(getActivity(),
                        Activity_Photo_Preview.class);
                i.putExtra("showType", -1);
                i.putExtra("imgUrl", urls[0]);
                getActivity().startActivity(i);
                getActivity().overridePendingTransition(
                        R.anim.slide_right_in,
                        R.anim.slide_left_out);
            } else {
                ArrayList<String> urlData = new ArrayList<String>();
                for (String img : urls) {
                    Log.i("info", img);
                    urlData.add(img);
                }
                Intent i = new Intent(getActivity(),
                        Activity_Photo_Browse.class);
                i.putExtra("showType", -1);
                i.putExtra("imageUrls", urlData);
                i.putExtra("imagePosition",
                        (defPosition >= urlData.size()) ? 0 : defPosition);
                getActivity().startActivity(i);
                getActivity().overridePendingTransition(
                        R.anim.slide_right_in,
                        R.anim.slide_left_out);
            }
        }

        @JavascriptInterface
        public void BDLocationShow(double lat, double lng, String address) {
            // Both coordinates must be above zero; a zero or negative latitude or longitude is
            // ignored.
            if (lat <= 0. || lng <= 0.)
                return;
            Intent i = new Intent(getActivity(),
                    Activity_Location_Show.class);
            i.putExtra("lat", lat);
            i.putExtra("lng", lng);
            i.putExtra("address", address);
            getActivity().startActivity(i);
            getActivity().overridePendingTransition(
                    R.anim.slide_right_in,
                    R.anim.slide_left_out);
        }

        @JavascriptInterface
        public void ShareWXRriendsUrl(String title, String content, String content_url,
                                      String logoImg) {
            // Nothing is shared when content_url is empty; title, content and logoImg pass through
            // as given.
            if (!TextUtils.isEmpty(content_url)) {
                WeixinShareManager wsm = WeixinShareManager
                        .getInstance(getActivity());
                wsm.shareByWeixin(wsm.new ShareContentWebpage(title, content,
                        content_url, R.drawable.ic_share_weixin, logoImg), 1);
            }

        }

        @JavascriptInterface
        public void ProgDialogShow(final String messgae, final boolean isCancel) {
            // The dialog is built on the handler's thread; isCancel decides whether the back key
            // can dismiss it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mProgDialog = ProgressDialog.show(getActivity(), "", messgae,
                            true, isCancel);
                }
            });
        }

        @JavascriptInterface
        public void ProgDialogDismiss() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Does nothing if no dialog was shown or it is already gone.
                    if (mProgDialog != null && mProgDialog.isShowing())
                        mProgDialog.dismiss();
                }
            });
        }

        @JavascriptInterface
        public void WebViewRefresh(int delay) {
            // delay is the wait in milliseconds before the reload.
            handler.sendEmptyMessageDelayed(MSG_WEBVIEW_RELOAD, delay);
        }

        @JavascriptInterface
        public void WebViewGoBack() {
            handler.sendEmptyMessage(MSG_WEBVIEW_GOBACK);

        }

        @JavascriptInterface
        public void WebViewGoBackForward(int steps) {
            // steps goes in arg1, negative to go back and positive to go forward; an arg2 of 1
            // means no refresh.
            handler.sendMessage(handler.obtainMessage(MSG_WEBVIEW_GOBACK_FORWARD, steps,
                    1));
        }

        @JavascriptInterface
        public void WebViewGoBackForward(int steps, boolean isRefresh) {
            // arg2 is 0 for a refresh and 1 otherwise, matching the check in handleMessage.
            handler.sendMessage(handler.obtainMessage(MSG_WEBVIEW_GOBACK_FORWARD, steps,
                    isRefresh ? 0 : 1));
        }

        @JavascriptInterface
        public void WebViewGoForward() {
            handler.sendEmptyMessage(MSG_WEBVIEW_GOFORWARD);
        }

        @JavascriptInterface
        public void WebViewGoBackFlag(int flag) {
            GoBackFlag = flag;
            // Echoes the flag back to the page through Jx885WebJson, using the string WebApi
            // builds.
            javascript_Jx885WebJson(WebApi.WebViewGoBackFlag(flag));
        }

        @JavascriptInterface
        public void WebViewFinish() {
            // Closes the hosting activity from the calling thread, not through the handler, with
            // the reverse slide.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.slide_left_in,
                    R.anim.slide_right_out);
        }

        @JavascriptInterface
        public void WebViewLoadUrl(String mUrl, String homeParams) {
            // A non-empty homeParams is appended after '?': ('list.html', 'id=3') loads
            // 'list.html?id=3'.
            if (TextUtils.isEmpty(homeParams)) {
                handler.sendMessage(handler.obtainMessage(
                        MSG_WEBVIEW_LOADURL, mUrl));
            } else {
                handler.sendMessage(handler.obtainMessage(MSG_WEBVIEW_LOADURL, mUrl + "?"
                        + homeParams));
            }
        }

    }

    /**
     * Message codes for the handler; only their distinctness matters.
     */
    private final int MSG_WEBVIEW_LOADURL = 12;
    private final int MSG_WEBVIEW_GOBACK = 13;
    private final int MSG_WEBVIEW_GOBACK_FORWARD = 14;
    private final int MSG_WEBVIEW_GOFORWARD = 15;
    private final int MSG_WEBVIEW_RELOAD = 16;

    // JavaScript interface calls arrive off the UI thread; WebView work is done here
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WEBVIEW_GOBACK:
                    mWebView.goBack();
                    break;
                case MSG_WEBVIEW_GOBACK_FORWARD:
                    // Out of range, nothing moves: with two entries behind, steps -3 fails this
                    // check and the page gets the no-page text followed by -3.
                    if (mWebView.canGoBackOrForward(msg.arg1)) {
                        mWebView.goBackOrForward(msg.arg1);
                        if (msg.arg2 == 0) {
                            isBackRefresh = true;
                        } else {
                            isBackRefresh = false;
                        }
                    } else {
                        javascript_Jx885WebJson(WebApi
                                .WebViewGoBackForward("没有页面" + msg.arg1));
                    }
                    break;
                case MSG_WEBVIEW_GOFORWARD:
                    if (mWebView.canGoForward()) {
                        mWebView.goForward();
                    } else {
                        javascript_Jx885WebJson(WebApi.WebViewGoForward("没有页面"));
                    }
                    break;
                case MSG_WEBVIEW_LOADURL:
                    // Uses the same host check as clicked links, so a bridge request for another
                    // site opens in the browser.
                    loadInPage((String) msg.obj);
                    break;
                case MSG_WEBVIEW_RELOAD:
                    mWebView.reload();
                    break;
                default:
                    break;
            }
        }
    };

    /** A page of the opened site loads here; a web page of another site opens in the browser, away from the bridge. */
    private void loadInPage(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (url.startsWith("http") && (host == null || !host.equalsIgnoreCase(homeHost))) {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else {
            mWebView.loadUrl(url);
        }
    }

    private void javascript_Jx885WebJson(final String json) {
        Log.i("info", json);

        // Posted to the WebView's thread because callers include bridge methods; the string
        // becomes a single-quoted argument to the page's Jx885WebJson function.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:Jx885WebJson('" + json + "')");
            }
        });
    }

    public boolean onKeyBack() {
        // True only when there was history to go back through, telling the caller the back press
        // was used; false leaves the press to the caller.
        boolean back = false;
        if ((mWebView.canGoBack()) ) {
            mWebView.goBack();
            back = true;
        }
        return back;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK never reach the base class.
        if (resultCode == Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
