/*
 * Shows one booked user, with actions that depend on whether the booking has already ended. The
 * end moment is built from ReserveDay and the user's end time. Before it, a remove button is
 * shown; after it, a button that sets or clears an absence mark is shown instead. Each action
 * reports back through Result.optUser with an operation code and the user's ID: 0 removes the
 * booking, 1 marks the user absent and 2 clears the mark.
 */
package com.jx885.coach.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.bean.BeanReserveUser;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.view.UtilDialog;
import com.jx885.coach.view.UtilToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;

public class DialogOrdercarUserOpt extends Dialog {
	private BeanReserveUser user;
	private Result mResult;
/**
 * Day part of the end moment, joined with a space to the user's end time.
 */
private String ReserveDay;
	public DialogOrdercarUserOpt(Context context, String ReserveDay, BeanReserveUser user,Result mResult) {
		super(context, R.style.mmdialog);
		this.mResult = mResult;
		this.user = user;
		this.ReserveDay=ReserveDay;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ordercar_useropt);

		((TextView) findViewById(R.id.name_1)).setText(user.getName());
		((TextView) findViewById(R.id.number_1)).setText(user.getPhone());

		ImageLoader.getInstance().displayImage(user.getAvatar(), ((ImageView) findViewById(R.id.head_1)), SoftApplication.imageOptionsHead);
		TextView money = ((TextView) findViewById(R.id.money_1));
		if (user.getPayMoney() <= 0.00) {
			money.setText("免费");
			money.setBackgroundResource(R.drawable.toast_bg_gray);
			// Free bookings hide the amount view entirely, so the gray style set just above is not
			// visible.
			money.setVisibility(View.GONE);
		} else {
			money.setText("￥" + Common.double2string(user.getPayMoney()));
			money.setBackgroundResource(R.drawable.toast_bg_red);
			money.setVisibility(View.VISIBLE);
		}
		Button btnCall = (Button) findViewById(R.id.btnCall);
		final Button btnRemove = (Button) findViewById(R.id.btnRemove);
		Button btnAbsent = (Button) findViewById(R.id.btnAbsent);
		
		//如果当前时间已经大于预约结束时间，那么屏蔽删除按钮，并显示缺勤标记
		long sec = 0L;
		try {
			// Example: an end time of 17:30 becomes "<ReserveDay> 17:30:00". The end time has to
			// be HH:mm and ReserveDay yyyy-MM-dd for this pattern to parse.
			sec = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(ReserveDay + " " + user.getEndTime() + ":00").getTime();
		} catch (Exception e) {
		}
		if (System.currentTimeMillis() > sec) {//预约时间已过，隐藏删除按钮，显示缺勤标记按钮
			findViewById(R.id.btnRemove_layout).setVisibility(View.GONE);
			findViewById(R.id.btnAbsent_layout).setVisibility(View.VISIBLE);
			// Status 4 is the marked-absent state, so the button offers to clear the mark instead
			// of setting it.
			if(user.getStatus()==4){
				btnAbsent.setText("去除缺席标记");
				btnAbsent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ordercar_user_tagright_mini,0,0,0); 
			}else{
				btnAbsent.setText("标记缺席");
				btnAbsent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ordercar_user_timeout_mini,0,0,0); 
			}
		} else {
			findViewById(R.id.btnRemove_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.btnAbsent_layout).setVisibility(View.GONE);
		}

		btnCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(user.getPhone())) {
					UtilToast.showAlert(getContext(), "没有号码");
				} else {
					getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.getPhone())));
				}
				// The dialog is dismissed in both branches, including when there is no number to
				// dial.
				dismiss();
			}
		});

		btnRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no callback the click does nothing, and no confirmation box is shown.
				if (mResult != null) {
					UtilDialog.MsgBox(getContext(), "删除预约", "我们建议您在删除学员约车前，先做电话通知。\n\n您确定要删除该用户的约车吗？", "删除", "否", new UtilDialog.ResultOk() {

						@Override
						public void result() {
							mResult.optUser(0, user.getID());
							dismiss();
						}
					}, new UtilDialog.ResultCancel() {

						@Override
						public void result() {

						}
					});
				}
			}
		});

		btnAbsent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilDialog.MsgBox(getContext(), "提示", "该学员在该时间段时若没有来练车，请做标记", "确定", "取消", new UtilDialog.ResultOk() {

					@Override
					public void result() {
						// Unlike removal, this path does not check mResult. The code is chosen
						// when the user confirms, from the current status: 2 if the status is 4,
						// otherwise 1.
						if(user.getStatus()==4){
							mResult.optUser(2, user.getID());
						}else{
							mResult.optUser(1, user.getID());
						}
						
						dismiss();
					}
				}, new UtilDialog.ResultCancel() {

					@Override
					public void result() {

					}
				});
			}
		});
	}

	public interface Result {
		public void optUser(int optType, int userID);
	}

}
