/*
 * Drives the home discovery tab: it builds a view with entries for booked training, paid sparring,
 * a city picker and a promotion slot, then fills them from cached or fetched data. Two requests
 * feed it: the promotion is fetched once in onActivityCreated, and the coach record is read from
 * cache or the API on every onResume. Both callbacks only post messages to the handler, which is
 * the single place that writes the sparring tips and the promotion view, using the shared user
 * field or the message object. Clicks open the matching activities, and the picked city comes back
 * through onActivityResult into the action bar button.
 */
package com.jx885.coach.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCoach;
import com.jx885.coach.bean.BeanHotSell;
import com.jx885.coach.ui.ordercar.Activity_OrderCar;
import com.jx885.coach.ui.sparring.Activity_Sparring;
import com.jx885.coach.ui.web.Activity_Web;
import com.jx885.coach.util.ACache;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.TheNewTag;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.view.BaseFragment;
import com.jx885.coach.view.ViewHotSell;
import com.welrotro.widget.pickercity.Activity_Pickercity;

public class Fragment_Home_Find extends BaseFragment {
	public static final String TAG = Fragment_Home_Find.class.getSimpleName();
	/**
	 * 主页-发现<br>
	 * 预约训练,陪练,热卖
	 */

	private Api_Common apiCom;
	private Button actionbarCity;
	private View main_sparring_layout;
	private TextView main_sparring_tips;
	private TextView main_sparring_count;
	private View main_ordercar_layout;
	private TextView main_ordercar_tips;
	private TextView main_ordercar_count;
	private LinearLayout main_hotsell_layout;
	private ProgressBar main_hotsell_prog;

	/**
	 * Per-context cache that keeps the coach record under the key cache_user, so a resume that
	 * finds it there makes no network call.
	 */
	private ACache mACache;
	/**
	 * Coach record shared by getUserInfo and the handler; it must be set before
	 * MSG_GETUSERINFO_SUCC is sent, because the handler reads this field directly instead of the
	 * message.
	 */
	private BeanCoach user = null;
	/**
	 * Message codes the request callbacks send to the handler, one success code and one error code
	 * per request.
	 */
	private final int MSG_GETUSERINFO_SUCC = 11;
	private final int MSG_GETUSERINFO_ERR = 12;
	private final int MSG_GET_HOTSELL_SUCC = 13;
	private final int MSG_GET_HOTSELL_ERR = 14;

	/**
	 * Applies request results to the views through the message queue of the thread that creates
	 * the fragment, so the request callbacks never touch views themselves.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_GETUSERINFO_ERR) {
				main_sparring_tips
						.setText("付费陪练，有学员需求，我立即通知您");
			} else if (msg.what == MSG_GETUSERINFO_SUCC) {

				// 陪练显示教练
				if (!TextUtils.isEmpty(user.getIspl())
						&& !TextUtils.equals(user.getIspl(), "否")) {
					StringBuffer buf = new StringBuffer();
					buf.append("每人每小时<font color=\"#ea5c05\"> ￥")
							.append(Common.double2string(user.getPrice()))
							.append("</font> 元<br>");
					main_sparring_tips.setText(Html.fromHtml(buf.toString()));
				} else {
					main_sparring_tips.setText("快点我启用陪练吧~");
				}
			} else if (msg.what == MSG_GET_HOTSELL_SUCC) {
				BeanHotSell sell = (BeanHotSell) msg.obj;
				// Clears the slot first so a repeated load leaves exactly one promotion view, then
				// hides the spinner.
				main_hotsell_layout.removeAllViews();
				main_hotsell_layout.addView(createHotSell(sell));
				main_hotsell_prog.setVisibility(View.GONE);
			} else if (msg.what == MSG_GET_HOTSELL_ERR) {
				// On failure only the spinner is hidden; the slot keeps whatever it already
				// showed.
				main_hotsell_prog.setVisibility(View.GONE);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_home_find);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Both helpers are created before any request, since getHotSell here and getUserInfo in
		// onResume depend on them.
		apiCom = new Api_Common(getActivity());
		mACache = ACache.get(getActivity());

		super.onActivityCreated(savedInstanceState);
		// The promotion is loaded once per activity creation, unlike the coach record, which
		// reloads on each resume.
		getHotSell();
	}

	@SuppressLint("NewApi")
	@Override
	public View initView(LayoutInflater inflater, int ResId) {
		View v = inflater.inflate(ResId, null);

		// From API 19 the status bar becomes translucent and the spacer image is stretched to the
		// status bar height so content starts below it.
		if (Build.VERSION.SDK_INT >= 19) {
			// 透明状态栏
			getActivity().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 设置根布局的参数
			ImageView statusbar = (ImageView) v
					.findViewById(R.id.actionbar_statusbar);
			statusbar.getLayoutParams().height = Common
					.getStatusBarHeight(getActivity());
		}
		// On API 21 and up both blocks run: the translucent flags set above are cleared and
		// replaced by a transparent, app-drawn status bar with fullscreen layout, while the spacer
		// height from the first block still keeps content clear of the bar.
		if (Build.VERSION.SDK_INT >= 21) {
			// 设置状态栏颜色
			Window window = getActivity().getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}

		actionbarCity = (Button) v.findViewById(R.id.actionbar_city);

		main_ordercar_layout = v
				.findViewById(R.id.main_ordercar_layout);
		main_sparring_layout = v
				.findViewById(R.id.main_sparring_layout);

		main_hotsell_layout = (LinearLayout) v
				.findViewById(R.id.main_hotsell_layout);

		main_ordercar_tips = (TextView) v
				.findViewById(R.id.main_ordercar_tips);
		main_ordercar_count = (TextView) v
				.findViewById(R.id.main_ordercar_count);
		main_sparring_tips = (TextView) v
				.findViewById(R.id.main_sparring_tips);
		main_sparring_count = (TextView) v
				.findViewById(R.id.main_sparring_count);

		main_hotsell_prog = (ProgressBar) v
				.findViewById(R.id.main_hotsell_prog);

		// The fragment itself is the click listener; onClick tells sources apart by comparing view
		// references.
		actionbarCity.setOnClickListener(this);

		main_ordercar_layout.setOnClickListener(this);
		main_sparring_layout.setOnClickListener(this);

		v.findViewById(R.id.main_mall_view_shop).setOnClickListener(this);
		v.findViewById(R.id.main_mall_view_userscar).setOnClickListener(this);
		v.findViewById(R.id.main_mall_view_insurance).setOnClickListener(this);
		v.findViewById(R.id.main_mall_view_maintenance)
				.setOnClickListener(this);

		return v;
	}

	@Override
	public void initData() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// The coach record is re-read on every resume, from cache when present or from the API
		// otherwise, so the sparring tips are refreshed each time the tab returns.
		getUserInfo();

		// 预约训练数量的提示
		main_ordercar_count.setVisibility(View.GONE);
		// The order-car badge is always hidden, while the sparring badge follows the flag kept by
		// TheNewTag.
		main_sparring_count.setVisibility(TheNewTag
				.getOrderSprring(getActivity()) ? View.VISIBLE : View.GONE);

	}

	@Override
	public void onClick(View v) {
		if (v == main_ordercar_layout) {
			Intent i = new Intent(getActivity(), Activity_OrderCar.class);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			return;
		} else if (v == main_sparring_layout) {
			Intent i = new Intent(getActivity(), Activity_Sparring.class);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);

			return;
		} else if (v == actionbarCity) {
			Intent i = new Intent(getActivity(), Activity_Pickercity.class);
			// Started for a result; the chosen city comes back to onActivityResult under
			// REQ_PICKERCITY.
			startActivityForResult(i, REQ_PICKERCITY);
			getActivity().overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			return;
		}
	}

	/**
	 * 获取教练信息
	 */
	private void getUserInfo() {
		// On a cache hit the handler is told at once and no request is made.
		user = (BeanCoach) mACache.getAsObject("cache_user");
		if (user != null) {
			handler.sendEmptyMessage(MSG_GETUSERINFO_SUCC);
		} else {
			apiCom.Getuser(new ApiRequest() {

				@Override
				public void onResult(BeanRequest bean) {
					// Results arriving while the fragment is not visible are dropped, so the
					// handler only updates views that are shown.
					if (Fragment_Home_Find.this.isVisible()) {
						if (bean.isSuccess()) {
							user = new Gson().fromJson(bean.getData()
									.toString(), BeanCoach.class);
							// A parsed record is stored both through UserKeeper and in the cache,
							// so the next resume takes the cache path; if parsing yields null, no
							// message is sent and the tips stay as they were.
							if (user != null) {
								// 更新教练信息
								UserKeeper.keepUserInfo(getActivity(), user);
								mACache.put("cache_user", user);
								handler.sendEmptyMessage(MSG_GETUSERINFO_SUCC);
							}
						} else {
							handler.sendEmptyMessage(MSG_GETUSERINFO_ERR);
						}
					}
				}

			});
		}
	}

	/** 获取广告位 */
	private void getHotSell() {
		// The spinner is shown before the request; each branch of the callback that runs while
		// visible sends a message that hides it.
		main_hotsell_prog.setVisibility(View.VISIBLE);
		apiCom.Getmat(true, new ApiRequest() {

			@Override
			public void onResult(BeanRequest bean) {
				if (Fragment_Home_Find.this.isVisible()) {
					if (bean.isSuccess()) {
						BeanHotSell sell = new Gson().fromJson(bean.getData()
								.toString(), BeanHotSell.class);
						// The parsed object travels in msg.obj, because the handler has no field
						// for it.
						if (sell != null) {
							handler.sendMessage(handler.obtainMessage(
									MSG_GET_HOTSELL_SUCC, sell));
						} else {
							handler.sendEmptyMessage(MSG_GET_HOTSELL_ERR);
						}
					} else {
						handler.sendEmptyMessage(MSG_GET_HOTSELL_ERR);
					}
				}
			}

		});
	}

	/**
	 * Wraps one promotion in a view whose click opens its URL in the in-app web screen with action
	 * bar and share enabled.
	 */
	private ViewHotSell createHotSell(final BeanHotSell sell) {
		ViewHotSell v = new ViewHotSell(getActivity());
		v.setOnHotSellClickListener(new ViewHotSell.OnHotSellClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), Activity_Web.class);
				i.putExtra("url", sell.getUrl());
				i.putExtra("isShowActionbar", true);
				i.putExtra("isShowShare", true);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);

			}
		});
		v.setData(sell);

		return v;
	}

	/**
	 * Request code matched in onActivityResult to recognise the city picker's reply.
	 */
	private final int REQ_PICKERCITY = 11;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or empty results return early without calling super; only OK results with data
		// reach the city check and then super.
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == REQ_PICKERCITY && data != null) {
				String city = data.getStringExtra("city");
				// An empty city leaves the button label unchanged.
				if (!TextUtils.isEmpty(city))
					actionbarCity.setText(city);
			}
		} else {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
