/*
 * Shows a custom-styled Toast near the bottom of the screen, keeping a single static Toast so each
 * new message cancels the one before it. Four public entry points pick a background color and
 * duration, and cancelToast removes whatever is showing.
 */
package com.jx885.coach.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.jx885.coach.R;
import com.jx885.coach.util.Common;

public class UtilToast {
	private static Toast toast;

	private static void show(Context ctx, String message, int backResId,
			int duration) {
		// A null context returns early, leaving any toast already on screen.
		if (ctx == null)
			return;
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toastRoot = inflater.inflate(R.layout.view_toast,
				null);
		toastRoot.setBackgroundResource(backResId);
		toastRoot.setAnimation(AnimationUtils.loadAnimation(ctx,
				R.anim.push_up_in));

		TextView tv = (TextView) toastRoot
				.findViewById(android.R.id.message);
		tv.setText(message);

		// Cancelling the previous toast makes a new message replace it instead of waiting in the
		// system queue.
		if (toast != null) {
			toast.cancel();
		}
		toast = new Toast(ctx);
		// Bottom gravity with a vertical offset of Common.getPixels(ctx, 100).
		toast.setGravity(Gravity.BOTTOM, 0, Common.getPixels(ctx, 100));
		toast.setDuration(duration);
		toast.setView(toastRoot);
		toast.show();
	}

	/**
	 * Info uses blue with short duration, error red with long, alert orange with long, and confirm
	 * green with short.
	 */
	public static void showInfo(Context ctx, String message) {
		show(ctx, message, R.drawable.toast_bg_blue, Toast.LENGTH_SHORT);
	}

	public static void showErr(Context ctx, String message) {
		show(ctx, message, R.drawable.toast_bg_red, Toast.LENGTH_LONG);
	}

	public static void showAlert(Context ctx, String message) {
		show(ctx, message, R.drawable.toast_bg_orange, Toast.LENGTH_LONG);
	}

	public static void showConfirm(Context ctx, String message) {
		show(ctx, message, R.drawable.toast_bg_green, Toast.LENGTH_SHORT);
	}
	
	public static void cancelToast() {
		if (toast != null)
			toast.cancel();
	}
}
