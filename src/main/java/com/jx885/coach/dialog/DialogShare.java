/*
 * Shows a full-width sheet at the bottom of the screen with five share targets, and on a tap runs
 * that target's share action, reports the matching SHARE_* constant to the OnTypeListener and
 * closes. The text, link and image come from setData, and the QQ client and its listener come from
 * setTencent, so both must be called before the matching button is tapped. The WeChat buttons go
 * through WeixinShareManager and the QQ buttons through Tencent with a Bundle of fields. The SMS
 * button opens DialogShareSms, whose result either starts a contact picker in the host Activity or
 * hands the number to sendSms.
 */
package com.jx885.coach.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.api.sms.ApiSms;
import com.jx885.coach.view.UtilToast;
import com.welrotro.share.wx.WeixinShareManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class DialogShare extends Dialog {

	/**
	 * Kept as an Activity rather than a plain Context because the contact picker is started with
	 * startActivityForResult, which only an Activity has.
	 */
	private Activity ctx;
	private Button btnWXFriend, btnWXChat, btnQzone, btnQQChat, btnSms;
	/**
	 * Share payload, null until setData runs; the QQ paths call length() on content, so setData
	 * must come first.
	 */
	private String title, content, shareUrl, imageUrl;
	private OnTypeListener onListener;

	private Tencent mTencent;
	private IUiListener mTencentListener;

	/**
	 * Values passed to OnTypeListener.result; the listener gets -1 only if a view other than these
	 * five buttons reached the click handler.
	 */
	public final static int SHARE_WX_FRIEND = 1;// 微信朋友圈
	public final static int SHARE_WX_CHAT = 2;// 微信好友
	public final static int SHARE_QQ_QZONE = 3;// qq空间
	public final static int SHARE_QQ_CHAT = 4;// qq好友
	public final static int SHARE_SMS = 5;// 短信好友

	/**
	 * Request code for the contact picker; the picked contact comes back to the host Activity's
	 * onActivityResult under this code, not to this dialog.
	 */
	public final static int REQ_CHOOST_CONTACTS = 801;// 选择联系人

	public interface OnTypeListener {
		/** 定义接口方法，对应回调接口中的方法 */
		void result(int type);
	}

	public DialogShare(Activity context, OnTypeListener onListener) {
		super(context, R.style.mmdialog);
		this.ctx = context;
		this.onListener = onListener;
	}

	public void setData(String title, String content, String shareUrl,
			String imageUrl) {
		this.title = title;
		this.content = content;
		this.shareUrl = shareUrl;
		this.imageUrl = imageUrl;
	}

	/**
	 * Uses the app name string resource as the title, which the QQ shares and the WeChat chat
	 * share put in their title field.
	 */
	public void setData(String content, String shareUrl, String imageUrl) {
		setData(ctx.getResources().getString(R.string.app_name), content,
				shareUrl, imageUrl);
	}

	public void setTencent(Tencent mTencent, IUiListener mTencentListener) {
		this.mTencent = mTencent;
		this.mTencentListener = mTencentListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Full width, content height and bottom gravity together make the dialog sit as a sheet
		// along the bottom edge.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);

		btnWXFriend = (Button) findViewById(R.id.share_weixin_friends);
		btnWXChat = (Button) findViewById(R.id.share_weixin_chat);
		btnQzone = (Button) findViewById(R.id.share_qq_qzone);
		btnQQChat = (Button) findViewById(R.id.share_qq_chat);
		btnSms = (Button) findViewById(R.id.share_sms);

		btnWXFriend.setOnClickListener(onClick);
		btnWXChat.setOnClickListener(onClick);
		btnQzone.setOnClickListener(onClick);
		btnQQChat.setOnClickListener(onClick);
		btnSms.setOnClickListener(onClick);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without a listener a tap only closes the dialog and no share is started.
			if (onListener == null) {
				dismiss();
				return;
			}

			int type = -1;
			if (v == btnWXFriend) {
				type = SHARE_WX_FRIEND;
				// Passes SHARE_WX_FRIEND as the WeChat share type, while the chat button passes
				// the library's WEIXIN_SHARE_TYPE_TALK.
				shareToWeiXin(SHARE_WX_FRIEND);
			} else if (v == btnWXChat) {
				type = SHARE_WX_CHAT;
				shareToWeiXin(WeixinShareManager.WEIXIN_SHARE_TYPE_TALK);
			} else if (v == btnQzone) {
				type = SHARE_QQ_QZONE;
				shareToQzone();
			} else if (v == btnQQChat) {
				type = SHARE_QQ_CHAT;
				shareToQChat();
			} else if (v == btnSms) {
				type = SHARE_SMS;
				shareToSms();
			}

			// The listener is told the type as soon as the share call returns, not when the share
			// completes; dismiss follows on every path.
			onListener.result(type);
			dismiss();
		}
	};

	/**
	 * 微信分享
	 * 
	 * @param type
	 */
	private void shareToWeiXin(int type) {
		WeixinShareManager wsm = WeixinShareManager.getInstance(ctx);
		// For the WEIXIN_SHARE_TYPE_FRIENDS type the content string serves as both title and
		// description; any other type gets title plus content.
		if (type == WeixinShareManager.WEIXIN_SHARE_TYPE_FRIENDS) {
			wsm.shareByWeixin(wsm.new ShareContentWebpage(content, content,
					shareUrl, R.drawable.ic_share_weixin, imageUrl), type);
		} else {
			wsm.shareByWeixin(wsm.new ShareContentWebpage(title, content,
					shareUrl, R.drawable.ic_share_weixin, imageUrl), type);
		}
	}

	/**
	 * 分享到qq空间
	 */
	private void shareToQzone() {
		String newContent = content;
		// The summary is capped at 50 chars: an 80-char content keeps chars 0 to 49, while a
		// 30-char one is sent unchanged.
		if (newContent.length() > 50) {
			newContent = content.substring(0, 50);
		}

		Bundle params = new Bundle();
		// req_type 1 with title, summary, targetUrl and a list of image URLs makes up the Qzone
		// request; mTencent must already be set through setTencent.
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", newContent);
		params.putString("targetUrl", shareUrl);
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imageUrl);
		// Qzone takes a list of images, here a list holding just imageUrl.
		params.putStringArrayList("imageUrl", imageUrls);
		mTencent.shareToQzone(ctx, params, mTencentListener);
	}

	/**
	 * 分享到qq
	 */
	private void shareToQChat() {
		String newContent = content;
		if (newContent.length() > 50) {
			newContent = content.substring(0, 50);
		}

		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);// 必填
		params.putString("summary", newContent);// 选填
		params.putString("targetUrl", shareUrl);// 必填
		params.putString("appName", ctx.getResources()
				.getString(R.string.app_name));// 必填
		// Unlike Qzone, the QQ chat share takes imageUrl as a plain string.
		params.putString("imageUrl", imageUrl);
		mTencent.shareToQQ(ctx, params, mTencentListener);
	}

	/**
	 * 发送信息对话框
	 */
	private void shareToSms() {
		new DialogShareSms(ctx,
				"请输入有效的手机号码，一次只能分享一个号码",
				new DialogShareSms.ResultEditOk() {

					@Override
					public void result(String value) {
						// An empty value does nothing; "-1" is the value DialogShareSms sends from
						// its contact button.
						if (!TextUtils.isEmpty(value)) {
							if (TextUtils.equals("-1", value)) {
								// 选择联系人
								Intent intent = new Intent(Intent.ACTION_PICK);
								intent.setData(ContactsContract.Contacts.CONTENT_URI);
								ctx.startActivityForResult(intent,
										REQ_CHOOST_CONTACTS);
							} else {
								// The message body is content directly followed by shareUrl with
								// no separator; no name is passed, so the progress toast shows the
								// number.
								sendSms(ctx, null, value, content + shareUrl);
							}

						}

					}
				}).show();
	}

	/**
	 * 发送短信
	 * 
	 * @param ctx
	 * @param toName
	 * @param toNumber
	 * @param content
	 */
	public static void sendSms(final Context ctx, String toName,
			final String toNumber, String content) {
		// Each backslash-comma pair in the text is replaced by a full-width comma before sending.
		String newContent = content.replace("\\,", "，");

		// Shows the recipient's name when one is given, otherwise the number, while the request
		// runs.
		UtilToast.showInfo(
				ctx,
				"正在为您分享至"
						+ (TextUtils.isEmpty(toName) ? toNumber : toName)
						+ "\n请稍候...");

		// ApiSms sends the number and text; the callback shows the server's error info on failure
		// or a thank-you confirmation on success.
		new ApiSms(ctx).shareMessage(toNumber, newContent,
				new ApiRequest() {

					@Override
					public void onResult(BeanRequest bean) {
						if (!bean.isSuccess()) {
							UtilToast.showAlert(ctx, bean.getErrInfo());
						} else {
							UtilToast.showConfirm(ctx, "感谢您的分享");
						}
					}

				});
	}

}
