/*
 * Shares a web link through the WeChat SDK, either to a chat or to Moments. A single instance
 * holds an IWXAPI that is registered when the instance is made. shareByWeixin first checks that
 * the WeChat client is installed. It then either sends at once or loads the thumbnail URL through
 * Universal Image Loader and sends from the load callback. send builds the webpage message, turns
 * the loaded image or the fallback resource into a 150×150 JPEG thumbnail, and picks the scene
 * from the share type.
 */
package com.welrotro.share.wx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享：把网页链接分享给微信好友(type 0)或朋友圈(type 1)，通过微信开放平台 SDK 交给微信客户端。
 */
public class WeixinShareManager {
	/** 微信开放平台 AppID 的占位值，正式发布前换成申请到的 AppID */
	private static final String APP_ID_PLACEHOLDER = "YOUR_WEIXIN_APP_ID";
	/** The thumbnail WeChat shows beside the link; it must stay under 32 KB. */
	private static final int THUMB_SIZE = 150;
	public static final int WEIXIN_SHARE_TYPE_TALK = 0;// 微信好友
	public static final int WEIXIN_SHARE_TYPE_FRIENDS = 1;// 朋友圈

	/**
	 * Made on the first getInstance call and kept. Contexts passed in later calls are not used.
	 */
	private static WeixinShareManager instance;
	private final Context context;
	private final IWXAPI wxApi;

	private WeixinShareManager(Context ctx) {
		// The application context is kept instead of the caller's, so the long-lived singleton
		// does not hold on to an Activity.
		context = ctx.getApplicationContext();
		wxApi = WXAPIFactory.createWXAPI(context, APP_ID_PLACEHOLDER, true);
		wxApi.registerApp(APP_ID_PLACEHOLDER);
	}

	/**
	 * synchronized, so two threads calling at once cannot both see null and build two API objects.
	 */
	public static synchronized WeixinShareManager getInstance(Context ctx) {
		if (instance == null) instance = new WeixinShareManager(ctx);
		return instance;
	}

	/**
	 * 网页分享内容：标题、描述、链接，缩略图取 imageUrl 的图片，没有或取不到时用 pictureResource。
	 */
	public class ShareContentWebpage {
		private final String title, content, url, imageUrl;
		private final int pictureResource;

		public ShareContentWebpage(String title, String content, String url, int pictureResource, String imageUrl) {
			this.title = title;
			this.content = content;
			this.url = url;
			this.pictureResource = pictureResource;
			this.imageUrl = imageUrl;
		}
	}

	/**
	 * 分享网页；没有安装微信时只提示用户，不发送。
	 * 
	 * @param shareType WEIXIN_SHARE_TYPE_TALK(0) 好友，WEIXIN_SHARE_TYPE_FRIENDS(1) 朋友圈
	 */
	public void shareByWeixin(final ShareContentWebpage content, final int shareType) {
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(context, "您还没有安装微信，无法分享", Toast.LENGTH_SHORT).show();
			return;
		}
		// With no image URL, or a Universal Image Loader that was never initialised, the thumbnail
		// comes straight from pictureResource.
		if (TextUtils.isEmpty(content.imageUrl) || !ImageLoader.getInstance().isInited()) {
			send(content, shareType, null);
			return;
		}
		// Both a finished load and a failed load end in send; a failed load sends with no image,
		// which drops to the resource thumbnail.
		ImageLoader.getInstance().loadImage(content.imageUrl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				send(content, shareType, loadedImage);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				send(content, shareType, null);
			}
		});
	}

	private void send(ShareContentWebpage content, int shareType, Bitmap image) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = content.url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = content.title;
		msg.description = content.content;
		// BitmapFactory.decodeResource returns null if the resource can't be decoded, and then the
		// message goes out with no thumbData.
		Bitmap thumb = image != null ? image : BitmapFactory.decodeResource(context.getResources(), content.pictureResource);
		// The image is scaled to 150×150 whatever its aspect ratio, so images that are not square
		// get stretched.
		if (thumb != null) msg.thumbData = toJpeg(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A time-based tag that keeps each request's transaction value distinct.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Only WEIXIN_SHARE_TYPE_FRIENDS goes to the timeline; 0 and any other value go to a chat
		// session.
		req.scene = shareType == WEIXIN_SHARE_TYPE_FRIENDS ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}

	private static byte[] toJpeg(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 85 keeps the thumbnail bytes small.
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}
}
