/*
 * Shows one image in a zoomable PhotoView and, when started with showType TYPE_OPT_DEL, offers a
 * delete control that closes the screen and returns the image id as a RESULT_OK extra. Images
 * whose URL starts with "ftp:" are first downloaded by AsyncTaskDownloadFile, which reports back
 * through mHandlerDownload; any other URL goes straight to ImageLoader.
 */
package com.welrotro.widget.album;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.jx885.coach.R;
import com.jx885.coach.util.AsyncTaskDownloadFile;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.ProgressWheel;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;

public class Activity_Photo_Preview extends BaseActivity {
	private PhotoView imagePreview;
	private View layoutOpt;

	private ProgressWheel mProgressBar;

	public static final int TYPE_OPT_DEL = 1;
	/**
	 * -1 matches no option, so the delete bar stays hidden when no showType is passed.
	 */
	private int showType = -1;
	/**
	 * The empty default keeps the startsWith call in initData from failing when the intent carries
	 * no extras.
	 */
	private String imgUrl = "";
	private String imgId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_photo_preview);

		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			showType = mBundle.getInt("showType");
			imgUrl = mBundle.getString("imgUrl");
			imgId = mBundle.getString("imgId");
		}

		// Extras are read before super.onCreate so the fields already hold the passed values when
		// the base class's setup runs.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		imagePreview = (PhotoView) findViewById(R.id.perview_image);
		layoutOpt = findViewById(R.id.layout_opt);
		mProgressBar = (ProgressWheel) findViewById(R.id.progress);
		findViewById(R.id.bottom_fixed).setOnClickListener(this);
	}

	@Override
	public void initData() {
		if (showType == TYPE_OPT_DEL)
			layoutOpt.setVisibility(View.VISIBLE);
		else
			layoutOpt.setVisibility(View.GONE);

		if (imgUrl.startsWith("ftp:")) {
			String fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());

			AsyncTaskDownloadFile async = new AsyncTaskDownloadFile(this, fileName, imgUrl, -1, 2, 1);
			async.setHandlerNotify(mHandlerDownload);
			async.setLocalFilePath(SoftApplication.attachPath);
			async.execute();
		} else
			ImageLoader.getInstance().displayImage(imgUrl, imagePreview, SoftApplication.imageOptions);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_fixed:
			Intent i = new Intent();
			Log.i("info", "1--删除该文件：" + imgId);
			i.putExtra("imgId", imgId);
			// Nothing is deleted here; the caller gets imgId in the result intent.
			setResult(RESULT_OK, i);
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			break;

		default:
			break;
		}
	}

	// Download progress notifications: 10 start, 11 progress, 12 success, 13 failure
	Handler mHandlerDownload = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AsyncTaskDownloadFile.MSG_START:
				mProgressBar.setProgress(0);
				mProgressBar.setVisibility(View.VISIBLE);
				break;
			case AsyncTaskDownloadFile.MSG_PROG:
				// arg2 is the percent (arg1 the maximum, 100).
				mProgressBar.setProgress(msg.arg2);
				break;
			case AsyncTaskDownloadFile.MSG_OVER_SUCC:
				mProgressBar.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage("file://" + msg.obj, imagePreview, SoftApplication.imageOptions);
				break;
			case AsyncTaskDownloadFile.MSG_OVER_ERROR:
				mProgressBar.setVisibility(View.GONE);
				imagePreview.setImageResource(R.drawable.default_loadimage);
				break;
			default:
				break;
			}
		}

	};

}
