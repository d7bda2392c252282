/*
 * Shows one student's name, phone and avatar as a bottom sheet, plus a yes/no prompt and booked
 * and cancelled hours chosen by fans.getState(). State 0 asks whether the person is a student,
 * state 1 asks whether they have graduated unless that prompt was postponed, state 3 shows hours
 * only, and any other state shows neither. Answers go to the server through SetFansAuth or, for
 * "later", into an ACache entry keyed by CACHE_KEY plus the fan's PID that hides the graduation
 * prompt for two days. The Result callback reports either a successful state change (true, false)
 * or a tap on the hours area (false, true), and the dialog closes after each.
 */
package com.jx885.coach.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanFans;
import com.jx885.coach.util.ACache;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.view.CircularImage;
import com.jx885.coach.view.UtilToast;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DialogStudent extends Dialog {

	public interface Result {
		/**
		 * rsltSucc is true after a successful state change; isfrom is true when the hours area was
		 * tapped.
		 */
		void result(DialogStudent dialog, boolean rsltSucc, boolean isfrom);
	}

	private Context ctx;
	private BeanFans fans;
	private View mAuthLayout;// 学员身份验证层
	private ScrollView mScrollView;
	private Result msgBack;
	private Api_Common api;

	public DialogStudent(Context context, BeanFans fans, Result msgBack) {
		super(context, R.style.mmdialog);
		this.ctx = context;
		api = new Api_Common(ctx);
		this.fans = fans;
		this.msgBack = msgBack;
		// Set here so onCreate can read the postpone entry before the dialog shows.
		mACache = ACache.get(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_student);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);

		mScrollView = (ScrollView) findViewById(R.id.layout_scrollview);
		TextView tvName = (TextView) findViewById(R.id.userinfo_name_values);
		TextView tvPhone = (TextView) findViewById(R.id.userinfo_phone_values);

		if (fans != null) {
			// Nickname and mobile go through doNullStr before display.
			tvName.setText(Common.doNullStr(fans.getNickname()));
			tvPhone.setText(Common.doNullStr(fans.getMobile()));

			ImageLoader.getInstance().displayImage(fans.getHeadimgurl(),
					(CircularImage) findViewById(R.id.user_info_headphoto),
					SoftApplication.imageOptionsHead);

		}
		findViewById(R.id.userinfo_phone_layout).setOnClickListener(onClick);
		findViewById(R.id.userinfo_btn_close).setOnClickListener(onClick);
		findViewById(R.id.user_info_headphoto_click).setOnClickListener(onClick);

		// 学员级别
		mAuthLayout = findViewById(R.id.userinfo_authuser_layout);
		TextView mAuthTipsTitle = (TextView) findViewById(R.id.userinfo_tips_title);
		TextView mAuthTipsContent = (TextView) findViewById(R.id.userinfo_tips_content);
		Button mAuthBtnNo = (Button) findViewById(R.id.userinfo_btn_no);
		Button mAuthBtnYes = (Button) findViewById(R.id.userinfo_btn_yes);
		mAuthBtnNo.setOnClickListener(onClick);
		mAuthBtnYes.setOnClickListener(onClick);

		// 已约、取消时长
		View mYytimeLayout = findViewById(R.id.userinfo_yytime_layout);
		TextView mYytimeValues = (TextView) findViewById(R.id.userinfo_yytime_values);

		// 验证学员身份（0待验证,1正式学员，2非学员，3已毕业）
		if (fans.getState() == 0) {
			mAuthLayout.setVisibility(View.VISIBLE);
			mAuthTipsTitle.setText("“" + Common.doNullStr(fans.getNickname())
					+ "” 是您的学员吗？");
			mAuthTipsContent.setText("目前只支持学员约车操作，非学员只能通过VIP约车");
			mAuthBtnNo.setText("不是");
			mAuthBtnYes.setText("是");
			mYytimeLayout.setVisibility(View.GONE);
		} else if (fans.getState() == 1) {

			// A non-empty cached value means "later" was chosen less than two days ago, so the
			// graduation prompt stays hidden.
			String time = mACache.getAsString(CACHE_KEY + fans.getPID());
			if (TextUtils.isEmpty(time)) {
				mAuthLayout.setVisibility(View.VISIBLE);
				mAuthTipsTitle.setText("“" + Common.doNullStr(fans.getNickname())
						+ "” 已经毕业了吗？");
				mAuthTipsContent
						.setText("已毕业的学员，将会为您整理至“已毕业”的标签中，让你更方便管理现有的学员，同时，已毕业的学员，不能约车，只能使用陪练。");
				mAuthBtnNo.setText("以后提醒");
				mAuthBtnYes.setText("已毕业");
			} else {
				mAuthLayout.setVisibility(View.GONE);
			}
			mYytimeLayout.setVisibility(View.VISIBLE);
			// Html.fromHtml renders two lines, booked hours then cancelled hours, each value
			// passed through yytimeFormat and colored by a font tag.
			mYytimeValues.setText(Html.fromHtml("已约：\t<font color=\"#009688\">"
					+ yytimeFormat(fans.getYytime())
					+ "</font>小时<br>取消：\t<font color=\"#e51c23\">"
					+ yytimeFormat(fans.getQxtime()) + "</font>小时"));
			// Only states 1 and 3 make the hours area clickable.
			mYytimeLayout.setOnClickListener(onClick);
		} else if (fans.getState() == 3) {
			mAuthLayout.setVisibility(View.GONE);
			mYytimeLayout.setVisibility(View.VISIBLE);
			mYytimeValues.setText(Html.fromHtml("已约：\t<font color=\"#009688\">"
					+ yytimeFormat(fans.getYytime())
					+ "</font>小时<br>取消：\t<font color=\"#e51c23\">"
					+ yytimeFormat(fans.getQxtime()) + "</font>小时"));
			mYytimeLayout.setOnClickListener(onClick);
		} else {
			mAuthLayout.setVisibility(View.GONE);
			mYytimeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Field initializers run before the constructor body, so CACHE_KEY is set before any use even
	 * though it is declared below onCreate.
	 */
	private final String CACHE_KEY = "USER_STATUS_STU_";
	private ACache mACache;

	@Override
	public void show() {
		// The runnable runs on a later pass of the current thread's looper, after super.show has
		// created and laid out the views, so mScrollView is set when it scrolls to the bottom.
		new Handler().post(new Runnable() {
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
		super.show();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.userinfo_phone_layout) {
				if (fans == null
						|| TextUtils.isEmpty(fans.getMobile())) {
					UtilToast.showAlert(ctx, "没有号码");
				} else {
					ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + fans.getMobile())));
				}
			} else if (v.getId() == R.id.userinfo_btn_no) {
				// In state 0 "no" marks the fan as a non-student (2); in state 1 "later" hides the
				// prompt and stores the current time with a lifetime of two ACache days, with no
				// server call.
				if (fans.getState() == 0) {
					// 验证学员身份（0待验证,1正式学员，2非学员）
					SetFansAuth(2);
				} else if (fans.getState() == 1) {
					// 已毕业学员
					mAuthLayout.setVisibility(View.GONE);
					// 缓存2天时间
					mACache.put(CACHE_KEY + fans.getPID(), "" + System.currentTimeMillis(),
							ACache.TIME_DAY * 2);
				}
			} else if (v.getId() == R.id.userinfo_btn_yes) {
				// In state 0 "yes" confirms a regular student (1); in state 1 it marks the fan
				// graduated (3).
				if (fans.getState() == 0) {
					// 验证学员身份（0待验证,1正式学员，2非学员，3已毕业）
					SetFansAuth(1);
				} else if (fans.getState() == 1) {
					// 已毕业学员
					SetFansAuth(3);
				}
			} else if (v.getId() == R.id.userinfo_yytime_layout) {
				if (msgBack == null) {
					dismiss();
				} else {
					// Reports a tap on the hours area with rsltSucc false and isfrom true.
					msgBack.result(DialogStudent.this, false, true);
					dismiss();
				}
			} else if (v.getId() == R.id.userinfo_btn_close) {
				dismiss();
			}
		}

	};

	/** 验证学员 */
	private void SetFansAuth(final int state) {
		// 验证学员身份（0待验证,1正式学员，2非学员，3已毕业）

		api.SetFansAuth(fans.getPID(), state, "", new ApiRequest() {

			@Override
			public void onResult(BeanRequest bean) {
				// On failure an error toast shows and the dialog stays open for another try; on
				// success the callback gets (this, true, false) and the dialog closes.
				if (!bean.isSuccess()) {
					UtilToast.showErr(getContext(), bean.getErrInfo());
				} else {
					// A graduated fan no longer needs the postpone entry, so it is removed, and
					// CacheClean_Getfanslist is called with 3.
					if (state == 3) {
						// 已经毕业了
						mACache.remove(CACHE_KEY + fans.getPID());
						api.CacheClean_Getfanslist(3);
					}

					if (msgBack == null) {
						dismiss();
					} else {
						msgBack.result(DialogStudent.this, true, false);
						dismiss();
					}
				}
			}
		});

	}

	/**
	 * Returns "0" for a null or empty string and also for one Double.valueOf cannot parse, such as
	 * "abc", because the exception is swallowed and the initial value stays; otherwise returns
	 * Common.double2string of the parsed number.
	 */
	private String yytimeFormat(String yytime) {
		String newYytime = "0";
		if (TextUtils.isEmpty(yytime)) {
			newYytime = "0";
		} else {
			try {
				newYytime = Common.double2string(Double.valueOf(yytime));
			} catch (Exception e) {
			}
		}
		return newYytime;
	}
}
