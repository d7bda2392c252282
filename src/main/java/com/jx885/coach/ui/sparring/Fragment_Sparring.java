/*
 * Shows a coach's sparring status and the list of students who booked sparring, with the UI driven
 * by messages to a main-thread Handler. On each resume the cached coach record is read; if it is
 * missing, it is fetched from the server, cached, and posted as a success message. That message
 * leads initDefData either to show an "enable" prompt or to render a settings summary and request
 * the first page of orders. Order results arrive in callbacks and become either a list of row
 * views or an error panel whose button label decides what the next click does. Enabling sparring
 * saves a flag on the server and then either reloads the page or opens the setup wizard.
 */
package com.jx885.coach.ui.sparring;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCoach;
import com.jx885.coach.bean.BeanOrderSparring;
import com.jx885.coach.dialog.DialogOrderUserSparring;
import com.jx885.coach.ui.Activity_Main;
import com.jx885.coach.ui.web.Activity_Web;
import com.jx885.coach.util.ACache;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.TheNewTag;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilNotification;
import com.jx885.coach.view.BaseFragment;
import com.jx885.coach.view.UtilToast;
import com.jx885.coach.view.ViewOrderSparring;
import com.welrotro.materialrefresh.CircleProgressBar;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

public class Fragment_Sparring extends BaseFragment {
	public static final String TAG = Fragment_Sparring.class.getSimpleName();

	/**
	 * Coach record shared by every step; initDefData and the MSG_SPARRING_OPEN branch dereference
	 * it, so they rely on onResume, getUserInfo or openSparring having set it first.
	 */
	private BeanCoach user = null;

	private View sparring_setting_layout;
	private ImageView sparring_setting_img;
	private TextView sparring_setting_content;
	private ProgressBar sparring_setting_progress;

	private View sparring_student_title_layout;
	private LinearLayout sparring_student_layout;
	private CircleProgressBar sparring_student_progress;

	/**
	 * The error text and button act as one panel, reused for load failures, the empty-order case
	 * and the "not enabled" prompt.
	 */
	private TextView errTvInfo;
	private Button errBtnReply;
	/**
	 * The button's current text is compared against these three labels in onClick to choose the
	 * action, so the labels double as state.
	 */
	private final String REPLY_GET = "重试";
	private final String REPLY_TODO = "快去宣传自己吧";
	private final String REPLY_SPARRING = "立即启用";

	private final int MSG_GETUSERINFO_SUCC = 11;
	private final int MSG_GETUSERINFO_ERR = 12;
	private final int MSG_SPARRING_SUCC = 14;
	private final int MSG_SPARRING_OPEN = 15;

	private Api_Common apiCom;
	private ACache mACache;

	/**
	 * Runs on the thread that created the fragment, so the network callbacks post here to update
	 * views; each message code selects one screen state.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_GETUSERINFO_ERR) {// 获取用户信息失败
				sparring_setting_progress.setVisibility(View.GONE);
				sparring_setting_img.setVisibility(View.VISIBLE);

				sparring_student_title_layout.setVisibility(View.GONE);
				sparring_student_layout.removeAllViews();

				errTvInfo.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.default_getdata_error, 0, 0, 0);
				errTvInfo.setText((String) msg.obj);
				errTvInfo.setVisibility(View.VISIBLE);

				errBtnReply.setText(REPLY_GET);
				errBtnReply.setVisibility(View.VISIBLE);
			} else if (msg.what == MSG_GETUSERINFO_SUCC) {
				// 设置必要信息
				initDefData(true);
			} else if (msg.what == MSG_SPARRING_OPEN) {
				// isPeiLian becomes true only when price is above 0, at least one subject field is
				// non-empty, not both subjects equal "否", and isjs is non-empty; every other case
				// falls into an empty branch and leaves it false.
				boolean isPeiLian = false;
				if (user.getPrice() <= 0) {
						} else if (TextUtils.isEmpty(user.getSubjecttwo())
						&& TextUtils.isEmpty(user.getSubjectthree())) {
						} else if (TextUtils.equals(user.getSubjecttwo(), "否")
						&& TextUtils.equals(user.getSubjectthree(), "否")) {
						} else if (TextUtils.isEmpty(user.getIsjs())) {
						} else {
					isPeiLian = true;
				}

				if (isPeiLian) {// 已开启过，重新加载页面
					initDefData(true);
				} else {// 启动陪练设置向导
					Intent i = new Intent(getActivity(),
							Activity_Sparring_Setting.class);
					startActivity(i);
					getActivity().overridePendingTransition(
							R.anim.slide_right_in, R.anim.slide_left_out);
				}
			} else if (msg.what == MSG_SPARRING_SUCC) {
				// A non-empty order list sets the new-order tag, then asks the main activity to
				// refresh its unread badge.
				TheNewTag.setOrderSprring(getActivity(), true);
				if (getActivity() instanceof Activity_Main) {
					((Activity_Main) getActivity()).showUnreadTag();
				}

				sparring_student_progress.mProgressDrawable.stop();
				sparring_student_progress.setVisibility(View.GONE);

				@SuppressWarnings("unchecked")
				ArrayList<BeanOrderSparring> list = (ArrayList<BeanOrderSparring>) msg.obj;

				// Clearing first keeps a reload from appending duplicate rows to the ones already
				// shown.
				sparring_student_layout.removeAllViews();
				for (BeanOrderSparring bean : list) {
					sparring_student_layout.addView(createOrderSparring(bean));
				}
			}
			super.handleMessage(msg);
		}
	};

	private final int REQ_LOGIN = 11;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_sparring_home);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// These are created here, before onResume runs, because onResume reads mACache straight
		// away.
		apiCom = new Api_Common(getActivity());
		mACache = ACache.get(getActivity());

		super.onActivityCreated(savedInstanceState);

		UtilNotification.removeNotify(getActivity(), 12305);
	}

	@SuppressLint("NewApi")
	@Override
	public View initView(LayoutInflater inflater, int ResId) {
		// Inflated without a parent and returned as the fragment's view; the view fields are bound
		// once here and reused on every reload.
		View v = inflater.inflate(ResId, null);

		sparring_setting_layout = v
				.findViewById(R.id.sparring_setting_layout);
		sparring_setting_img = (ImageView) v
				.findViewById(R.id.sparring_setting_img);
		sparring_setting_content = (TextView) v
				.findViewById(R.id.sparring_setting_content);
		sparring_setting_progress = (ProgressBar) v
				.findViewById(R.id.sparring_setting_progress);
		sparring_setting_layout.setOnClickListener(this);

		sparring_student_title_layout = v
				.findViewById(R.id.sparring_student_title_layout);
		sparring_student_layout = (LinearLayout) v
				.findViewById(R.id.sparring_student_layout);
		sparring_student_progress = (CircleProgressBar) v
				.findViewById(R.id.sparring_student_progress);
		v.findViewById(R.id.sparring_student_history).setOnClickListener(this);

		errTvInfo = (TextView) v.findViewById(R.id.err_text_msg);
		errBtnReply = (Button) v.findViewById(R.id.err_btn_reply);
		errBtnReply.setOnClickListener(this);

		sparring_student_progress.setColorSchemeColors(getActivity()
				.getResources().getIntArray(R.array.material_colors));

		return v;
	}

	@Override
	public void initData() {
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reads the cache on every resume, so changes saved elsewhere under "cache_user" show up
		// when the user returns to this screen.
		user = (BeanCoach) mACache.getAsObject("cache_user");
		if (user == null) {
			getUserInfo();
		} else {
			handler.sendMessage(handler.obtainMessage(MSG_GETUSERINFO_SUCC,
					user));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sparring_setting_layout) {
			Intent i = new Intent(getActivity(), Activity_Sparring_Setting.class);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		} else if (v == errBtnReply) {
			// For the retry label, a missing user means the profile load failed, so that is
			// repeated; otherwise only the order list is reloaded.
			if (TextUtils.equals(errBtnReply.getText().toString(), REPLY_GET)) {
				if (user == null) {
					getUserInfo();
				} else {
					Getplorderlist(true, 1);
				}
			} else if (TextUtils.equals(errBtnReply.getText().toString(),
					REPLY_TODO)) {
				Intent i = new Intent(getActivity(), Activity_Web.class);
				// The coach's user id is appended as the last query parameter of the page URL.
				i.putExtra("url","http://weixin.coachapp.example/App/NewApp/Peilian/Coachindex.aspx?from=singlemessage&isappinstalled=0&jlpid="
								+ UserKeeper.getUserId(getActivity()));
				i.putExtra("isShowActionbar", true);
				i.putExtra("isShowShare", true);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			} else if (TextUtils.equals(errBtnReply.getText().toString(),
					REPLY_SPARRING)) {
				openSparring();
			}
		} else if (v.getId() == R.id.sparring_student_history) {
			Intent i = new Intent(getActivity(), Activity_Sparring_OrderUser.class);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		}
	}

	/**
	 * Hides the settings icon behind a spinner until the callback arrives; the handler's error
	 * branch restores the icon.
	 */
	private void getUserInfo() {
		sparring_setting_img.setVisibility(View.INVISIBLE);
		sparring_setting_progress.setVisibility(View.VISIBLE);
		apiCom.Getuser(new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				// Results that arrive after the fragment is no longer visible are dropped, so no
				// views are touched after the user has left.
				if (isVisible()) {
					if (bean.isSuccess()) {
						user = new Gson().fromJson(bean.getData().toString(),
								BeanCoach.class);
						if (user != null) {
							UserKeeper.keepUserInfo(getActivity(), user);
							// The profile is stored both in UserKeeper and in the cache that
							// onResume reads, so the next resume skips the request.
							mACache.put("cache_user", user);

							handler.sendMessage(handler.obtainMessage(
									MSG_GETUSERINFO_SUCC, user));
						}
					} else {
						handler.sendMessage(handler.obtainMessage(
								MSG_GETUSERINFO_ERR, bean.getErrInfo()));
					}
				}
			}
		});
	}

	/**
	 * pageNum is used only when reporting errors; the request itself always asks for pages of 10
	 * rows.
	 */
	private void Getplorderlist(boolean isForce, final int pageNum) {
		errBtnReply.setVisibility(View.GONE);
		errTvInfo.setVisibility(View.GONE);

		sparring_student_progress.setVisibility(View.VISIBLE);
		// The spinner becomes visible at once, but its drawable is started 50 ms later through a
		// new Handler on the current thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				sparring_student_progress.mProgressDrawable.start();
			}
		}, 50);

		apiCom.Getplorderlist(isForce, 0, "", pageNum, 10,
				new ApiRequest() {
					@Override
					public void onResult(BeanRequest bean) {
						if (isVisible()) {
							if (!bean.isSuccess()) {
								GetplorderlistError(pageNum, bean.getErrInfo(),
										REPLY_GET);
							} else {
								// Data that is not a JSON array counts as "no orders", the same as
								// an empty array, and both show the promotion label.
								if (!(bean.getData() instanceof JSONArray)) {
									GetplorderlistError(pageNum,
											"暂时没有学员找您哟~", REPLY_TODO);
								} else {
									Type listType = new TypeToken<ArrayList<BeanOrderSparring>>() {
									}.getType();
									ArrayList<BeanOrderSparring> list = new Gson()
											.fromJson(bean.getData()
													.toString(), listType);

									// Example: an array of 3 orders is posted as
									// MSG_SPARRING_SUCC; an array of 0 orders goes to the error
									// panel with REPLY_TODO.
									if (list != null && list.size() > 0) {
										handler.sendMessage(handler
												.obtainMessage(MSG_SPARRING_SUCC,
														list));
									} else {
										GetplorderlistError(pageNum,
												"暂时没有学员找您哟~", REPLY_TODO);
									}
								}
							}
						}
					}
				});
	}

	/**
	 * When ispl is empty or "否", only the enable prompt is shown and nothing is requested;
	 * otherwise the summary is built and, if the flag is set, page 1 is loaded.
	 */
	private void initDefData(boolean isGetplorderlist) {
		if (TextUtils.isEmpty(user.getIspl())
				|| TextUtils.equals(user.getIspl(), "否")) {// 没有陪练设置过
			sparring_setting_layout.setVisibility(View.GONE);
			sparring_student_title_layout.setVisibility(View.GONE);
			sparring_student_layout.removeAllViews();

			sparring_setting_progress.setVisibility(View.GONE);
			sparring_student_progress.setVisibility(View.GONE);

			errTvInfo.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_home_sparring_144, 0, 0, 0);
			errTvInfo.setText("开启陪练后\n陪练信息将在名片中显示");
			errTvInfo.setVisibility(View.VISIBLE);

			errBtnReply.setText(REPLY_SPARRING);
			errBtnReply.setVisibility(View.VISIBLE);

			return;
		}

		sparring_setting_layout.setVisibility(View.VISIBLE);
		sparring_student_title_layout.setVisibility(View.VISIBLE);
		sparring_setting_img.setVisibility(View.VISIBLE);
		sparring_setting_progress.setVisibility(View.GONE);
		errTvInfo.setVisibility(View.GONE);
		errBtnReply.setVisibility(View.GONE);

		if (isGetplorderlist)
			Getplorderlist(true, 1);

		// Builds HTML with four numbered lines; the font tags colour the values, and Html.fromHtml
		// turns the text into styled text.
		StringBuffer buf = new StringBuffer();
		buf.append("① 每人每小时<font color=\"#ea5c05\"> ￥")
				.append(Common.double2string(user.getPrice())).append("</font> 元<br>");
		// Each subject counts only when it equals "是" exactly; empty or any other value means that
		// subject is off, so both off gives the "not set" line.
		if (TextUtils.equals(user.getSubjecttwo(), "是")
				&& TextUtils.equals(user.getSubjectthree(), "是")) {
			buf.append("② 可陪练<font color=\"#ea5c05\">");
			buf.append(" 科目二 </font> 和 <font color=\"#ea5c05\">");
			buf.append(" 科目三 </font><br>");
		} else if (TextUtils.equals(user.getSubjecttwo(), "是")
				&& !TextUtils.equals(user.getSubjectthree(), "是")) {
			buf.append("② 可陪练<font color=\"#ea5c05\">");
			buf.append(" 科目二 </font><br>");
		} else if (!TextUtils.equals(user.getSubjecttwo(), "是")
				&& TextUtils.equals(user.getSubjectthree(), "是")) {
			buf.append("② 可陪练<font color=\"#ea5c05\">");
			buf.append(" 科目三 </font><br>");
		} else {
			buf.append("② 可陪练项目未设置<br>");
		}

		if (!TextUtils.isEmpty(user.getIsjs())
				&& TextUtils.equals(user.getIsjs(), "是")) {
			buf.append("③ 支持<font color=\"#ea5c05\">").append(" 接送 ")
					.append("</font><br>");
		} else {
			buf.append("③ 不支持 接送<br>");
		}

		// A parse failure leaves both values at 0 and the catch ignores it, which falls to the
		// "provide location" line.
		double lat = 0;
		double lng = 0;
		try {
			lat = Double.valueOf(user.getMap_wd());
			lng = Double.valueOf(user.getMap_jd());
		} catch (Exception e) {
		}
		// Both values must be positive; for example lat 22.5 with lng 0 still shows the prompt
		// instead of the address.
		if (lat > 0 && lng > 0) {
			buf.append("④ 位于<font color=\"#ea5c05\">")
					.append(Common.doNullStr(user.getAddress()))
					.append("</font><br>");
		} else {
			buf.append("④ 请提供位置<br>");
		}

		sparring_setting_content.setText(Html.fromHtml(buf.toString()));
	}

	/**
	 * Each row opens a dialog for its order; a dialog result of 1 reloads page 1 so the list
	 * reflects the change.
	 */
	private ViewOrderSparring createOrderSparring(final BeanOrderSparring bean) {
		ViewOrderSparring view = new ViewOrderSparring(getActivity());
		view.setData(bean);
		view.setOnSparringClickListener(new ViewOrderSparring.OnSparringClickListener() {
			@Override
			public void onClick(View v) {
				if (isVisible()) {
					new DialogOrderUserSparring(getActivity(), bean,
							new DialogOrderUserSparring.Result() {
								@Override
								public void result(DialogOrderUserSparring dialog,
										int newState) {
									if (newState == 1) {
										Getplorderlist(true, 1);
									}
								}
							}).show();
				}
			}
		});
		return view;
	}

	/**
	 * Shows a blocking progress dialog while the flag is saved; the dialog is hidden before the
	 * visibility check, so it closes even if the result is then ignored.
	 */
	private void openSparring() {
		showProgDialog();
		apiCom.postjlsave("ispl", "是", new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				hideProgDialog();

				if (isVisible()) {
					if (!bean.isSuccess()) {
						UtilToast.showErr(getActivity(), bean.getErrInfo());
					} else {
						// The server returns the updated coach record, which replaces user and
						// both caches before MSG_SPARRING_OPEN re-checks whether setup is
						// complete.
						user = new Gson().fromJson(bean.getData().toString(),
								BeanCoach.class);
						if (user != null) {
							UserKeeper.keepUserInfo(getActivity(), user);
							mACache.put("cache_user", user);

							handler.sendEmptyMessage(MSG_SPARRING_OPEN);
						}
					}
				}
			}
		});
	}

	/**
	 * Stops and hides the list spinner, then shows the message with the given button label.
	 */
	private void GetplorderlistError(final int pageNum, final String errInfo,
			final String strReply) {
		sparring_student_layout.removeAllViews();
		sparring_student_progress.mProgressDrawable.stop();
		sparring_student_progress.setVisibility(View.GONE);

		errTvInfo.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.default_getdata_error, 0, 0, 0);
		errTvInfo.setText(errInfo);
		errTvInfo.setVisibility(View.VISIBLE);

		errBtnReply.setText(strReply);
		errBtnReply.setVisibility(View.VISIBLE);

		// Only the empty-list case clears the new-order tag, so a network failure leaves the
		// unread badge as it was.
		if (TextUtils.equals(strReply, REPLY_TODO)) {
			TheNewTag.setOrderSprring(getActivity(), false);
			if (getActivity() instanceof Activity_Main) {
				((Activity_Main) getActivity()).showUnreadTag();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class receives the result only when it is RESULT_OK and carries data.
		if (resultCode == Activity.RESULT_OK && data != null) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
