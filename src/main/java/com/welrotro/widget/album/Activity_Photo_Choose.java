/*
 * An Android screen that lets the user pick images from the device's MediaStore, or take a new one
 * with the camera. Two worker threads query the content resolver for albums grouped by bucket name
 * and for photos ordered newest first. They post their lists to a main-thread Handler, which adds
 * a synthetic first entry to each list and refreshes the grid or popup adapter. Picks build up in
 * a LinkedHashMap that is handed to SoftApplication. Confirming passes the map on, back or cancel
 * sets null, and a camera shot replaces the map's contents with a single compressed file.
 */
package com.welrotro.widget.album;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jx885.coach.R;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.UtilPicture;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.ViewActionBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Activity_Photo_Choose extends BaseActivity {
	
	/**
	 * Static handle to the live instance; onDestroy clears it only if it still points to this
	 * instance, so a newer instance keeps its reference.
	 */
	public static Activity_Photo_Choose mContext;

	private ImageLoader mLoader = new ImageLoader(this);
	private LayoutInflater mInflater;

	private ArrayList<BeanAlbum> albumData = new ArrayList<BeanAlbum>();
	private ArrayList<BeanPhoto>  photoData = new ArrayList<BeanPhoto>(); 
	private AdapterAlbum mAdapterAlbum;
	private AdapterPhoto mAdapterPhoto;

	private GridView mPhotoView;
	private ListView mListAlbum;
	private Button btnAlbum;
	private Button btnSelect;
	/**
	 * Selected images, mapping key to file path; the same instance is registered with
	 * SoftApplication in initData and is mutated in place afterwards.
	 */
	private LinkedHashMap<String, String> chooseImage;
	/**
	 * Fixed pixel height for each grid cell, a quarter of the screen width; for example, a 1080 px
	 * wide screen gives 270.
	 */
	private int photoHeight;
	/**
	 * Default cap on picks; replaced by the "mostChooseNum" extra whenever the intent carries any
	 * extras, and getInt yields 0 if that key is absent.
	 */
	private int mostChooseNum = 8;
	/**
	 * Bucket filter read by getPhotosData; an empty string means all images.
	 */
	private String albumName = "";
	
	// 相机拍照的
	private File cacheCameraPath;

	/**
	 * Album list popup, built once in initView and shown from the album button.
	 */
	private PopupWindow popupAlbum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout, inflater, camera file, cell height and pick limit are all set before
		// super.onCreate runs.
		setContentView(R.layout.activity_photo_choose);
		mContext = this;
		mInflater = LayoutInflater.from(this);
		cacheCameraPath = Common.getCachePath(this, "stroll_camera_temp.jpg");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		photoHeight = dm.widthPixels / 4;

		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			mostChooseNum = mBundle.getInt("mostChooseNum");
		}

		super.onCreate(savedInstanceState);
		
		// 初始化ActionBar
		super.initActionbar();
		// Back arrow cancels: a null selection tells the receiver nothing was chosen.
		mActionBar.setOnBackClickListener(new ViewActionBar.OnBackClickListener() {
			
			@Override
			public void OnClickListener(View v) {
				SoftApplication.getInstance().setChooseImage(null);
				finish();
				overridePendingTransitionFinish();
			}
		});
		
	}
	
	/**
	 * 初始化布局
	 */
	@Override
	public void initView() {
		
		btnAlbum = (Button) findViewById(R.id.bottom_sel_album);
		btnSelect = (Button) findViewById(R.id.bottom_fixed);
		mPhotoView = (GridView) findViewById(R.id.photo_list);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		View viewAlbum = mInflater.inflate(R.layout.popup_choose_album, null);
		popupAlbum = new PopupWindow(mContext);
		popupAlbum.setContentView(viewAlbum);
		// Popup is the screen minus 100 dp wide and minus 160 dp tall; at density 3 on a 1080 px
		// screen the width is 1080 - 300 = 780 px.
		popupAlbum.setWidth((int) (dm.widthPixels - 100 * dm.density));
		popupAlbum.setHeight((int) (dm.heightPixels - 160 * dm.density));
		popupAlbum.setFocusable(true);
		// A background drawable is set, here fully transparent, together with focusable for the
		// popup.
		popupAlbum.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupAlbum.setAnimationStyle(R.style.DialogAnimation);

		mListAlbum = (ListView) viewAlbum.findViewById(R.id.album_list);
		mAdapterAlbum = new AdapterAlbum();
		mListAlbum.setAdapter(mAdapterAlbum);

		mListAlbum.setOnItemClickListener(itemAlbumClick);
		btnAlbum.setOnClickListener(this);
		btnSelect.setOnClickListener(this);
		
	}
	
	@Override
	public void initData() {
		
		mAdapterPhoto = new AdapterPhoto();
		mPhotoView.setAdapter(mAdapterPhoto);
		mPhotoView.setOnItemClickListener(itemPhotoClick);

		// A fresh empty map per initData call, so earlier picks do not carry over.
		chooseImage = new LinkedHashMap<String, String>();
		SoftApplication.getInstance().setChooseImage(chooseImage);
		
		showProgDialog();

		// 读取文件的开始时间
		startTime = System.currentTimeMillis();
		// Both loads run in parallel and their results may reach the handler in either order; the
		// progress dialog is hidden by the photo result or by either error.
		new Thread(new getAlbums()).start();
		new Thread(new getPhotos()).start();
		
	}

	/**
	 * Only used to log how long the photo load took.
	 */
	long startTime = 0;

	private AdapterView.OnItemClickListener itemAlbumClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Row 0 is the synthetic "all images" entry; clearing albumName removes the bucket
			// filter for the next photo query.
			if (position == 0) {
				albumName = "";
				btnAlbum.setText(albumData.get(position).getName());
			} else {
				albumName = albumData.get(position).getName();
				btnAlbum.setText(albumName);
			}
			// Reloads the grid on a new thread, which reads the albumName just set.
			new Thread(new getPhotos()).start();
			popupAlbum.dismiss();
		}
	};

	private AdapterView.OnItemClickListener itemPhotoClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Grid cell 0 is the camera tile, backed by the placeholder BeanPhoto the handler
			// inserts.
			if (position == 0) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// "android.media.action.IMAGE_CAPTURE"
				// The camera app writes the full-size image to cacheCameraPath, which
				// onActivityResult compresses.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(cacheCameraPath));
				startActivityForResult(intent, REQ_SETPHOTO_CAPTURE);
			} else {
				// Selections are keyed by the media id as a string. The camera result in onActivityResult is
				// keyed by file name instead. The LinkedHashMap keeps the order in which images
				// were picked.
				String id = photoData.get(position).getId() + "";
				String path = photoData.get(position).getPath();
				// Tapping toggles the pick. Removing is always allowed, but adding is refused once
				// the cap is reached; with a cap of 8 and 8 picks, a ninth tap shows the toast and
				// returns before put.
				if (chooseImage.containsKey(id)) {
					chooseImage.remove(id);
				} else {
					if (chooseImage.size() >= mostChooseNum) {
						Toast.makeText(mContext,
								"最多只能选择" + mostChooseNum + "张", Toast.LENGTH_SHORT).show();
						return;
					}
					chooseImage.put(id, path);
				}
				// Label shows count over cap, for example "确定(3/8)", or plain "确定" when nothing is
				// picked.
				if (chooseImage != null && chooseImage.size() > 0) {
					btnSelect.setText("确定(" + chooseImage.size() + "/"
							+ mostChooseNum + ")");
				} else {
					btnSelect.setText("确定");
				}
				mAdapterPhoto.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == btnAlbum) {
			// Dismiss first so showAtLocation is not called on a popup that is already showing.
			if(null != popupAlbum && popupAlbum.isShowing()){
				popupAlbum.dismiss();
			}
			// Anchored at the bottom-left with a small horizontal inset, and lifted by the bottom
			// bar's height so it sits above it.
			popupAlbum.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT,
					Common.getPixels(this, 6), findViewById(R.id.layout_bottom)
							.getHeight());
		} else if (v == btnSelect) {
			// Hands the live map to the application object as the result.
			SoftApplication.getInstance().setChooseImage(chooseImage);
			this.finish();
			overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
		}
	}

	@Override
	protected void onResume() {
		// Refreshes the confirm label from the current picks on each resume.
		if (chooseImage != null && chooseImage.size() > 0) {
			btnSelect.setText("确定(" + chooseImage.size() + "/" + mostChooseNum
					+ ")");
		} else {
			btnSelect.setText("确定");
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target path across activity recreation while the camera app is in
		// front.
		outState.putString("cacheCameraPath", cacheCameraPath.getPath());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String path = savedInstanceState.getString("cacheCameraPath");
		// Falls back to the default cache file when no path was saved.
		if(!TextUtils.isEmpty(path)){
			cacheCameraPath = new File(path);
		}else{
			cacheCameraPath = Common.getCachePath(this, "stroll_camera_temp.jpg");
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		if (mContext == this) {
			mContext = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back, ignoring auto-repeats, cancels the same way as the back arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			SoftApplication.getInstance().setChooseImage(null);
			finish();
			overridePendingTransitionFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class AdapterAlbum extends BaseAdapter {

		@Override
		public int getCount() {
			return null == albumData ? 0 : albumData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_choose_album,
						null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.image);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
				holder.tvCount = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The "all images" row shows no count and borrows album 1's image as its cover, if a
			// real album exists.
			if (position == 0) {
				holder.tvTitle.setText(albumData.get(0).getName());
				// The "all images" row hides its count.
				holder.tvCount.setVisibility(View.GONE);
				// “所有图片”用第一个相册的封面
				if (albumData.size() > 1) {
					mLoader.DisplayImage("file://" + albumData.get(1).getPath(),
							holder.imageView);
				}
			} else {
				BeanAlbum entity = albumData.get(position);
				mLoader.DisplayImage("file://" + entity.getPath(),
						holder.imageView);
				holder.tvTitle.setText(entity.getName());
				holder.tvCount.setText(entity.getCount() + "张");
				// A recycled "all images" row could otherwise leave the count hidden.
				holder.tvCount.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		private class ViewHolder {
			private ImageView imageView;
			private TextView tvTitle;
			private TextView tvCount;
		}
	}

	class AdapterPhoto extends BaseAdapter {

		@Override
		public int getCount() {
			return null == photoData ? 0 : photoData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// A separate view type keeps the camera tile's layout from being recycled into photo
			// cells.
			if (position == 0) {
				return 0;
			}
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 0) {
				// Inflated fresh on every call, with no recycling for this single cell.
				convertView = mInflater.inflate(
						R.layout.list_choose_photo_frist, null);
			} else {
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.list_choose_photo,
							null);
					holder.imageView = (ImageView) convertView
							.findViewById(R.id.imageItem);
					holder.imageCheck = (ImageView) convertView
							.findViewById(R.id.imageCheck);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Checkbox state comes from the map, keyed by the media id as a string, the same
				// key itemPhotoClick uses.
				if (chooseImage
						.containsKey("" + photoData.get(position).getId())) {
					holder.imageCheck.setImageResource(R.drawable.checkbox3_on);
				} else {
					holder.imageCheck
							.setImageResource(R.drawable.checkbox3_off);
				}
				mLoader.DisplayImage("file://" + photoData.get(position).getPath(),
						holder.imageView);
			}
			// Every cell, including the camera tile, gets the same fixed height.
			convertView.setLayoutParams(new GridView.LayoutParams(
					GridView.LayoutParams.FILL_PARENT, photoHeight));
			return convertView;
		}

		private class ViewHolder {
			ImageView imageView;
			ImageView imageCheck;
		}
	}

	class getAlbums implements Runnable {
		@Override
		public void run() {
			// Any unexpected failure becomes an error message, so the UI thread can hide the
			// dialog.
			try {
				getAlbumData();
			} catch (Exception err) {
				err.printStackTrace();
				handler.sendEmptyMessage(MSG_ALBUM_ERR);
			}
		}
	}

	class getPhotos implements Runnable {
		@Override
		public void run() {
			try {
				getPhotosData();
			} catch (Exception err) {
				err.printStackTrace();
				handler.sendEmptyMessage(MSG_PHOTO_ERR);
			}
		}
	}

	/**
	 * Handler message codes; result lists travel in msg.obj.
	 */
	private final int MSG_PHOTO_OVER = 11;
	private final int MSG_ALBUM_OVER = 12;
	private final int MSG_PHOTO_ERR = 13;
	private final int MSG_ALBUM_ERR = 14;

	private void getPhotosData() {
		// Column 0 is the media id and column 1 the file path, read by index below.
		String[] projection = { Media._ID, Media.DATA };
		Cursor cur = null;
		try {
			// No filter when albumName is empty; otherwise the bucket name is passed as a bound
			// selection argument.
			if (TextUtils.isEmpty(albumName)) {
				cur = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
						projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
			} else {
				cur = getContentResolver().query(
						Media.EXTERNAL_CONTENT_URI,
						projection,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
						new String[] { albumName }, MediaStore.Images.Media.DATE_TAKEN + " DESC");
			}
			// A null cursor is reported as a load error rather than an empty list.
			if (null == cur) {
				handler.sendEmptyMessage(MSG_PHOTO_ERR);
				return;
			}
		} catch (Exception err) {
			err.printStackTrace();
			if (cur != null)
				cur.close();
			handler.sendEmptyMessage(MSG_PHOTO_ERR);
			return;
		}
		// The list is built off the main thread and only published through the handler, which
		// swaps the photoData reference.
		ArrayList<BeanPhoto> list = new ArrayList<BeanPhoto>();
		if (cur.moveToFirst()) {
			do {
				list.add(new BeanPhoto(cur.getInt(0), cur.getString(1)));
			} while (cur.moveToNext());
		}
		cur.close();
		handler.obtainMessage(MSG_PHOTO_OVER, list).sendToTarget();
	}

	private void getAlbumData() {
		// Columns are: distinct bucket name, row count per group, and an id and path used as the
		// album cover.
		String[] projection = { "DISTINCT " + Media.BUCKET_DISPLAY_NAME,
				"COUNT(*)", Media._ID, Media.DATA };
		Cursor cur = null;
		try {
			// 借 selection 拼出 GROUP BY，按相册分组
			cur = getContentResolver().query(
					Media.EXTERNAL_CONTENT_URI,
					projection, "1=1) GROUP BY ("
							+ Media.BUCKET_DISPLAY_NAME, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
			if (null == cur) {
				handler.sendEmptyMessage(MSG_ALBUM_ERR);
				return;
			}
		} catch (Exception err) {
			err.printStackTrace();
			if (cur != null)
				cur.close();
			handler.sendEmptyMessage(MSG_ALBUM_ERR);
			return;
		}
		ArrayList<BeanAlbum> list = new ArrayList<BeanAlbum>();
		if (cur.moveToFirst()) {
			do {
				// Column order matches the projection: name, count, id, path.
				list.add(new BeanAlbum(cur.getString(0), cur.getInt(1),
						cur.getInt(2), cur.getString(3)));
			} while (cur.moveToNext());
		}
		cur.close();
		handler.obtainMessage(MSG_ALBUM_OVER, list).sendToTarget();
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PHOTO_ERR:
				hideProgDialog();
				Toast.makeText(Activity_Photo_Choose.this, "没有读到照片", Toast.LENGTH_LONG).show();
				break;
			case MSG_ALBUM_ERR:
				hideProgDialog();
				Toast.makeText(Activity_Photo_Choose.this, "没有读到照片文件夹", Toast.LENGTH_LONG).show();
				break;
			case MSG_PHOTO_OVER:
				// 输出读取图片消耗的时间
				Log.d("wocaonima", "读取图片消耗的时间为：" + (System.currentTimeMillis() - startTime));
				hideProgDialog();
				// The new list replaces the old one, and a placeholder goes in at index 0 as the
				// camera tile, so grid positions match photoData indices directly.
				photoData = (ArrayList<BeanPhoto>) msg.obj;
				photoData.add(0, new BeanPhoto());
				mAdapterPhoto.notifyDataSetChanged();
				break;
			case MSG_ALBUM_OVER:
				albumData = (ArrayList<BeanAlbum>) msg.obj;
				// The "all images" entry has count 0 and an empty path, because its row hides the
				// count and borrows album 1's cover.
				albumData.add(0, new BeanAlbum("所有图片", 0, 0, ""));
				mAdapterAlbum.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Request code that matches camera results in onActivityResult.
	 */
	private final int REQ_SETPHOTO_CAPTURE = 21;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("wocaonima", new StringBuilder("requestCode=").append(requestCode)
				.append(",resultCode=").append(resultCode).append(",data")
				.append(data != null ? "!=null" : "=null").toString());
		if (requestCode == REQ_SETPHOTO_CAPTURE && resultCode == RESULT_OK) {
			// Timestamped file name down to the second, so successive shots get distinct names.
			String newName = "camera_" + new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()) + ".jpg";
			// Compresses the cached camera image into SoftApplication.attachPath under newName and
			// gets back the resulting path.
			String camreaPath = UtilPicture.compressPixelPhotos(this, newName,
					cacheCameraPath.getPath(), SoftApplication.attachPath);

			// A camera shot discards any grid picks and becomes the only entry, keyed by file name
			// instead of media id.
			chooseImage.clear();
			chooseImage.put(newName, camreaPath);
			SoftApplication.getInstance().setChooseImage(chooseImage);
			this.finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
