/*
 * Shows and edits a coach's basic profile (name, phone, memo, sex and head picture) and sends
 * changes to the server. initData takes the user from the ACache entry "cache_user", or fetches it
 * with Getuser when the cache has none. Either way, initDataUser then fills the views. modUserInfo
 * gathers edits into modMap and posts only the fields that differ from the held user. A successful
 * reply replaces user, is written to UserKeeper and the cache, and redraws the views through the
 * handler. A new head picture is chosen in Activity_Photo_Crop, comes back through
 * onActivityResult and is uploaded by updateHead.
 */
package com.jx885.coach.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiPublic;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCoach;
import com.jx885.coach.util.ACache;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilPref;
import com.jx885.coach.view.BaseFragment;
import com.jx885.coach.view.RoundedImageView;
import com.jx885.coach.view.UtilToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrotro.widget.album.Activity_Photo_Crop;

import java.util.HashMap;

/**
 * 基本信息
 */
public class Fragment_UserInfo_Base extends BaseFragment {

	public static final String TAG = Fragment_UserInfo_Base.class.getSimpleName();

	/**
	 * Created in onActivityCreated, so the fetch and save methods rely on it existing by the time
	 * they run.
	 */
	private Api_Common apiCom;

	private TextView tvHeadTips;
	private EditText etRealname;
	private EditText etPhone;
	private EditText etMemo;
	private CheckBox cbSexMan;
	private CheckBox cbSexWoman;
	private RoundedImageView btnHead;
	private Button btnSave;

	/**
	 * Last profile known from the cache or the server; every edit is compared against it, and
	 * modUserInfo returns at once while it is null.
	 */
	private BeanCoach user = null;
	private ACache mACache;

	/**
	 * Pending changes keyed by server field name ("name", "Memo", "sex"). It is never cleared; a
	 * key goes away only when modUserInfo finds its value equal to user's again.
	 */
	private HashMap<String, String> modMap = new HashMap<String, String>();

	private final int MSG_USER_SUCC = 11;
	private final int MSG_USER_SUCC_HEAD = 12;
	/**
	 * Network callbacks post here rather than touching views directly. MSG_USER_SUCC redraws every
	 * field; MSG_USER_SUCC_HEAD reloads only the head image from the "headpic" value in
	 * UserKeeper.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_USER_SUCC:
				initDataUser();
				break;
			case MSG_USER_SUCC_HEAD:
				String userHeadurl = UserKeeper.get(getActivity(), "headpic", "");
				ImageLoader.getInstance().displayImage(ApiPublic.getUrlPhotoHead(userHeadurl), btnHead, SoftApplication.imageOptionsHead);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, R.layout.user_info_item_base);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		apiCom = new Api_Common(getActivity());
		mACache = ACache.get(getActivity());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View initView(LayoutInflater inflater, int ResId) {
		View v = inflater.inflate(ResId, null);
		tvHeadTips = (TextView) v.findViewById(R.id.userinfo_item_head_tips);
		etRealname = (EditText) v.findViewById(R.id.userinfo_item_realname_values);
		etPhone = (EditText) v.findViewById(R.id.userinfo_item_phone_values);
		etMemo = (EditText) v.findViewById(R.id.userinfo_item_memo);
		cbSexMan = (CheckBox) v.findViewById(R.id.setting_item_sex_man);
		cbSexWoman = (CheckBox) v.findViewById(R.id.setting_item_sex_woman);
		btnHead = (RoundedImageView) v.findViewById(R.id.userinfo_item_head);
		btnSave = (Button) v.findViewById(R.id.base_btn_save);

		cbSexMan.setOnClickListener(this);
		cbSexWoman.setOnClickListener(this);
		btnHead.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		// The watchers only reveal the save button when the text differs from user; they never
		// hide it. If the saved name is "A", typing "AB" shows the button, and deleting back to
		// "A" leaves it shown until initDataUser hides it.
		etRealname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (user != null && !TextUtils.equals(user.getName(), s.toString())) {
					btnSave.setVisibility(View.VISIBLE);
				}
			}
		});

		etMemo.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (user != null && !TextUtils.equals(user.getMemo(), s.toString())) {
					btnSave.setVisibility(View.VISIBLE);
				}
			}
		});
		return v;
	}

	@Override
	public void initData() {
		// A cache hit fills the views at once; a miss leaves them empty until the server reply
		// arrives.
		user = (BeanCoach) mACache.getAsObject("cache_user");
		if (user == null) {
			getUserInfo();
		} else {
			initDataUser();
		}
	}

	private void initDataUser() {
		// Set when the name is empty, the sex is neither accepted value, or no head picture is
		// stored; the result is saved as the "is_lack_base" preference.
		boolean isLack = false;
		// The shown name is read from UserKeeper, while modUserInfo compares the field against
		// user.getName().
		String username = UserKeeper.get(getActivity(), "name", "");
		if (TextUtils.isEmpty(username)) {
			etRealname.setText("");
			isLack = true;
		}else {
			etRealname.setText(username);
		    // Puts the cursor after the last character so editing continues at the end.
		    Selection.setSelection(etRealname.getText(), etRealname.length());
		}
		etPhone.setText(Common.doNullStr(user.getPhone()));
		etMemo.setText(Common.doNullStr(user.getMemo()));

		// Only the two accepted values tick a box. Any other value, null included, leaves both
		// boxes as they are and marks the profile incomplete.
		if (!TextUtils.isEmpty(user.getSex()) && (TextUtils.equals("\u7537", user.getSex()) || TextUtils.equals("\u5973", user.getSex()))) {
			if (TextUtils.equals("\u5973", user.getSex())) {
				cbSexWoman.setChecked(true);
			}
			if (TextUtils.equals("\u7537", user.getSex())) {
				cbSexMan.setChecked(true);
			}
		} else {
			isLack = true;
		}

		String userHeadurl = UserKeeper.get(getActivity(), "headpic", "");
		if (!TextUtils.isEmpty(userHeadurl)) {
			ImageLoader.getInstance().displayImage(ApiPublic.getUrlPhotoHead(userHeadurl), btnHead, SoftApplication.imageOptions);
			tvHeadTips.setText("点击修改头像");
		}else {
			isLack = true;
			btnHead.setImageResource(R.drawable.btn_add_img);
			tvHeadTips.setText("点击上传头像");
		}
		// The setText calls above fire the watchers and may reveal the save button, so it is
		// hidden again as the last view step.
		btnSave.setVisibility(View.GONE);
		UtilPref.setPreference(getActivity(), "is_lack_base", isLack);
	}

	@Override
	public void onClick(View v) {
		if (v == btnHead) {
			String userHeadurl = UserKeeper.get(getActivity(), "headpic", "");
			Intent i = new Intent(getActivity(), Activity_Photo_Crop.class);
			i.putExtra("showType", 1);
			if (!TextUtils.isEmpty(userHeadurl)) {
				i.putExtra("imgUrl", ApiPublic.getUrlPhotoHead(userHeadurl));
			}
			i.putExtra("title", "我的头像");
			// The current picture's URL is passed only when one is stored, so the crop screen can
			// show it.
			startActivityForResult(i, REQ_CHOOSE_HEAD);
		}else if (v == btnSave) {
			modUserInfo(false);
		} else if (v == cbSexMan) {
			// A sex click ticks one box, clears the other and saves at once, together with any
			// pending name or memo edits.
			modMap.put("sex", "\u7537");
			cbSexMan.setChecked(true);
			cbSexWoman.setChecked(false);
			modUserInfo(false);
		} else if (v == cbSexWoman) {
			modMap.put("sex", "\u5973");
			cbSexWoman.setChecked(true);
			cbSexMan.setChecked(false);
			modUserInfo(false);
		}
	}

	private void getUserInfo() {
		apiCom.Getuser(new ApiRequest() {
            @Override
            public void onResult(BeanRequest bean) {
                // The reply is dropped when the fragment is not visible; user then stays null and
                // saves do nothing.
                if (bean.isSuccess() && isVisible()) {
                    user = new Gson().fromJson(bean.getData().toString(), BeanCoach.class);
                    if (user != null) {
                        UserKeeper.keepUserInfo(getActivity(), user);
                        mACache.put("cache_user", user);
                        handler.sendEmptyMessage(MSG_USER_SUCC);
                    }
                }
            }
        });
	}

	/**
	 * 保存信息
	 */
	private void modUserInfo(final boolean isFinish) {
		if (user == null) {
			return;
		}
		// If the saved memo is "x" and the field holds "y", "Memo" is put as "y"; when the field
		// returns to "x", the key is removed. Name works the same way.
		if (!TextUtils.equals(user.getName(), etRealname.getText().toString())) {
			modMap.put("name", etRealname.getText().toString());
		}else if(modMap.containsKey("name")) {
			modMap.remove("name");
		}
		if (!TextUtils.equals(user.getMemo(), etMemo.getText().toString())) {
			modMap.put("Memo", etMemo.getText().toString());
		}else if(modMap.containsKey("Memo")) {
			modMap.remove("Memo");
		}

		// Clicking the sex already saved removes the key, so nothing is sent unless the name or
		// memo also changed.
		if (TextUtils.equals(user.getSex(), modMap.get("sex"))) {
			modMap.remove("sex");
		}

		// With an empty map no dialog is shown and no request is made.
		if (modMap.size() > 0) {
			showProgDialog();
			apiCom.postjlsave(modMap, new ApiRequest() {
                @Override
                public void onResult(BeanRequest bean) {
                    // The dialog is closed first so it disappears on both success and failure.
                    hideProgDialog();
                    if (!bean.isSuccess()) {
                        UtilToast.showErr(getActivity(), bean.getErrInfo());
                    } else {
                        // The reply body becomes the new user, so later comparisons run against
                        // the server's copy.
                        user = new Gson().fromJson(bean.getData().toString(), BeanCoach.class);
                        if (user != null) {
                            UserKeeper.keepUserInfo(getActivity(), user);
                            mACache.put("cache_user", user);
                            // With isFinish the activity closes with a slide animation; otherwise
                            // the views are redrawn from the new user.
                            if (isFinish) {
                                UtilToast.showConfirm(getActivity(), "修改成功");
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                            } else {
                                handler.sendEmptyMessage(MSG_USER_SUCC);
                            }
                        }
                        if (isFinish) {
                            UtilToast.showConfirm(getActivity(), "修改成功");
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                        }
                    }
                }
            });

		}
	}

	/**
	 * Request code that links startActivityForResult in onClick with the check in
	 * onActivityResult.
	 */
	private final int REQ_CHOOSE_HEAD = 0x15;
	/**
	 * 更新头像
	 */
	private void updateHead(final String imagePath) {
		showProgDialog("更新中...");
		// On success only the "headpic" key in UserKeeper is updated, not the whole profile. The
		// head image is reloaded even if parsing produced no user.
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results count. The request code must match and data must be non-null before the
		// "imagePath" extra is sent to updateHead.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQ_CHOOSE_HEAD && data != null) {
				String imagePath = data.getStringExtra("imagePath");
				updateHead(imagePath);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
