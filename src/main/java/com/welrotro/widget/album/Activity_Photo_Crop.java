/*
 * Lets the user pick a square region of a photo and uploads it as a head image. The photo comes
 * from the album screen, which hands it back through SoftApplication's chosen-image map read in
 * onResume, or from the camera, read in onActivityResult. loadPicture decodes it upright at up to
 * 1280 px and shows it; once layout has run, placeOverlay puts a square over the displayed image.
 * On confirm, startCrop maps the square back into bitmap pixels through the inverse image matrix
 * and crops. A worker thread then scales the result, saves it and uploads it with the OSS client
 * fetched in initData. Results come back to the main thread as handler messages.
 */
package com.welrotro.widget.album;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiPublic;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.ICallBack;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.UtilPicture;
import com.jx885.coach.util.UtilTime;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.UtilToast;
import com.jx885.coach.view.ViewActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Map;

/**
 * 头像裁剪：先显示当前图片（extra imgUrl，可无），从相册（Activity_Photo_Choose，只选一张）或相机取一张图，
 * 拖动方框选出正方形区域；确定后裁剪、压缩，按教练相册的方式上传到 OSS，以 RESULT_OK 返回 "imagePath"
 * （OSS 对象键），调用方再交给 Api_Common.Posthead。extra title 是标题；showType 只有 1（头像）一种，
 * 一律裁成正方形。
 */
public class Activity_Photo_Crop extends BaseActivity {

	/** 读入图片的最大边长 **/
	private final int MAX_SIDE = 1280;
	/** 上传前压缩的最大宽高 **/
	private final int UPLOAD_SIDE = 640;

	private ImageView ivPreview;
	private ImageView ivPhoto;
	private View cropOverlay;

	/**
	 * The decoded, upright image. Crop coordinates are worked out in its pixels, not in screen
	 * pixels.
	 */
	private Bitmap mBitmap;
	/** 图片在 iv_photo 的父布局中显示的区域，方框只能在其中拖动 **/
	private RectF imageRect = new RectF();
	/**
	 * Finger position at ACTION_DOWN in raw screen coordinates, and the overlay's position at that
	 * moment. Raw coordinates are used because coordinates relative to the view would shift as the
	 * view moves under the finger.
	 */
	private float downX, downY, startX, startY;

	/**
	 * Null until ApiPublic.GetStstoken calls back with a client. An upload started before that
	 * reports the upload error.
	 */
	private OSS oss;
	/** 相机拍照的输出文件 **/
	private File cacheCameraPath;

	private final int REQ_CAMERA = 21;

	/**
	 * Message codes for the handler. msg.obj holds the OSS object key on success and the error
	 * text on failure.
	 */
	private final int MSG_UPLOAD_SUCC = 11;
	private final int MSG_UPLOAD_ERR = 12;
	/**
	 * Created in a field initialiser while the Activity is built on the main thread, so
	 * handleMessage runs on the UI thread even when the messages come from the upload thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPLOAD_SUCC:
				hideProgDialog();
				Intent i = new Intent();
				// The caller receives the OSS object key under "imagePath".
				i.putExtra("imagePath", (String) msg.obj);
				overridePendingTransitionFinish(i);
				break;
			case MSG_UPLOAD_ERR:
				hideProgDialog();
				UtilToast.showErr(Activity_Photo_Crop.this, (String) msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_photo_crop);
		// The file the camera app is asked to write to. It is reused for every capture.
		cacheCameraPath = Common.getCachePath(this, "crop_camera_temp.jpg");
		// 之前留下的选择不算本界面的
		SoftApplication.getInstance().setChooseImage(null);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		ivPreview = (ImageView) findViewById(R.id.iv_photo_preview);
		ivPhoto = (ImageView) findViewById(R.id.iv_photo);
		cropOverlay = findViewById(R.id.crop_overlay);
		cropOverlay.setOnTouchListener(onCropTouch);
		findViewById(R.id.bottom_sel_album).setOnClickListener(this);
		findViewById(R.id.actionbar_camera).setOnClickListener(this);
	}

	@Override
	public void initData() {
		String title = getIntent().getStringExtra("title");
		String imgUrl = getIntent().getStringExtra("imgUrl");
		mActionBar.setText(title, "");
		mActionBar.setOnRightClickListener(new ViewActionBar.OnRightClickListener() {
			@Override
			public void OnClickListener(View v) {
				startCrop();
			}
		});
		if (!TextUtils.isEmpty(imgUrl)) {
			ImageLoader.getInstance().displayImage(imgUrl, ivPreview, SoftApplication.imageOptions);
		}
		// 上传凭证先取好，确定时直接用
		ApiPublic.GetStstoken(this, new ICallBack() {
			@Override
			public void onCallBack(Object... params) {
				if (params != null && params.length > 0 && params[0] != null) {
					oss = (OSS) params[0];
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bottom_sel_album) {
			Intent i = new Intent(this, Activity_Photo_Choose.class);
			i.putExtra("mostChooseNum", 1);
			// Started without a result request, because the chosen path comes back through
			// SoftApplication and is read in onResume.
			startActivity(i);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		} else if (v.getId() == R.id.actionbar_camera) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full-size photo to this file, and onActivityResult reads it
			// from there instead of from the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cacheCameraPath));
			startActivityForResult(intent, REQ_CAMERA);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 相册选中的图片经 SoftApplication 带回，取最后一张，读后清空
		if (SoftApplication.getInstance().getChooseImage().size() > 0) {
			String path = "";
			for (Map.Entry<String, String> entry : SoftApplication.getInstance().getChooseImage().entrySet()) {
				// Each pass overwrites path, so the value kept is the last one in the map's
				// iteration order.
				path = entry.getValue();
			}
			// Cleared right after reading, so a later onResume does not load the same picture
			// again.
			SoftApplication.getInstance().setChooseImage(null);
			if (!TextUtils.isEmpty(path)) {
				loadPicture(path);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_CAMERA && resultCode == RESULT_OK) {
			loadPicture(cacheCameraPath.getPath());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera file path is saved here and restored in onRestoreInstanceState, so a
		// recreated Activity reads the same file in onActivityResult.
		outState.putString("cacheCameraPath", cacheCameraPath.getPath());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String path = savedInstanceState.getString("cacheCameraPath");
		if (!TextUtils.isEmpty(path)) {
			cacheCameraPath = new File(path);
		}
	}

	/**
	 * 读入图片（按拍摄方向转正），显示出来，再把方框放到图片正中
	 */
	private void loadPicture(String path) {
		Bitmap bm = UtilPicture.decodeUpright(path, MAX_SIDE, MAX_SIDE);
		// On a failed decode the previous picture and overlay stay as they were.
		if (bm == null) {
			UtilToast.showErr(this, "图片读取失败");
			return;
		}
		mBitmap = bm;
		ivPreview.setVisibility(View.GONE);
		ivPhoto.setVisibility(View.VISIBLE);
		ivPhoto.setImageBitmap(mBitmap);
		// The confirm text only appears once there is a picture to crop.
		mActionBar.setRightText("确定");
		// 等 iv_photo 按新图布局后，图片矩阵才算好
		ivPhoto.post(new Runnable() {
			@Override
			public void run() {
				placeOverlay();
			}
		});
	}

	/**
	 * 方框边长取图片显示区域的短边，放在正中
	 */
	private void placeOverlay() {
		if (mBitmap == null) return;
		// Takes the bitmap's bounds through the image matrix into ivPhoto's content area, then
		// adds the view's position and padding, which puts the rectangle in the parent's
		// coordinates; setX and setY use the same space. Example: a 1280×960 bitmap under a matrix
		// that scales by 0.78125 and moves down by 125 maps to (0, 125, 1000, 875) before the
		// offset.
		imageRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		ivPhoto.getImageMatrix().mapRect(imageRect);
		imageRect.offset(ivPhoto.getLeft() + ivPhoto.getPaddingLeft(), ivPhoto.getTop() + ivPhoto.getPaddingTop());

		// The shorter side, so the square always fits inside the picture. In the example above,
		// side = 750, and the overlay's top-left is at 125, 125 when the view has no offset.
		int side = (int) Math.min(imageRect.width(), imageRect.height());
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cropOverlay.getLayoutParams();
		lp.width = side;
		lp.height = side;
		cropOverlay.setLayoutParams(lp);
		cropOverlay.setX(imageRect.centerX() - side / 2f);
		cropOverlay.setY(imageRect.centerY() - side / 2f);
		cropOverlay.setVisibility(View.VISIBLE);
	}

	/**
	 * 拖动方框，不出图片的显示区域
	 */
	private View.OnTouchListener onCropTouch = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				startX = v.getX();
				startY = v.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float x = startX + event.getRawX() - downX;
				float y = startY + event.getRawY() - downY;
				// Keeps the square inside imageRect. Example: with imageRect from 0 to 1000 and a
				// 750 px overlay, x is clamped to the range 0 to 250.
				x = Math.max(imageRect.left, Math.min(x, imageRect.right - v.getWidth()));
				y = Math.max(imageRect.top, Math.min(y, imageRect.bottom - v.getHeight()));
				v.setX(x);
				v.setY(y);
				break;
			}
			// Returning true for ACTION_DOWN is what makes the following ACTION_MOVE events
			// arrive.
			return true;
		}
	};

	/**
	 * 方框所在区域换算回原图坐标，裁出正方形，再在后台压缩并上传
	 */
	private void startCrop() {
		// The overlay only becomes visible in placeOverlay, so this also catches a confirm made
		// before the picture has been laid out.
		if (mBitmap == null || cropOverlay.getVisibility() != View.VISIBLE) {
			UtilToast.showAlert(this, "请先选择图片");
			return;
		}
		// Undoes the offset added in placeOverlay, bringing the square back into ivPhoto's content
		// coordinates.
		float left = cropOverlay.getX() - ivPhoto.getLeft() - ivPhoto.getPaddingLeft();
		float top = cropOverlay.getY() - ivPhoto.getTop() - ivPhoto.getPaddingTop();
		RectF sel = new RectF(left, top, left + cropOverlay.getWidth(), top + cropOverlay.getHeight());
		Matrix inverse = new Matrix();
		// The inverse matrix turns the displayed square into bitmap pixels. Example: at scale
		// 0.78125, a 750 px square becomes 960 px.
		ivPhoto.getImageMatrix().invert(inverse);
		inverse.mapRect(sel);

		// Rounding can push the edges slightly outside the bitmap. Clamping x and y at 0 and
		// capping size at the room left keeps createBitmap in bounds. Example: x = 0, y = 0 in a
		// 1280×960 bitmap gives a size of min(960, 1280, 960) = 960.
		int x = Math.max(0, Math.round(sel.left));
		int y = Math.max(0, Math.round(sel.top));
		int size = Math.min(Math.round(sel.width()), Math.min(mBitmap.getWidth() - x, mBitmap.getHeight() - y));
		if (size <= 0) {
			UtilToast.showAlert(this, "请重新选择区域");
			return;
		}
		final Bitmap crop = Bitmap.createBitmap(mBitmap, x, y, size, size);

		showProgDialog("上传中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only a square larger than 640 px is scaled down, for example from 960 to 640; a
				// smaller square is uploaded as it is.
				Bitmap upload = crop.getWidth() > UPLOAD_SIDE ? Bitmap.createScaledBitmap(crop, UPLOAD_SIDE, UPLOAD_SIDE, true) : crop;
				String filePath = UtilPicture.save(upload, SoftApplication.attachPath, "coach_head_" + Common.getRandom(8) + ".jpg");
				if (filePath == null) {
					handler.sendMessage(handler.obtainMessage(MSG_UPLOAD_ERR, "图片处理失败"));
				} else {
					// uploadOSS runs on this worker thread and blocks it until the upload has
					// finished.
					uploadOSS(filePath);
				}
			}
		}).start();
	}

	/**
	 * 与教练相册相同的对象键：coachAlbum/yyyyMMdd/yyyyMMddHHmmss_6位随机数.扩展名；在调用的线程上等上传结束
	 */
	private void uploadOSS(String uploadPath) {
		if (oss == null) {
			handler.sendMessage(handler.obtainMessage(MSG_UPLOAD_ERR, "头像上传失败"));
			return;
		}
		// The extension, dot included, is taken from the saved file name, so the object key ends
		// the same way as the local file.
		String endName = uploadPath.substring(uploadPath.lastIndexOf("."));
		String objectKey = "coachAlbum/" + UtilTime.yyyyMMdd() + "/" + UtilTime.yyyyMMddHHmmss() + "_" + Common.getRandom(6) + endName;
		Log.v("info", "上传文件：objectKey=" + objectKey);
		// The request names the bucket, the object key built above and the local file to send.
		PutObjectRequest put = new PutObjectRequest("coach-1", objectKey, uploadPath);
		OSSAsyncTask<PutObjectResult> task = oss.asyncPutObject(put,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(PutObjectRequest request, PutObjectResult result) {
						handler.sendMessage(handler.obtainMessage(MSG_UPLOAD_SUCC, request.getObjectKey()));
					}

					@Override
					public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
						if (clientExcepion != null) {
							clientExcepion.printStackTrace();
						}
						if (serviceException != null) {
							Log.e("ErrorCode", serviceException.getErrorCode());
							Log.e("RawMessage", serviceException.getRawMessage());
						}
						handler.sendMessage(handler.obtainMessage(MSG_UPLOAD_ERR, "头像上传失败"));
					}
				});
		// Blocks the worker thread until the SDK has run one of the callbacks, so the thread ends
		// only after a success or error message has been posted.
		task.waitUntilFinished();
	}
}
