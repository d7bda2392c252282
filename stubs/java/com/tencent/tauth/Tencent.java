/*
 * Stand-in for the Tencent QQ SDK's entry point (the SDK is not served by any registry). Sharing
 * goes through the QQ app, and there is no QQ here: a share to QQ or Qzone reports onError (QQ is
 * not installed) to the listener on the main thread, and no share screen ever returns a result.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
	private final Handler handler = new Handler(Looper.getMainLooper());

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	/** Passes a QQ share screen's result to the listener; true if it was one. None is ever started here. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	private void notInstalled(final IUiListener listener) {
		if (listener == null) return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError());
			}
		});
	}
}
