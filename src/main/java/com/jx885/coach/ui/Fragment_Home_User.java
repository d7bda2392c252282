/*
 * Shows the coach's home "me" tab: a header with name, round head photo and a blurred background
 * picture, two new-item badges, and rows that open other screens. Header data comes from the
 * UserKeeper store, which is filled from the "cache_user" ACache entry, from a Getuser request,
 * from the login screen's result or from a head upload. Results from network callbacks reach the
 * views through the handler, and login checks send the user to Activity_Login with REQ_LOGIN.
 * onActivityResult handles the login and head-crop results.
 */
package com.jx885.coach.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiPublic;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCoach;
import com.jx885.coach.dialog.DialogOrdercar;
import com.jx885.coach.ui.marketing.Activity_Order_Pending;
import com.jx885.coach.ui.sparring.Activity_Sparring;
import com.jx885.coach.ui.user.Activity_UserInfo;
import com.jx885.coach.util.ACache;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.FastBlur;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.TheNewTag;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.view.BaseFragment;
import com.jx885.coach.view.CircularImage;
import com.jx885.coach.view.UtilToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welrotro.widget.album.Activity_Photo_Crop;

public class Fragment_Home_User extends BaseFragment {
	public static final String TAG = Fragment_Home_User.class.getSimpleName();

	private Api_Common apiCom;
	private ACache mACache;

	private BeanCoach user = null;
	private ImageView mImgHeadBg;
	private CircularImage mImgHead;
	private TextView tvHeadName, tvHeadTips;
	private ImageView imgOrderNew,imgSparringNew;

	/**
	 * The handler ignores msg.obj and both cases re-read UserKeeper, so callers must store new
	 * data there before sending a message.
	 */
	private final int MSG_GETUSERINFO_SUCC = 11;
	private final int MSG_USER_SUCC_HEAD = 12;
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GETUSERINFO_SUCC:
				initDefData();
				break;
			case MSG_USER_SUCC_HEAD: {
				// updateHead writes "headpic" to UserKeeper before sending this message, so the
				// new picture is loaded here; the blurred background is not redrawn.
				String userHeadurl = UserKeeper.get(getActivity(), "headpic", "");
				ImageLoader.getInstance().displayImage(ApiPublic.getUrlPhotoHead(userHeadurl), mImgHead, SoftApplication.imageOptionsHead);
			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_home_user);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// apiCom and mACache stay null until this runs; initData, getUserInfo and updateHead all
		// use them.
		apiCom = new Api_Common(getActivity());
		mACache = ACache.get(getActivity());
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressLint("NewApi")
	@Override
	public View initView(LayoutInflater inflater, int ResId) {
		View v = inflater.inflate(ResId, null);

		mImgHeadBg = (ImageView) v.findViewById(R.id.user_info_bg);
		mImgHead = (CircularImage) v.findViewById(R.id.user_info_headphoto);
		tvHeadTips = (TextView) v.findViewById(R.id.user_info_tips);
		tvHeadName = (TextView) v.findViewById(R.id.user_info_name);
		imgOrderNew = (ImageView) v.findViewById(R.id.user_me_order_new);
		imgSparringNew = (ImageView) v.findViewById(R.id.main_sparring_new);

		v.findViewById(R.id.main_ordercar_btn).setOnClickListener(this);
		v.findViewById(R.id.main_sparring_btn).setOnClickListener(this);
		v.findViewById(R.id.user_info_headphoto_click).setOnClickListener(this);
		v.findViewById(R.id.user_info_head_layout).setOnClickListener(this);
		v.findViewById(R.id.user_me_ordercar_layout).setOnClickListener(this);
		v.findViewById(R.id.user_me_order_layout).setOnClickListener(this);
		v.findViewById(R.id.user_invite_coach_layout).setOnClickListener(this);
		v.findViewById(R.id.user_invite_stu_layout).setOnClickListener(this);
		v.findViewById(R.id.user_me_identity_layout).setOnClickListener(this);
		v.findViewById(R.id.user_me_setting_layout).setOnClickListener(this);
		v.findViewById(R.id.user_me_help_layout).setOnClickListener(this);
		v.findViewById(R.id.user_me_tel_layout).setOnClickListener(this);

		// On Lollipop and later the status bar is made transparent and content is laid out behind
		// it. On KitKat the translucent flag gives the same effect. In both cases the
		// actionbar_statusbar placeholder is sized to the status bar height so header content
		// starts below the bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getActivity().getWindow();
			// Clear the translucent status flag
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// Lay the content out behind the status bar
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			// Draw the system bar backgrounds ourselves
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
			ImageView statusbar = (ImageView) v.findViewById(R.id.actionbar_statusbar);
			// The height is set on the existing layout params before the view is attached, so the
			// first layout pass already uses it.
			statusbar.getLayoutParams().height = Common.getStatusBarHeight(getActivity());
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			ImageView statusbar = (ImageView) v.findViewById(R.id.actionbar_statusbar);
			statusbar.getLayoutParams().height = Common.getStatusBarHeight(getActivity());
		}
		
		
		return v;
	}
	
	
	@Override
	public void onResume() {
		// Runs on every resume, so the name, pictures and new-item badges are refreshed after
		// returning from other screens; logged out, the "请登录" header stays.
		if (UserKeeper.getUserId(getActivity()) > 0) initDefData();
		super.onResume();
	}

	@Override
	public void initData() {
		// Three cases: logged out clears the header; a cached user draws straight from UserKeeper;
		// no cache entry fetches the user from the server first.
		int userId = UserKeeper.getUserId(getActivity());
		if (userId <= 0) {
			initDataClean();
		} else {
			// "cache_user" is the same key that getUserInfo and updateHead write.
			user = (BeanCoach) mACache.getAsObject("cache_user");
			if (user == null) {
				getUserInfo();
			} else {
				initDefData();
			}
		}
	}

	private void initDataClean() {
		tvHeadName.setText("请登录");
		tvHeadTips.setVisibility(View.GONE);
	}

	/**
	 * Reads UserKeeper rather than the user field. The background prefers "indexpic", then
	 * "headpic", then a bundled drawable. For example, an empty indexpic with a set headpic puts
	 * the blurred head photo behind the header.
	 */
	private void initDefData() {
		// 设置默认值

		String realName = UserKeeper.get(getActivity(), "name", "");
		String userHeadurl = UserKeeper.get(getActivity(), "headpic", "");
		String indexPicUrl = UserKeeper.get(getActivity(), "indexpic", "");

		if (!TextUtils.isEmpty(indexPicUrl)) {
			setHeadBgPic(ApiPublic.getUrlPhotoHead(indexPicUrl));
		} else {
			if (!TextUtils.isEmpty(userHeadurl)) {
				setHeadBgPic(ApiPublic.getUrlPhotoHead(userHeadurl));
			} else {
				mImgHeadBg.setImageResource(R.drawable.person_bg_head);
			}
		}

		if (!TextUtils.isEmpty(userHeadurl)) {
			ImageLoader.getInstance().displayImage(ApiPublic.getUrlPhotoHead(userHeadurl), mImgHead, SoftApplication.imageOptionsHead);
		} else {
			mImgHead.setImageResource(R.drawable.icon_head_upload);
		}

		tvHeadName.setText(realName);
		tvHeadTips.setText("点击查看我的名片");
		tvHeadTips.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_left_click, 0);

		tvHeadTips.setVisibility(View.VISIBLE);

		// Badge visibility is recomputed on each call, so onResume refreshes it after the other
		// screens return.
		imgOrderNew.setVisibility(TheNewTag.getMainOrderIsShowTag(getActivity()) ? View.VISIBLE : View.GONE);
		imgSparringNew.setVisibility(TheNewTag.getOrderSprring(getActivity()) ? View.VISIBLE : View.GONE);
	}

	private void setHeadBgPic(String url) {
		// loadImage is asynchronous and delivers only the bitmap; the view is set in the callback.
		ImageLoader.getInstance().loadImage(url, SoftApplication.imageOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mImgHeadBg.setImageBitmap(loadedImage);
				// Blur the background once the image has been laid out
				mImgHeadBg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						mImgHeadBg.getViewTreeObserver().removeOnPreDrawListener(this);
						mImgHeadBg.buildDrawingCache();
						Bitmap bmp = mImgHeadBg.getDrawingCache();
						mImgHeadBg.setImageBitmap(FastBlur.getBlurBitmap(bmp, mImgHeadBg));
						return true;
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {

		// The first chain handles actions that do not need a login. The dial, invite and help
		// branches return. The order-car and sparring branches do not return, so they also reach
		// ensureLoggedIn, which opens the login screen when logged out; the switch has no case for
		// those ids.
		if (v.getId() == R.id.main_ordercar_btn || v.getId() == R.id.user_me_ordercar_layout) {
			new DialogOrdercar(getActivity()).show();
		}else if(v.getId() == R.id.main_sparring_btn){
			// 模拟陪练
			Intent i = new Intent(getActivity(), Activity_Sparring.class);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}else if(v.getId() == R.id.user_me_tel_layout){
			// call tel
			Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:01234567890"));
	        startActivity(phoneIntent);
			return;
		}else if(v.getId() == R.id.user_invite_coach_layout){
			Intent i = new Intent(getActivity(), Activity_Invite.class);
			i.putExtra("showType", 0);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			return ;
		}else if(v.getId() == R.id.user_invite_stu_layout){
			Intent i = new Intent(getActivity(), Activity_Invite.class);
			i.putExtra("showType", 1);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			return ;
		}else if(v.getId() == R.id.user_me_help_layout){
			Intent i = new Intent(getActivity(), Activity_Help.class);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			return ;
		}
		
		// Every action below needs a logged-in user.
		if(!ensureLoggedIn()){
			return ;
		}

		switch (v.getId()) {
		case R.id.user_info_head_layout: {
			// 我的名片
			Intent i = new Intent(getActivity(), Activity_CoachWeb.class);
			// The card page gets the current user id appended as its last query parameter.
			i.putExtra("url", "http://weixin.coachapp.example/App/NewApp/Peilian/Coachindex.aspx?from=singlemessage&isappinstalled=0&jlpid=" + UserKeeper.getUserId(getActivity()));
			i.putExtra("isShowActionbar", true);
			i.putExtra("isShowShare", true);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

		}break;
		
		case R.id.user_info_headphoto_click:
			// With a stored head photo, the crop screen is opened for a REQ_UPLOAD_HEAD result
			// whose "imagePath" goes to updateHead. Without one, the basic profile screen opens
			// instead, and no result is requested.
			String userHeadurl = UserKeeper.get(getActivity(), "headpic", "");
			if(!TextUtils.isEmpty(userHeadurl)){
				Intent i = new Intent(getActivity(), Activity_Photo_Crop.class);
				i.putExtra("imgUrl", ApiPublic.getUrlPhotoHead(userHeadurl));
				i.putExtra("showType", 1);
				i.putExtra("title", "我的头像");
				startActivityForResult(i, REQ_UPLOAD_HEAD);
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}else{
				Intent i = new Intent(getActivity(), Activity_UserInfo.class);
				i.putExtra("title", "基本资料");
				i.putExtra("showType", 1);
				i.putExtra("showSave", false);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
			break;

		case R.id.user_me_order_layout: {
			Intent i = new Intent(getActivity(), Activity_Order_Pending.class);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}break;
		case R.id.user_me_identity_layout: {
			Intent i = new Intent(getActivity(), Activity_UserInfo.class);
			i.putExtra("title", "教练证");
			i.putExtra("showType", 2);
			i.putExtra("showSave", true);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}break;
		case R.id.user_me_setting_layout:
			Intent i = new Intent(getActivity(), Activity_Setting.class);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns false and opens the login screen for REQ_LOGIN when no user id above zero is stored.
	 * It first clears the stored user info through keepUserInfo(null).
	 */
	private boolean ensureLoggedIn(){
		int userId = UserKeeper.getUserId(getActivity());
		if (userId <= 0) {
			UserKeeper.keepUserInfo(getActivity(), null);
			Intent i = new Intent(getActivity(), Activity_Login.class);
			startActivityForResult(i, REQ_LOGIN);
			getActivity().overridePendingTransition(R.anim.push_up_in, android.R.anim.fade_out);

			return false;
		}
		return true;
	}
	
	
	/**
	 * The response is dropped when the request fails or the fragment is not visible, so the header
	 * keeps its old content. On success the user is saved to UserKeeper and the cache before the
	 * message is posted, because initDefData reads only UserKeeper.
	 */
	private void getUserInfo() {
		int userId = UserKeeper.getUserId(getActivity());
		if (userId <= 0) {
			Intent i = new Intent(getActivity(), Activity_Login.class);
			startActivityForResult(i, REQ_LOGIN);
			getActivity().overridePendingTransition(R.anim.push_up_in, android.R.anim.fade_out);
		}else{
			apiCom.Getuser(new ApiRequest() {
				@Override
				public void onResult(BeanRequest bean) {
					if (bean.isSuccess() && isVisible()) {
						// Parses the response's data by its toString form into a BeanCoach; a null
						// result skips every later step.
						user = new Gson().fromJson(bean.getData().toString(), BeanCoach.class);
						if (user != null) {
							UserKeeper.keepUserInfo(getActivity(), user);
							mACache.put("cache_user", user);
							handler.sendMessage(handler.obtainMessage(MSG_GETUSERINFO_SUCC, user));
						}
					}
				}
			});
		}
	}

	/**
	 * These request codes differ from the handler's message codes, 11 and 12; onActivityResult
	 * dispatches on them.
	 */
	private final int REQ_LOGIN = 21;
	private final int REQ_UPLOAD_HEAD = 22;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("info", "requestCode=" + requestCode + ",resultCode="+resultCode+",data" + (data == null ? "=null" : "!=null"));

		// Leaving the login screen while still logged out finishes the host activity. A login that
		// returns RESULT_OK with data takes the user from the "data" extra and redraws the header;
		// any other result clears it.
		if (requestCode == REQ_LOGIN) {
			int userId = UserKeeper.getUserId(getActivity());
			if (userId <= 0) {
				getActivity().finish();
			} else {
				if (resultCode != Activity.RESULT_OK || data == null) {
					initDataClean();
				} else if (data != null) {
					user = (BeanCoach) data.getSerializableExtra("data");
					initDefData();
				}
			}
		}

		// Past this point only RESULT_OK results with data continue, including a successful login.
		// Only these reach super.onActivityResult.
		if(resultCode != Activity.RESULT_OK || data == null){
			return ;
		}
		
		if (requestCode == REQ_UPLOAD_HEAD) {
			String imagePath = data.getStringExtra("imagePath");
			updateHead(imagePath);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The progress dialog is hidden on every response before branching. A failure shows an error
	 * toast. On success the new head URL and user are stored, and MSG_USER_SUCC_HEAD is sent even
	 * when parsing returns null, in which case the handler redisplays the stored head picture.
	 */
	private void updateHead(String imagePath) {
		
		showProgDialog("更新中...");
		apiCom.Posthead(imagePath, new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				hideProgDialog();
				
				if (!bean.isSuccess()) {
					UtilToast.showErr(getActivity(), "头像更新失败");
				} else {
					user = new Gson().fromJson(bean.getData().toString(), BeanCoach.class);
					if (user != null) {
						UserKeeper.set(getActivity(), "headpic", user.getHeadpic());
						mACache.put("cache_user", user);
					}
					
					handler.sendEmptyMessage(MSG_USER_SUCC_HEAD);
				}
			}
		});
	}

}
