/*
 * Hosts the WebView for Activity_Web: it loads the URL from the "url" argument once the activity
 * is created, and passes page title, page start and page finish events to the attaching activity
 * through WebInterface, which that activity must implement or attaching fails.
 */
package com.jx885.coach.ui.web;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.jx885.coach.R;

/**
 * @ClassName: Fragment_Web
 * @Description: WebFragment
 * 
 */

public class Fragment_Web extends WebBaseFragment {
	
	public static final String TAG = Fragment_Web.class.getSimpleName();

	private WebInterface mWebListener;
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
		try {
			// The cast fails fast, with a clearer message, when the activity does not implement
			// WebInterface.
			mWebListener = (WebInterface)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement WebInterface");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_web);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle mBundle = getArguments();
		if (null != mBundle) {
			String mUrl = mBundle.getString("url");
			if (!TextUtils.isEmpty(mUrl)){
				super.loadUrl(mUrl);
			}
		}
	}
	
	@Override
	public View initView(LayoutInflater inflater, int ResId) {
		// Fills the inherited mWebView and btnNetErr fields from the inflated layout.
		View v = inflater.inflate(ResId, null);
		
		mWebView = (WebView) v.findViewById(R.id.webview);
		btnNetErr = (Button) v.findViewById(R.id.network_err);
		
		return v;
	}
	
	@Override
	public void initData() {
		super.initData();
	}
	
	@Override
	public void onClick(View v) {
		// The network error button retries by reloading the current page.
		if (v == btnNetErr){
			mWebView.reload();
		}
	}
	

	
	@Override
	public void setTitle(String title) {
		mWebListener.setTitle(title);
	}
	
	@Override
	public void setPageStarted(String url) {
		// The URL is reported before progress is shown, so the activity decides share visibility
		// first and the loading state then hides the button.
		mWebListener.result(url);
		mWebListener.setProgress(true);
	}
	
	@Override
	public void setPageFinished() {
		mWebListener.setProgress(false);
	}

}
