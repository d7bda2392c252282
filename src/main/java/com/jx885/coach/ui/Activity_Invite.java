/*
 * Lets a coach share an invitation link by WeChat, QQ or SMS, and shows a QR code for it. The
 * showType extra picks the audience. With 0, for coaches, a QR code is generated at runtime for
 * the short link. With 1, for students, a fixed QR image is shown. showType also chooses the tips
 * text and the share message. SMS sharing goes through a dialog that takes either a phone number
 * or a request to pick a contact. A picked contact comes back through onActivityResult, is
 * resolved to a number, confirmed in a dialog and then sent by the SMS API.
 */
package com.jx885.coach.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.api.sms.ApiSms;
import com.jx885.coach.dialog.DialogShareSms;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilPicture;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.UtilDialog;
import com.jx885.coach.view.UtilToast;
import com.welrotro.share.wx.WeixinShareManager;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class Activity_Invite extends BaseActivity {
	public static final String TAG = Activity_Invite.class.getSimpleName();

	private ImageView mImgQcode;

	private Tencent mTencent;
	/**
	 * Shared by shareToQQ and onActivityResult, which hands QQ results back to it.
	 */
	private BaseUiListener mTencentListener;
	/**
	 * Read from the launching intent's extras; without extras it stays 0, the coach mode.
	 */
	private int showType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view and showType are set before super.onCreate runs; initView and initData
		// both depend on showType.
		setContentView(R.layout.activity_invite);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			showType = b.getInt("showType");
		}
		super.onCreate(savedInstanceState);
		super.initActionbar();
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		mTencentListener = new BaseUiListener();
	}

	@Override
	public void initView() {
		mImgQcode = (ImageView) findViewById(R.id.invite_qcode);
		findViewById(R.id.invite_share_sms).setOnClickListener(this);
		findViewById(R.id.invite_share_weixin).setOnClickListener(this);
		findViewById(R.id.invite_share_qq).setOnClickListener(this);
		TextView tipsContent = (TextView) findViewById(R.id.invite_tips_content);
		tipsContent
				.setText(showType == 0 ? getString(R.string.invite_qcode_coach_tips)
						: getString(R.string.invite_qcode_student_tips));
	}

	@Override
	public void initData() {
		// Any showType other than 0 or 1 leaves the image view without a picture.
		if (showType == 0) {
			try {
				int qcode_width = Common.getPixels(this, 240);
				Bitmap bmpQcode = UtilPicture.CreateQRCode(
						"http://dwz.cn/20g17M", qcode_width, qcode_width,
						0xffea5c05);

				mImgQcode.setImageBitmap(bmpQcode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (showType == 1) {
			mImgQcode.setImageResource(R.drawable.qcode_weixin_jx885);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.invite_share_weixin) {
			// The title is the stored coach name, or the app name when none is stored, followed by
			// a recommendation suffix.
			String coachName = getCoachName();
			WeixinShareManager wsm = WeixinShareManager.getInstance(this);
			WeixinShareManager.ShareContentWebpage weixinContent = wsm.new ShareContentWebpage(
					getShareContent(),
					(TextUtils.isEmpty(coachName) ? getString(R.string.app_name)
							: coachName) + " 为您推荐",
					"http://dwz.cn/20g17M", R.drawable.ic_logo_share, null);
			wsm.shareByWeixin(weixinContent, 0);

		} else if (v.getId() == R.id.invite_share_qq) {
			// A default-type QQ share that links to the invite page, with the app name as title
			// and the generated message as summary.
			Bundle params = new Bundle();
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
					QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			params.putString(QQShare.SHARE_TO_QQ_TITLE, getResources()
					.getString(R.string.app_name));

			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, getShareContent());
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,
					"http://dwz.cn/20g17M");
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getResources()
					.getString(R.string.app_name));
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,
					"http://www.drivingcoach.example/Content/images/ic_launcher_logo.png");

			mTencent.shareToQQ(Activity_Invite.this, params, mTencentListener);
		}

		else if (v.getId() == R.id.invite_share_sms) {
			// The dialog returns the typed text, or the marker -1 when the user wants to pick from
			// contacts; empty input does nothing.
			DialogShareSms dialogShareSms = new DialogShareSms(this,
					"请输入有效的手机号码，一次只能分享一个号码",
					new DialogShareSms.ResultEditOk() {

						@Override
						public void result(String input) {
							if (!TextUtils.isEmpty(input)) {
								if (TextUtils.equals("-1", input)) {
									// 从通讯录选择联系人
									Intent i = new Intent(Intent.ACTION_PICK);
									i.setData(ContactsContract.Contacts.CONTENT_URI);
									startActivityForResult(i,
											REQ_CHOOST_CONTACTS);
								} else {
									// Typed input goes straight to sendSms as the number, with no
									// name.
									sendSms(null, input);
								}
							}
						}
					});
			dialogShareSms.show();
		}
	}

	/**
	 * Builds the message from the stored coach name for showType 0 or 1; any other type yields an
	 * empty string.
	 */
	private String getShareContent() {
		String shareContent = "";
		if (showType == 0) {
			shareContent = "我是教练" + getCoachName()
					+ "，" + getString(R.string.app_name)
					+ "为您推荐学员、约车管理和驾陪招生，邀请您一起使用。";
		} else if (showType == 1) {
			shareContent = "我是教练" + getCoachName() + "，邀请您使用"
					+ getString(R.string.app_name)
					+ "，请在平台上约车，谢谢！";
		}
		return shareContent;
	}

	private String getCoachName() {
		return UserKeeper.get(Activity_Invite.this, "name", "");
	}

	/**
	 * toName may be null, in which case the progress toast shows the number instead. The API
	 * result then picks either an error toast with the server's message or a thank-you toast.
	 */
	private void sendSms(String toName, String toNumber) {
		UtilToast.showInfo(Activity_Invite.this,
				"正在为您分享至"
						+ (TextUtils.isEmpty(toName) ? toNumber : toName)
						+ "\n请稍候...");
		ApiSms apiSms = new ApiSms(Activity_Invite.this);
		apiSms.shareAppLink(
				toName,
				toNumber,
				UserKeeper.get(Activity_Invite.this, "name", ""),
				"http://dwz.cn/20g17M",
				new ApiRequest() {
					@Override
					public void onResult(BeanRequest bean) {
						if (!bean.isSuccess()) {
							UtilToast.showAlert(Activity_Invite.this,
									bean.getErrInfo());
						} else {
							UtilToast.showConfirm(Activity_Invite.this,
									"感谢您的分享");
						}
					}
				});
	}

	/**
	 * Asks for confirmation before sending to a picked contact; cancelling does nothing.
	 */
	private void sendSmsTips(final String name, final String phone) {
		UtilDialog.MsgBox(Activity_Invite.this, "分享", "您将分享至：\n" + name + "("
				+ phone + ")", "确认", "取消", new UtilDialog.ResultOk() {
			@Override
			public void result() {
				sendSms(name, Common.doNullStr(phone));
			}
		}, new UtilDialog.ResultCancel() {

			@Override
			public void result() {

			}
		});
	}

	private final int REQ_CHOOST_CONTACTS = 11;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every result is forwarded to the QQ SDK before the OK check, so QQ share callbacks reach
		// mTencentListener even when the result code is not OK.
		if (mTencent != null)
			Tencent.onActivityResultData(requestCode, resultCode, data,
					mTencentListener);

		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQ_CHOOST_CONTACTS) {
			Uri contactData = data.getData();
			if (contactData == null)
				return;
			Cursor cursor = getContentResolver().query(contactData, null, null,
					null, null);
			try {
				if (cursor.moveToFirst()) {
					String name = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					String hasPhone = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					String id = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts._ID));
					// HAS_PHONE_NUMBER is the string 1 for contacts that have a phone; it is
					// mapped to true or false for parseBoolean.
					hasPhone = hasPhone.equalsIgnoreCase("1") ? "true" : "false";
					String phoneNumber = "";
					if (Boolean.parseBoolean(hasPhone)) {
						Cursor phones = getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
										new String[] { id }, null);
						// The loop keeps overwriting phoneNumber, so a contact with several
						// numbers uses the last one returned. A contact without a phone keeps an
						// empty number, and the confirmation dialog still opens.
						while (phones.moveToNext()) {
							phoneNumber = phones
									.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						}
						phones.close();
					}
					// Spaces and hyphens are stripped, so 138 0000-1111 becomes 13800001111.
					phoneNumber = phoneNumber.replaceAll(" +", "").replace("-",
							"");
					sendSmsTips(name, phoneNumber);
				}
			} catch (Exception e) {
				// An error while reading the contact is printed and no dialog is shown; the cursor
				// is still closed in finally.
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * All three callbacks are empty, so the outcome of a QQ share is ignored.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Object response) {

		}

		@Override
		public void onError(UiError e) {

		}

	}
}
