/*
 * Shows a coach profile card at the bottom of the web screen this activity inherits, after two
 * chained server requests. 800 ms after creation the coach profile is fetched. On success the
 * handler receives MSG_GETUSER and starts the class-type request. That request's callback posts
 * MSG_GETCLASS, which builds the card and pins it to the layout's bottom. The card's text and
 * jumpType depend on whether the profile has a name, photo and message and on whether any classes
 * came back. Tapping the card either opens the coach main screen or starts a share.
 */
package com.jx885.coach.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiPublic;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanClass;
import com.jx885.coach.bean.BeanCoach;
import com.jx885.coach.ui.web.Activity_Web;
import com.jx885.coach.util.ACache;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

@SuppressLint("HandlerLeak")
public class Activity_Information_Details extends Activity_Web {

	/**
	 * Stays null until the profile request succeeds; createCardView treats null as an empty
	 * profile.
	 */
	private BeanCoach user;
	/**
	 * Starts empty and is replaced only when the class request returns a JSON array, so a failed
	 * request leaves the card in its no-classes state.
	 */
	private ArrayList<BeanClass> classData = new ArrayList<BeanClass>();

	private Api_Common apiCom;
	public Handler handler;
	private RelativeLayout layoutMain;

	/**
	 * Set by createCardView and read by jump: 0 means the profile is incomplete, 1 means it is
	 * complete but has no classes, and 2 means it is ready to share.
	 */
	private int jumpType = 0;

	private final int MSG_GETUSER = 11;
	private final int MSG_GETCLASS = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		apiCom = new Api_Common(this);
		layoutMain = (RelativeLayout) findViewById(R.id.activity_web);

		// Both request callbacks report through this handler, which is created in onCreate, so the
		// card is built on the main thread and only after both requests have answered in order.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == MSG_GETUSER) {
					GetClasstype();
				} else if (msg.what == MSG_GETCLASS) {
					View v = createCardView();
					// Network answers can arrive after the activity has started closing; in that
					// case the card is not added.
					if (!isFinishing()) {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT, Common.getPixels(
										Activity_Information_Details.this, 76));
						// The card is anchored to the parent's bottom edge.
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
								RelativeLayout.TRUE);
						layoutMain.addView(v, params);
					}
				}
				super.handleMessage(msg);
			};
		};

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getJlInfo();
			}
		}, 800);

	}

	private View createCardView() {
		View v = LayoutInflater.from(this).inflate(
				R.layout.view_infomation_cards, null);
		CircularImage head = (CircularImage) v
				.findViewById(R.id.coach_info_headphoto);
		TextView name = (TextView) v.findViewById(R.id.coach_info_name);
		TextView tips = (TextView) v.findViewById(R.id.coach_info_tips);
		Button btn = (Button) v.findViewById(R.id.coach_info_btn);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jump();
			}
		});

		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jump();
			}
		});

		String account = UserKeeper.get(Activity_Information_Details.this,
				"account", "");
		// Without a fetched profile, the card shows the stored account name and a prompt to
		// complete the profile.
		if (user == null) {
			head.setImageResource(R.drawable.icon_head_upload);
			name.setText(account);
			tips.setText("完善资料，分享文章时，就能附上你的招生名片哟~");
			btn.setText("立即完善");
			jumpType = 0;
		} else {
			if (!TextUtils.isEmpty(user.getHeadpic())) {
				String headpic = ApiPublic.getUrlPhotoHead(user.getHeadpic());
				ImageLoader.getInstance().displayImage(headpic, head,
						SoftApplication.imageOptionsHead);
			} else {
				head.setImageResource(R.drawable.icon_head_upload);
			}

			if (!TextUtils.isEmpty(user.getName())) {
				name.setText(Common.doNullStr(user.getName()));
			} else {
				name.setText(account);
			}

			// A profile counts as complete only when it has a name, photo and message; otherwise
			// jumpType falls back to 0 even when classes exist.
			if (!TextUtils.isEmpty(user.getName())
					&& !TextUtils.isEmpty(user.getHeadpic())
					&& !TextUtils.isEmpty(user.getMessage())) {

				if (classData != null && classData.size() > 0) {
					tips.setText("分享文章，自带教练推广名片！");
					btn.setText("立即分享");
					jumpType = 2;
				} else {
					// The button text is not set here, so it keeps whatever the inflated layout
					// gives it.
					tips.setText("快去添加班型吧，招生名片才更吸引人哟~");
					jumpType = 1;
				}
			} else {
				tips.setText("完善资料，分享文章时，就能附上你的招生名片哟~");
				jumpType = 0;
				btn.setText("立即添加");
			}
		}
		return v;
	}

	/**
	 * Types 0 and 1 both open the coach main screen with a slide animation; any other value does
	 * nothing.
	 */
	private void jump() {
		if (jumpType == 0 || jumpType == 1) {
			Intent i = new Intent(this, Activity_CoachMain.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		} else if (jumpType == 2) {
			btnClickShare();
		}
	}

	private void getJlInfo() {
		apiCom.Getuser(new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				if (isFinishing())
					return;
				// A failed request ends here without sending MSG_GETUSER, so the class request
				// never runs and no card is added.
				if (bean.isSuccess()) {
					Gson gson = new Gson();
					user = gson.fromJson(bean.getData().toString(),
							BeanCoach.class);

					// A fresh profile is saved to UserKeeper and to the ACache key cache_user; if
					// parsing yields null, the previously stored profile is used instead.
					if (user != null) {
						UserKeeper.keepUserInfo(
								Activity_Information_Details.this, user);
						ACache.get(Activity_Information_Details.this).put(
								"cache_user", user);
					} else {
						user = UserKeeper
								.getUserInfo(Activity_Information_Details.this);
					}
					handler.sendEmptyMessage(MSG_GETUSER);
				}
			}
		});
	}

	private void GetClasstype() {
		apiCom.GetClasstype(new ApiRequest() {

			@Override
			public void onResult(BeanRequest bean) {
				if (!isFinishing()) {
					if (bean.isSuccess()) {
						// Data that is not a JSON array leaves classData as it was.
						if (bean.getData() instanceof JSONArray) {
							Type listType = new TypeToken<ArrayList<BeanClass>>() {
							}.getType();
							Gson gson = new Gson();
							classData = gson.fromJson(bean.getData()
									.toString(), listType);
						}
					}
					// Sent whether or not the request succeeded, so the card is still built from
					// whatever classData holds.
					handler.sendEmptyMessage(MSG_GETCLASS);
				}
			}
		});
	}
}
