/*
 * Bottom-anchored, full-width dialog that shows one order's name, creation time, phone number and
 * round head photo. It lets the coach change the order's state. The fixed button posts state 1 and
 * the cancel button posts state 2 for the order's pid through Api_Common, with a blocking progress
 * dialog shown while the request runs. On success, the optional Result callback receives the
 * posted state, and then the dialog dismisses itself. Tapping the phone row opens the dialer with
 * the order's mobile number.
 */
package com.jx885.coach.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanOrder;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.view.CircularImage;
import com.jx885.coach.view.UtilToast;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DialogUserInfo extends Dialog {

	private Context ctx;
	private BeanOrder order;
	/**
	 * Optional listener; when it is null, a successful state post only closes the dialog.
	 */
	private Result msgBack;

	private Button userinfo_btn_fixed;
	private Button userinfo_btn_cancel;

	private Api_Common api;

	public DialogUserInfo(Context context, BeanOrder order, Result msgBack) {
		super(context, R.style.mmdialog);
		this.ctx = context;
		this.order = order;
		this.msgBack = msgBack;
		this.api = new Api_Common(context);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dialog_userinfo);

		// The window attributes are set after setContentView, so the dialog spans the screen
		// width, wraps its content height and sits at the bottom edge.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);

		TextView tvName = (TextView) findViewById(R.id.userinfo_name_values);
		TextView tvTime = (TextView) findViewById(R.id.userinfo_time_value);
		TextView tvPhone = (TextView) findViewById(R.id.userinfo_phone_values);

		userinfo_btn_fixed = (Button) findViewById(R.id.userinfo_btn_fixed);
		userinfo_btn_cancel = (Button) findViewById(R.id.userinfo_btn_cancel);

		// With a null order, the text fields, the image and the visibility of both buttons keep
		// whatever the layout defines.
		if (order != null) {
			tvName.setText(Common.doNullStr(order.getName()));
			tvTime.setText(Common.doNullStr(order.getCreateTime()));
			tvPhone.setText(Common.doNullStr(order.getMobile()));
			ImageLoader
					.getInstance()
					.displayImage(
							order.getHeadimgurl(),
							(CircularImage) findViewById(R.id.user_info_headphoto),
							SoftApplication.imageOptionsHead);

			// Both action buttons are shown only while getJlstateToInt() is 0; any other state
			// hides them both.
			if (order.getJlstateToInt() == 0) {
				userinfo_btn_fixed.setVisibility(View.VISIBLE);
				userinfo_btn_cancel.setVisibility(View.VISIBLE);
			} else {
				userinfo_btn_fixed.setVisibility(View.GONE);
				userinfo_btn_cancel.setVisibility(View.GONE);
			}
		}

		// One shared listener serves all five clickable views and tells them apart by reference or
		// by view id.
		userinfo_btn_fixed.setOnClickListener(onClick);
		userinfo_btn_cancel.setOnClickListener(onClick);
		findViewById(R.id.userinfo_phone_layout).setOnClickListener(onClick);
		findViewById(R.id.userinfo_btn_close).setOnClickListener(onClick);
		findViewById(R.id.user_info_headphoto_click).setOnClickListener(
				onClick);

	}

	@Override
	public void show() {
		super.show();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == userinfo_btn_fixed) {
				postorderstate(1);
			} else if (v == userinfo_btn_cancel) {
				postorderstate(2);
			} else if (v.getId() == R.id.userinfo_btn_close) {
				dismiss();
			} else if (v.getId() == R.id.userinfo_phone_layout) {
				// ACTION_DIAL only pre-fills the dialer with the number; the user still places the
				// call.
				ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + order.getMobile())));
			} else if (v.getId() == R.id.user_info_headphoto_click) {

			}
		}
	};

	private ProgressDialog mProgDialog;

	private void postorderstate(final int state) {
		// The progress dialog is indeterminate and not cancelable, so it blocks further taps until
		// the server answers. It is kept in a field so the callback can close it.
		mProgDialog = ProgressDialog.show(getContext(), "", "请稍候...", true,
				false);
		api.postorderstate(order.getPid(), state, new ApiRequest() {

			@Override
			public void onResult(BeanRequest bean) {
				// The progress dialog is closed first, so it goes away on both success and
				// failure.
				mProgDialog.dismiss();
				// On failure the dialog stays open with its buttons, so the coach can try again.
				if (!bean.isSuccess()) {
					UtilToast.showErr(getContext(), bean.getErrInfo());
				} else {
					if (msgBack == null) {
						dismiss();
					} else {
						// The callback runs before dismiss, so the listener still gets a live
						// dialog reference together with the state that was sent.
						msgBack.result(DialogUserInfo.this, state);
						dismiss();
					}
				}
			}
		});
	}

	/**
	 * Called only after a successful state post; state is the value that was sent, 1 from the
	 * fixed button or 2 from the cancel button.
	 */
	public interface Result {
		public void result(DialogUserInfo dialog, int state);
	}

}
