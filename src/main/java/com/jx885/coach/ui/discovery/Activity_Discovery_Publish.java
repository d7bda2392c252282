package com.jx885.coach.ui.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Service;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanArea;
import com.jx885.coach.bean.BeanPublishPic;
import com.jx885.coach.dialog.DialogChooseArea;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.UtilPicture;
import com.jx885.coach.util.UtilPref;
import com.jx885.coach.util.UtilTime;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.FullGridView;
import com.jx885.coach.view.RoundedImageView;
import com.jx885.coach.view.UtilDialog;
import com.jx885.coach.view.UtilToast;
import com.jx885.coach.view.ViewActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrotro.widget.album.Activity_Photo_Browse;
import com.welrotro.widget.album.Activity_Photo_Choose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * 发布到动态界面
 * <p>
 */
public class Activity_Discovery_Publish extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view and mContext are set before super.onCreate, and etInput and
		// publish_type_group are used right after it, so they must already be bound by that point.
		setContentView(R.layout.activity_discovery_publish);
		mContext = this;
		super.onCreate(savedInstanceState);
		super.initActionbar();

		mActionBar.setOnRightClickListener(new ViewActionBar.OnRightClickListener() {
			@Override
			public void OnClickListener(View v) {
				// Empty text shakes the field and shows a category-specific hint. Text under 8
				// characters, such as "hello" (5), is rejected as too short. Only text of 8 or
				// more characters starts the upload.
				String str = etInput.getText().toString();
				if (TextUtils.isEmpty(str)) {
					Common.shakeView(Activity_Discovery_Publish.this, etInput);
					if (getType() != 4)
						UtilToast.showAlert(Activity_Discovery_Publish.this,
								"还没有说说你的需求呢~");
					else
						UtilToast.showAlert(Activity_Discovery_Publish.this,
								"吐槽也得写些文字吧~");
				} else {
					if (str.length() < 8) {
						Common.shakeView(Activity_Discovery_Publish.this,
								etInput);
						UtilToast.showAlert(Activity_Discovery_Publish.this,
								"太短了吧~");
					} else {
						startUpload();
					}
				}
			}
		});

		getLocation();

		// A missing extra reads as 0, and 0 or less leaves the category group visible for the
		// user. Values 1 to 4 preselect a category and hide the group, and check() fires the
		// listener set in initView, which updates the hint and title. Any other positive value
		// hides the group without a check, so getType falls back to 1.
		showType = getIntent().getIntExtra("showType", 0);
		if (showType <= 0) {
			publish_type_group.setVisibility(View.VISIBLE);
		} else {
			publish_type_group.setVisibility(View.GONE);

			if (showType == 1)
				publish_type_group.check(R.id.publish_type_1);
			else if (showType == 2)
				publish_type_group.check(R.id.publish_type_2);
			else if (showType == 3)
				publish_type_group.check(R.id.publish_type_3);
			else if (showType == 4)
				publish_type_group.check(R.id.publish_type_4);
		}
		
		// Runs last. oss stays null until credentials are ready, and uploadPic turns a null client
		// into an upload error.
		GetStstoken();
	}

	/**
	 * Index 0 to 3 matches category 1 to 4. The entries are used as the action bar title when a
	 * category is checked.
	 */
	public static CharSequence[] PublishSelect = new String[] { "求职招聘",
			"场地合作", "车辆交易", "吐槽" };

	@Override
	public void initView() {
		mGridView = (FullGridView) findViewById(R.id.publish_gridview);

		etInput = (EditText) findViewById(R.id.publish_input);
		publish_area_layout = findViewById(R.id.publish_area_layout);
		publish_area_btn = (Button) findViewById(R.id.publish_area_btn);

		publish_type_group = (RadioGroup) findViewById(R.id.publish_type_group);
		publish_type_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Categories 1 to 3 show the area picker. Only category 4 hides it and
						// uses its own hint.
						if (checkedId == R.id.publish_type_1) {
							publish_area_layout.setVisibility(View.VISIBLE);
							etInput.setHint("说说您的需求...");
							mActionBar.setTitle(PublishSelect[0].toString());
						} else if (checkedId == R.id.publish_type_2) {
							publish_area_layout.setVisibility(View.VISIBLE);
							etInput.setHint("说说您的需求...");
							mActionBar.setTitle(PublishSelect[1].toString());
						} else if (checkedId == R.id.publish_type_3) {
							publish_area_layout.setVisibility(View.VISIBLE);
							etInput.setHint("说说您的需求...");
							mActionBar.setTitle(PublishSelect[2].toString());
						} else if (checkedId == R.id.publish_type_4) {
							publish_area_layout.setVisibility(View.GONE);
							etInput.setHint("一吐为快，才够酸爽...");
							mActionBar.setTitle(PublishSelect[3].toString());
						}
					}
				});

		// Clicks on the area button are handled in onClick below.
		publish_area_btn.setOnClickListener(this);
	}

	@Override
	public void initData() {
		picData = new ArrayList<String>();
		// Opens the photo browser in delete mode on a copy of picData. The position of a deleted
		// photo comes back in onActivityResult under REQ_VGI_BROWSE.
		mAdapter = new MyAdapter(this, new OnMyItemClickListener() {
			@Override
			public void onItemClick(String path, int position) {
				ArrayList<String> imageData = new ArrayList<String>();
				for (int i = 0; i < picData.size(); i++) {
					imageData.add(picData.get(i));
				}
				Intent i = new Intent(Activity_Discovery_Publish.this,
						Activity_Photo_Browse.class);
				i.putExtra("showType", Activity_Photo_Browse.TYPE_OPT_DEL);
				i.putExtra("imagePosition", position);
				i.putExtra("imageUrls", imageData);
				startActivityForResult(i, REQ_VGI_BROWSE);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});

		mGridView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		if (v == publish_area_btn) {
			// The dialog is seeded with the current province and city, which come from the
			// location fix or an earlier choice. It overwrites both and the button text.
			DialogChooseArea dialog = new DialogChooseArea(
					Activity_Discovery_Publish.this, mProvince, mCity,
					new DialogChooseArea.OnResult() {
						@Override
						public void result(BeanArea provinces, BeanArea city) {
							mProvince = provinces.getValue();
							mCity = city.getValue();
							publish_area_btn.setText(mProvince+"，"+mCity);
						}
					});
			dialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (SoftApplication.getInstance().getChooseImage().size() > 0) {
			ArrayList<String> list = new ArrayList<String>();
			for (Map.Entry<String, String> entry : SoftApplication.getInstance()
					.getChooseImage().entrySet()) {
				list.add("file://" + entry.getValue());
				Log.v("info", "--->" + entry.getValue());
			}
			// The map is cleared after use so a later resume does not add the same photos again.
			SoftApplication.getInstance().setChooseImage(null);
			picData.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 停止定位
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Location updates repeat every 800 ms until a city is found, so the client is stopped
		// here in case that never happened.
		if (mLocationClient != null)
			mLocationClient.stop();
	}

	private int showType = 0;

	/**
	 * 动态类型
	 * 1=求职招聘；2=场地合作；3=车辆交易；4=吐槽
	 * @return
	 */
	private int getType() {
		// Defaults to 1 when no radio button is checked, such as when the group is shown and left
		// untouched.
		int type = 1;
		int checkedId = publish_type_group.getCheckedRadioButtonId();
		if (checkedId == R.id.publish_type_1)
			type = 1;
		else if (checkedId == R.id.publish_type_2)
			type = 2;
		else if (checkedId == R.id.publish_type_3)
			type = 3;
		else if (checkedId == R.id.publish_type_4)
			type = 4;
		return type;
	}
	
	private OSS oss; // OSS客户端
	
	/**
	 * 获取accessToken
	 */
	private void GetStstoken() {
		// Credentials fetched less than 45 minutes (2,700,000 ms) ago are reused from preferences;
		// a fetch 30 minutes ago is reused, one 50 minutes ago is refetched. A refetch stores all
		// three values together with the new time.
		long lastAccessTime = UtilPref.getPreference(mContext,"OSS_ACCESS_TIME", 0L);
		if (System.currentTimeMillis() - lastAccessTime < 45*60*1000) {//小于45分钟
			String AccessKeyId = UtilPref.getPreference(mContext,
					"AccessKeyId", "");
			String AccessKeySecret = UtilPref.getPreference(mContext,
					"AccessKeySecret", "");
			String SecurityToken = UtilPref.getPreference(mContext,
					"SecurityToken", "");
			OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
					AccessKeyId, AccessKeySecret, SecurityToken);
			// The endpoint can be overridden by the "coach.oss" system property.
			oss = new OSSClient(getApplicationContext(),System.getProperty("coach.oss", "https://oss-cn-shanghai.aliyuncs.com"), credentialProvider);
		} else {
			new Api_Service(this).GetStstoken(new ApiRequest() {

				@Override
				public void onResult(BeanRequest bean) {
					if(bean.isSuccess()){
						try {
							JSONObject obj = new JSONObject(bean.getData().toString());
							String AccessKeyId = obj.getString("AccessKeyId");
							String AccessKeySecret = obj.getString("AccessKeySecret");
							String SecurityToken = obj.getString("SecurityToken");
							UtilPref.setPreference(mContext, "AccessKeyId", AccessKeyId);
							UtilPref.setPreference(mContext, "AccessKeySecret", AccessKeySecret);
							UtilPref.setPreference(mContext, "SecurityToken", SecurityToken);
							UtilPref.setPreference(mContext, "OSS_ACCESS_TIME", System.currentTimeMillis());
							OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
									AccessKeyId, AccessKeySecret, SecurityToken);
							// The client is built only when the response parses. On any other
							// outcome oss stays as it was, possibly null.
							oss = new OSSClient(getApplicationContext(),System.getProperty("coach.oss", "https://oss-cn-shanghai.aliyuncs.com"), credentialProvider);
						} catch (Exception e2) {}
					}
				}
				
			});
		}
	}

	private void startUpload() {
		uploadSuccFiles.clear();
		uploadFiles = new HashMap<String, String>();
		for (int i = 0; i < picData.size(); i++) {
			if (picData.get(i).startsWith("file://")) {
				uploadFiles.put(picData.get(i).substring(7), "");
			}
		}

		// With no local photos the post is sent straight away with an empty picture list.
		if (uploadFiles.size() <= 0)// 无图
		{
			// 发布
			UtilDialog.showProgress(this);
			send();
		} else {
			// 有图
			// 压缩图片，保存路径
			UtilDialog.showProgress(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Each photo is compressed into SoftApplication.attachPath under a random
					// 8-character name that keeps its extension. put on an existing key only
					// replaces the value, so the iteration is not disturbed.
					for (Map.Entry<String, String> entry : uploadFiles.entrySet()) {
						String picPath = entry.getKey();
						String fileName = "publish_" + Common.getRandom(8)
								+ Common.fileExtension(picPath);
						String filePath = UtilPicture.compressPixelPhotos(
								Activity_Discovery_Publish.this, fileName,
								picPath, SoftApplication.attachPath);
						uploadFiles.put(picPath, filePath);
					}
					// Control returns to the main thread through the handler once every photo is
					// compressed.
					handler.sendEmptyMessage(MSG_UPLOADPIC);
				}
			}).start();
		}
	}

	private HashMap<String, String> uploadFiles = new HashMap<String, String>();
	private ArrayList<BeanPublishPic> uploadSuccFiles = new ArrayList<BeanPublishPic>(); // 上传成功的文件
	private final int MSG_GETUSER = 11;
	private final int MSG_GETCLASS = 12;
	private final int MSG_UPLOADPIC = 14;
	private final int MSG_UPLOADPIC_ERR = 15;
	private final int MSG_PUBLISH_SUCC = 16;
	private final int MSG_PUBLISH_ERR = 17;
	/**
	 * Handler callbacks run on the thread that builds the activity, so upload and publish results
	 * reach UI code there.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_GETUSER || msg.what == MSG_GETCLASS) {

			} 
			else if (msg.what == MSG_UPLOADPIC) {
				// Uploads are chained one at a time: each round starts the first remaining entry
				// and breaks, and onSuccess removes that entry and posts MSG_UPLOADPIC again. With
				// three photos, three rounds upload and the fourth calls send.
				if (uploadFiles == null || uploadFiles.size() <= 0) {
					//发布
					for (BeanPublishPic x : uploadSuccFiles) {
						Log.i("info", ">>>>>>" + x.getPath());
					}
					send();
				} else {
					for (Iterator<Map.Entry<String, String>> iterator = uploadFiles.entrySet().iterator(); iterator
							.hasNext();) {
						Map.Entry<String, String> entry = iterator
								.next();
						uploadPic(entry.getKey(), entry.getValue());
						break;
					}
				}
			} 
			else if (msg.what == MSG_UPLOADPIC_ERR) {
				// A failed upload ends the chain. The next publish rebuilds uploadFiles from
				// picData.
				UtilDialog.hideProgress();
				UtilToast
				.showAlert(Activity_Discovery_Publish.this, "图片上传失败");
			}
			else if (msg.what == MSG_PUBLISH_SUCC) {
				// The caller receives "refresh" set to true with RESULT_OK.
				UtilDialog.hideProgress();
				UtilToast.showConfirm(mContext, "发布成功");
				Intent i = new Intent();
				i.putExtra("refresh", true);
				setResult(RESULT_OK, i);
				finish();
			}else if (msg.what == MSG_PUBLISH_ERR) {
				UtilDialog.hideProgress();
				UtilToast.showAlert(mContext, "发布失败");				
			}
			super.handleMessage(msg);
		}

	};

	private void uploadPic(final String oldPath, String uploadPath) {
		if (oss == null) {
			handler.sendEmptyMessage(MSG_UPLOADPIC_ERR);
			return;
		}
		// The extension comes from the compressed file. The key groups uploads by day, for example
		// discovery/<day>/<timestamp>_<6 random><ext>.
		String endName = Common.fileExtension(uploadPath);
		String objectKey = "discovery/" + UtilTime.yyyyMMdd() + "/" + UtilTime.yyyyMMddHHmmss() + "_" + Common.getRandom(6) + endName;

		Log.v("info", "上传文件：objectKey=" + objectKey);
		
		
		PutObjectRequest put = new PutObjectRequest("coach-1", objectKey,uploadPath);

		// 文件进度
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize,
					long totalSize) {
				Log.d("PutObject", "currentSize: " + currentSize
						+ " totalSize: " + totalSize);
			}
		});

		// Results are passed back as handler messages instead of touching state for the UI here.
		OSSAsyncTask<PutObjectResult> task = oss.asyncPutObject(put,	new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onFailure(PutObjectRequest request,ClientException clientExcepion, ServiceException serviceException) {
				// 请求异常
				if (clientExcepion != null) {
					// 本地异常如网络异常等
					clientExcepion.printStackTrace();
				}
				if (serviceException != null) {
					// 服务异常
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
				}
				handler.sendEmptyMessage(MSG_UPLOADPIC_ERR);
			}

			@Override
			public void onSuccess(PutObjectRequest request,PutObjectResult result) {
				// The object key, not the local path, is what send passes on as the picture.
				uploadSuccFiles.add(new BeanPublishPic(request.getObjectKey()));
				Log.d("info", "上传成功：" + request.getObjectKey());
				// Removing the finished entry is what lets the chain in handleMessage move on and
				// eventually end.
				uploadFiles.remove(oldPath);
				handler.sendEmptyMessage(MSG_UPLOADPIC);
			}
		});
	}

	private Activity_Discovery_Publish mContext;
	private Button publish_area_btn;
	private View publish_area_layout;
	private RadioGroup publish_type_group;
	private FullGridView mGridView; // 图册
	private ArrayList<String> picData = null;

	private String currAddress;
	private double currLat;
	private double currLng;
	private LocationClient mLocationClient;

	private void getLocation() {
		// Requests high-accuracy fixes with address in bd09ll coordinates every 800 ms. The first
		// fix with a city stops the client and fills the area fields.
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				Log.i("info", "city = " + location.getCity());
				if (location.getCity() != null) {
					mLocationClient.stop();

					// The 省 and 市 characters are stripped so the button shows bare names, such as
					// a city ending in 市 shown without it.
					mProvince = location.getProvince().replace("省", "");
					mCity = location.getCity().replace("市", "");
					currAddress = location.getAddrStr();
					currLat = location.getLatitude();
					currLng = location.getLongitude();

					publish_area_btn.setText(mProvince+"，"+mCity);
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setScanSpan(800);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * Category goes as a string such as "4", followed by text, area, an empty field, address and
	 * coordinates. Without a location fix, coordinates go as "0.0" and currAddress is null.
	 */
	private void send() {
		new Api_Service(this).PostCircle(getType() + "",
				etInput.getText().toString(),
				mProvince, mCity, "", currAddress,
				currLng+"", currLat+"", uploadSuccFiles,
				new ApiRequest() {
					@Override
					public void onResult(BeanRequest bean) {
						if (bean.isSuccess()) {
							handler.sendEmptyMessage(MSG_PUBLISH_SUCC);
						} else {
							handler.sendEmptyMessage(MSG_PUBLISH_ERR);
						}
					}
				});
	}

	private String mProvince, mCity;

	private EditText etInput;

	/**
	 * 图册适配器
	 */
	public class MyAdapter extends BaseAdapter {
		/**
		 * Cell side in pixels: (screen width - 56dp) / 4. At 1080 px and density 3 this is (1080 -
		 * 168) / 4 = 228.
		 */
		private int photoWidth;
		private OnMyItemClickListener listener;

		public MyAdapter(Context ctx, OnMyItemClickListener listener) {
			inflater = LayoutInflater.from(ctx);
			this.listener = listener;
			photoWidth = (int) ((Activity_Discovery_Publish.this
					.getResources().getDisplayMetrics().widthPixels - 56 * Activity_Discovery_Publish.this
					.getResources().getDisplayMetrics().density) / 4.0);
		}

		@Override
		public int getCount() {
			// One extra cell holds the add button until the limit is reached: 3 photos give 4
			// cells, 9 photos give 9 cells and no add button.
			return picData.size() >= MAX_NUM_PIC ? MAX_NUM_PIC : picData.size() + 1;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.listview_publish_album, parent, false);
				holder.mPhoto = (RoundedImageView) convertView
						.findViewById(R.id.photo);
				holder.mPhoto.getLayoutParams().width = holder.mPhoto
						.getLayoutParams().height = photoWidth;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The cell just past the last photo shows the add icon. All other cells load their URI
			// from picData.
			ImageLoader.getInstance()
					.displayImage(
							(position == picData.size()) && picData.size() < MAX_NUM_PIC ? "drawable://"
									+ R.drawable.ico_img_add
									: picData.get(position), holder.mPhoto,
							SoftApplication.imageOptions);

			holder.mPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The add cell opens the chooser allowing MAX_NUM_PIC minus the current count,
					// such as 6 more when 3 are attached. Its choices come back through onResume,
					// not as an activity result.
					if (position == picData.size()) {
						Intent i = new Intent(Activity_Discovery_Publish.this,
								Activity_Photo_Choose.class);
						i.putExtra("mostChooseNum", MAX_NUM_PIC -picData.size());
						startActivity(i);
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_left_out);
					} else {
						if (listener != null)
							listener.onItemClick(picData.get(position),
									position);
					}
				}
			});
			return convertView;
		}

		private final class ViewHolder {
			private RoundedImageView mPhoto;
		}

		/**
		 * One holder field is shared across calls and is reassigned on every getView.
		 */
		private ViewHolder holder = null;
		private LayoutInflater inflater;
	}

	/**
	 * 图册item点击事件
	 */
	public interface OnMyItemClickListener {
		public void onItemClick(String path, int position);
	}

	private MyAdapter mAdapter;
	/**
	 * Request code for the photo browser started from the grid. The MAX_NUM_PIC limit below bounds
	 * the grid cells and the chooser count.
	 */
	private final int REQ_VGI_BROWSE = 11;
	/** 限制最大传图数量 */
	public static int MAX_NUM_PIC = 9; 

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply from the browser is handled. It removes the photo at the returned
		// position and refreshes the grid.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQ_VGI_BROWSE)
			{
				if (data != null) {
					Bundle bundle = data.getExtras();
					int imagePosition = bundle.getInt("imagePosition");
					// 删除图片
					picData.remove(imagePosition);
					mAdapter.notifyDataSetChanged();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
