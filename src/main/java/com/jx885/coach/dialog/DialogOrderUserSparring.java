/*
 * Shows one sparring order in a full-width dialog at the bottom of the screen, and lets the coach
 * confirm the order, dial the student or close the dialog. onCreate fills the views from the order
 * and shows the confirm button only for status 0. That button runs postorderstate, which posts
 * state 1 through Api_Common. On success it clears the cached order list and reports type 1 to
 * Result. A null order leaves the views empty and disables confirm and dial.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanOrderSparring;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.UtilTime;
import com.jx885.coach.view.UtilToast;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DialogOrderUserSparring extends Dialog {

	private BeanOrderSparring order;
	private Context ctx;
	private Button btnFixed;
	private Result msgBack;
	private ProgressDialog mProgDialog;
	private Api_Common api;

	/**
	 * Called only after the server accepts the confirmation; type is always 1 here, the same value
	 * posted as the new state.
	 */
	public interface Result {
		public void result(DialogOrderUserSparring dlg, int type);

	}

	public DialogOrderUserSparring(Context context, BeanOrderSparring order, Result msgBack) {

		super(context, R.style.mmdialog);

		this.ctx = context;
		this.order = order;
		this.msgBack = msgBack;

		this.api = new Api_Common(context);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_orderuser_sparring);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT; 
		lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT; 
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);

		TextView tvName = (TextView) findViewById(R.id.userinfo_name_values);
		TextView tvTime = (TextView) findViewById(R.id.userinfo_time_value);
		TextView tvPhone = (TextView) findViewById(R.id.userinfo_phone_values);
		TextView tvRemark = (TextView) findViewById(R.id.userinfo_remark_value);

		ImageView userinfo_head = (ImageView) findViewById(R.id.user_info_headphoto);

		if (order != null) {
			tvName.setText(Common.doNullStr(order.getName()));
			tvTime.setText(UtilTime.convert_before(order.getCreateTime()));
			tvPhone.setText(Common.doNullStr(order.getPhone()));
			tvRemark.setText(Common.doNullStr(order.getMemo()));

			ImageLoader.getInstance().displayImage(order.getHeadpic(), userinfo_head,
					SoftApplication.imageOptionsHead);
		}

		btnFixed = (Button) findViewById(R.id.userinfo_btn_fixed);
		btnFixed.setOnClickListener(onClick);
		findViewById(R.id.userinfo_phone_layout).setOnClickListener(onClick);
		findViewById(R.id.userinfo_btn_close).setOnClickListener(onClick);

		// The confirm button is the only way into postorderstate, so hiding it for a null order or
		// any status other than 0 keeps that method from reading a null order.
		if (order != null && order.getStatus() == 0) {
			btnFixed.setVisibility(View.VISIBLE);
		} else {
			btnFixed.setVisibility(View.GONE);
		}

	}

	/**
	 * One listener serves all three views and tells them apart by view id.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		public void onClick(View v) {

			if (v.getId() == R.id.userinfo_btn_fixed) {

				postorderstate();

			} else if (v.getId() == R.id.userinfo_btn_close) {

				DialogOrderUserSparring.this.dismiss();

			} else if (v.getId() == R.id.userinfo_phone_layout && order != null) {

				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call.
				ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + order.getPhone())));

			}

		}
	};

	private void postorderstate() {

		// The progress dialog is indeterminate and not cancelable, so it stays until onResult
		// dismisses it.
		mProgDialog = ProgressDialog.show(getContext(), "", "请稍候...", true, false);
		api.postplorderstate(order.getID()+"", 1, new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {

				mProgDialog.dismiss();
				if (!bean.isSuccess()) {
					UtilToast.showErr(getContext(), bean.getErrInfo());
				} else {
					api.CacheClean_Getplorderlist(-1);
					if (msgBack == null) {
						dismiss();
					} else {
						msgBack.result(DialogOrderUserSparring.this, 1);
						dismiss();
					}
				}

			}
		});
		// This dialog closes as soon as the request is sent. The progress dialog has its own
		// window and stays up until the response arrives.
		dismiss();
	}

}
