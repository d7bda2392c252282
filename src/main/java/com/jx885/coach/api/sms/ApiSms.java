/*
 * Sends SMS through an HTTP gateway, either as verification codes or as shared text. The three
 * code methods (register, forgetPassword, modifyAccount) share one path: fetch a code for the
 * mobile and purpose from DBHelper_SmsCode, format an expiry stamp, fill a string resource with
 * the code and the minute count, start an HttpRequestSms, and return the code at once. The two
 * share methods check the number with Common.isMobileNO first. Every outcome reaches the caller
 * through the ApiRequest callback, not the return value.
 */
package com.jx885.coach.api.sms;

import android.content.Context;
import android.text.TextUtils;

import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.db.DBHelper_SmsCode;
import com.jx885.coach.util.Common;

import java.text.SimpleDateFormat;

/**
 * 短信接口
 * 统一使用同一个HttpRequest提交申请即可
 * 有效时间10分钟
 */
public class ApiSms {
	/** 验证码10分钟有效 */
	public static final int VALIDTIME = 10 * 60 * 1000;
	private Context ctx;
	/**
	 * One formatter per instance, shared by every send method to build the expiry stamp.
	 */
	private final SimpleDateFormat sdf;

	public ApiSms(Context ctx) {
		this.ctx = ctx;
		// The pattern gives a 14-digit local-time stamp; a deadline at 10:05:30 ends in the digits
		// 100530.
		sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	}

	/** 注册获取短信验证码 */
	public String register(String mobile, ApiRequest request) {
		// 取号
		String smsCode = new DBHelper_SmsCode(ctx).selectCode(mobile, DBHelper_SmsCode.TYPE_REGISTER);
		// 有效期截止时间
		String ValidTime = sdf.format(System.currentTimeMillis() + VALIDTIME);
		// The last message argument is VALIDTIME / (1000 * 60) = 600000 / 60000 = 10 minutes, so
		// the text stays in step with VALIDTIME.
		HttpRequestSms h = new HttpRequestSms(ctx,
				"",
				ValidTime,
				"01",
				mobile,
				ctx.getString(R.string.sms_register, smsCode, VALIDTIME / (1000 * 60)),
				request);
		// The send runs on an AsyncTask, so this method returns before the gateway answers.
		h.execute();
		// The returned code is the one placed in the message, handed back even if the send later
		// fails.
		return smsCode;
	}

	/** 忘记密码获取短信验证码 */
	public String forgetPassword(String mobile, ApiRequest request) {
		// 取号
		String smsCode = new DBHelper_SmsCode(ctx).selectCode(mobile, DBHelper_SmsCode.TYPE_FORGET);
		// 有效期截止时间
		String ValidTime = sdf.format(System.currentTimeMillis() + VALIDTIME);
		// Same flow as register, but with the forget-password code type and the sms_forget
		// template.
		HttpRequestSms h = new HttpRequestSms(ctx,
				"",
				ValidTime,
				"01",
				mobile,
				ctx.getString(R.string.sms_forget, smsCode, VALIDTIME / (1000 * 60)),
				request);
		h.execute();
		return smsCode;
	}

	/** 修改账号信息获取验证码 */
	public String modifyAccount(String mobile, ApiRequest request) {
		// 取号
		String smsCode = new DBHelper_SmsCode(ctx).selectCode(mobile, DBHelper_SmsCode.TYPE_MODIFY_ACCOUNT);
		// 有效期截止时间
		String ValidTime = sdf.format(System.currentTimeMillis() + VALIDTIME);
		// Same flow again, but with the modify-account code type and the generic sms_common
		// template.
		HttpRequestSms h = new HttpRequestSms(ctx,
				"",
				ValidTime,
				"01",
				mobile,
				ctx.getString(R.string.sms_common, smsCode, VALIDTIME / (1000 * 60)),
				request);
		h.execute();
		return smsCode;
	}

	/**
	 * 分享app下载地址
	 * @param toUserName 接收方用户名称(可空)
	 * @param toMobile 接受方手机号
	 * @param myName 我的名称
	 * @param shareLink 分享链接
	 * @param request 回调
	 */
	public void shareAppLink(String toUserName, String toMobile, String myName, String shareLink, ApiRequest request) {
		// A number that fails the check never starts a network task.
		if (Common.isMobileNO(toMobile)) {
			// A null or empty recipient name falls back to "用户" in the template.
			String toName = TextUtils.isEmpty(toUserName) ? "用户" : toUserName;
			// 有效期截止时间
			String ValidTime = sdf.format(System.currentTimeMillis() + VALIDTIME);
			String shareMessage = ctx.getString(R.string.sms_share_app_url,
					toName, myName, shareLink
			);

			HttpRequestSms h = new HttpRequestSms(ctx,
					"",
					ValidTime,
					"01",
					toMobile,
					shareMessage,
					request);
			h.execute();
		} else {
			// The failure callback runs at once on the calling thread, not from an AsyncTask.
			request.onResult(new BeanRequest(false, "无效的手机号码", "", null, null));
		}
	}

	/**
	 * 分享自定义短信内容
	 * @param mobile 手机号
	 * @param shareMessage 分享的内容
	 * @param request 回调
	 */
	public void shareMessage(String mobile, String shareMessage, ApiRequest request) {
		// The message text is sent unchanged; only the number is checked.
		if (Common.isMobileNO(mobile)) {
			// 有效期截止时间
			String ValidTime = sdf.format(System.currentTimeMillis() + VALIDTIME);
			HttpRequestSms h = new HttpRequestSms(ctx,
					"",
					ValidTime,
					"01",
					mobile,
					shareMessage,
					request);
			h.execute();
		} else {
			// As in shareAppLink, a bad number gets an immediate failure callback and no send.
			request.onResult(new BeanRequest(false, "无效的手机号码", "", null, null));
		}
	}
}
