/*
 * Loads a paged feed of posts for the current province and city into a list whose header shows the
 * user's avatar and a cover image. The area comes from stored preferences, or, when either part is
 * missing, from a location fix that stops at the first result with a city; either way it ends in
 * getData, which pages results into AdapterDiscovery using the page number kept in the
 * PageListView footer. Adapter callbacks route delete, praise, detail and photo-preview taps back
 * here. Replacing the cover runs as a chain: the photo chooser leaves a path in the application's
 * chooseImage map, onResume compresses it on a worker thread, the handler starts the OSS upload,
 * and PostIndexpic registers the key with the server and redraws the cover through the handler.
 * Screens opened with REQ_PUBLISH reload page 1 when they return a result.
 */
package com.jx885.coach.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.animator.CommAnimator;
import com.jx885.coach.api.ApiPublic;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.Api_Service;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanArea;
import com.jx885.coach.bean.BeanCircle;
import com.jx885.coach.bean.BeanCoach;
import com.jx885.coach.bean.BeanHotSell;
import com.jx885.coach.dialog.DialogChooseArea;
import com.jx885.coach.dialog.DialogOrdercar;
import com.jx885.coach.ui.discovery.Activity_Discovery_Complain;
import com.jx885.coach.ui.discovery.Activity_Discovery_Detail;
import com.jx885.coach.ui.discovery.Activity_Discovery_Mine;
import com.jx885.coach.ui.discovery.Activity_Discovery_Publish;
import com.jx885.coach.ui.discovery.AdapterDiscovery;
import com.jx885.coach.ui.loans.Activity_Loans;
import com.jx885.coach.ui.sparring.Activity_Sparring;
import com.jx885.coach.ui.web.Activity_Web;
import com.jx885.coach.util.ACache;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.ICallBack;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.SoftPub;
import com.jx885.coach.util.TheNewTag;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilPicture;
import com.jx885.coach.util.UtilPref;
import com.jx885.coach.util.UtilTime;
import com.jx885.coach.view.BaseFragment;
import com.jx885.coach.view.PageListView;
import com.jx885.coach.view.UtilDialog;
import com.jx885.coach.view.UtilToast;
import com.jx885.coach.view.ViewHotSell;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrotro.materialrefresh.MaterialRefreshLayout;
import com.welrotro.materialrefresh.MaterialRefreshListener;
import com.welrotro.widget.album.Activity_Photo_Browse;
import com.welrotro.widget.album.Activity_Photo_Choose;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

/**
 * 名称：发现主页面
 */
public class Fragment_Home_Discovery extends BaseFragment {
	public static final String TAG = Fragment_Home_Discovery.class.getSimpleName();
	private Button actionbarCity;

	/**
	 * Current area used as the feed filter; every change, from the area dialog or from location,
	 * is also written to the CURR_PROVINCE and CURR_CITY preferences so later starts can skip the
	 * location lookup.
	 */
	private String currProvince, currCity;

	private MaterialRefreshLayout materialRefreshLayout;
	private PageListView mListView;
	private AdapterDiscovery mAdapter;
	/**
	 * Set only by initViewHead1; the header built by initViewHead2 leaves these null, which is why
	 * onResume, onClick and the location callback check them before use.
	 */
	private LinearLayout main_hotsell_layout;
	private View main_loans_layout;
	private ImageView main_sparring_new;
	private ProgressBar main_hotsell_prog;
	private ImageView mImgHeadBg, mImgHead;
	private View headview;
	/**
	 * Created only in getLocation; onDestroy stops it when it exists.
	 */
	private LocationClient mLocationClient;

	private Api_Common apiCom;
	private Api_Service api;
	/**
	 * True while a feed request is in flight; getData returns early while it is set, and the
	 * request callback clears it.
	 */
	private boolean isGetData = false;

	/**
	 * MSG_UPLOAD_INDEXPIC carries the compressed file path and MSG_INDEXPIC_SUCC carries the
	 * indexpic value returned by the server, both in msg.obj.
	 */
	private final int MSG_UPLOAD_INDEXPIC = 21, MSG_INDEXPIC_SUCC = 22;
	private final int MSG_GET_HOTSELL_SUCC = 13, MSG_GET_HOTSELL_ERR = 14;
	/**
	 * Bound to the looper of the thread that creates the fragment; the worker thread and network
	 * callbacks post here so that view changes and the OSS upload start from that thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replaces whatever the hot-sell container held with one freshly built ViewHotSell,
			// then hides the spinner.
			if (msg.what == MSG_GET_HOTSELL_SUCC) {
				BeanHotSell sell = (BeanHotSell) msg.obj;
				main_hotsell_layout.removeAllViews();
				main_hotsell_layout.addView(createHotSell(sell));
				main_hotsell_prog.setVisibility(View.GONE);

			} else if (msg.what == MSG_GET_HOTSELL_ERR) {
				main_hotsell_prog.setVisibility(View.GONE);

			} else if (msg.what == MSG_UPLOAD_INDEXPIC) {
				uploadOSS((String)msg.obj);

			}else if (msg.what == MSG_INDEXPIC_SUCC) {
				// Skipping is harmless for the stored value, because PostIndexpic has already
				// saved it under "indexpic" and initViewHead2 reads it the next time the header is
				// built.
				if(!isVisible())return;
				String indexpic = (String) msg.obj;
				if (!TextUtils.isEmpty(indexpic)) {
					ImageLoader.getInstance().displayImage(ApiPublic.getUrlPhotoHead(indexpic), mImgHeadBg, SoftApplication.imageOptions);
				} else {
					mImgHeadBg.setImageResource(R.drawable._beside_mytopic_default_pic);
				}
			}
			// 在Handler中更新UI
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_home_discovery);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		apiCom = new Api_Common(getActivity());
		api = new Api_Service(getActivity());
		super.onActivityCreated(savedInstanceState);

		// An empty default makes a missing preference take the location branch below.
		currProvince = UtilPref.getPreference(getActivity(), SoftPub.KEY.CURR_PROVINCE, "");
		currCity = UtilPref.getPreference(getActivity(), SoftPub.KEY.CURR_CITY, "");
		// Location is looked up only when no province or city is stored, and the feed loads once
		// the fix gives them. Otherwise the stored city is shown and its feed loaded.
		if (TextUtils.isEmpty(currProvince) || TextUtils.isEmpty(currCity)) {
			getLocation();
		} else {
			actionbarCity.setText(currCity);
			getData(1, true);
		}
	}

	/**
	 * From Lollipop on, the status bar takes the action bar colour and the layout extends under
	 * it; on API 19 the bar is only made translucent. In both cases the actionbar_statusbar
	 * placeholder is sized to the status bar height so content starts below it; on older versions
	 * it keeps its layout height.
	 */
	@Override
	@SuppressLint("NewApi")
	public View initView(LayoutInflater inflater, int resId) {
		View v = inflater.inflate(resId, null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getActivity().getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.actionbar_bg));
			ImageView statusbar = (ImageView) v.findViewById(R.id.actionbar_statusbar);
			statusbar.getLayoutParams().height = Common.getStatusBarHeight(getActivity());
		} else if (Build.VERSION.SDK_INT >= 19) {
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			ImageView statusbar = (ImageView) v.findViewById(R.id.actionbar_statusbar);
			statusbar.getLayoutParams().height = Common.getStatusBarHeight(getActivity());
		}
		actionbarCity = (Button) v.findViewById(R.id.actionbar_city);
		actionbarCity.setOnClickListener(this);

		mListView = (PageListView) v.findViewById(R.id.mlistview);
		materialRefreshLayout = (MaterialRefreshLayout) v.findViewById(R.id.mMaterialRefresh);
		v.findViewById(R.id.actionbar_camera).setOnClickListener(this);

		// headview must exist before initData, which adds it to the list only when it is non-null.
		initViewHead2(inflater);

		return v;
	}

	/**
	 * Alternative header with hot-sell, loans, publish, order-car and sparring entries;
	 * main_hotsell_prog must be assigned before getHotSell runs, since getHotSell shows it at
	 * once.
	 */
	@SuppressWarnings("unused")
	private void initViewHead1(LayoutInflater inflater) {
		headview = inflater.inflate(R.layout.listview_discovery_head, null);
		main_loans_layout = headview.findViewById(R.id.main_loans_layout);
		main_hotsell_layout = (LinearLayout) headview.findViewById(R.id.main_hotsell_layout);
		main_hotsell_prog = (ProgressBar) headview.findViewById(R.id.main_hotsell_prog);
		main_sparring_new = (ImageView) headview.findViewById(R.id.main_sparring_new);

		main_loans_layout.setOnClickListener(this);
		headview.findViewById(R.id.main_publish_layout).setOnClickListener(this);
		headview.findViewById(R.id.main_ordercar_btn).setOnClickListener(this);
		headview.findViewById(R.id.main_sparring_btn).setOnClickListener(this);

		getHotSell();
	}

	/**
	 * Shows the avatar and cover from the values stored under "headpic" and "indexpic", falling
	 * back to bundled images when they are empty. Taps on the cover open the change-cover choice,
	 * and taps on head_bg open Activity_Discovery_Mine.
	 */
	private void initViewHead2(LayoutInflater inflater) {
		headview = inflater.inflate(R.layout.listview_discovery_head2, null);

		mImgHead = (ImageView) headview.findViewById(R.id.head_img);
		mImgHeadBg = (ImageView) headview.findViewById(R.id.discovery_bg);
		mImgHeadBg.setOnClickListener(this);
		headview.findViewById(R.id.head_bg).setOnClickListener(this);
		headview.findViewById(R.id.head_btn_publish).setVisibility(View.GONE);

		String userHeadurl = UserKeeper.get(getActivity(), "headpic", "");
		if (!TextUtils.isEmpty(userHeadurl)) {
			ImageLoader.getInstance().displayImage(ApiPublic.getUrlPhotoHead(userHeadurl), mImgHead, SoftApplication.imageOptionsHead);
		} else {
			mImgHead.setImageResource(R.drawable.icon_head_upload);
		}
		String indexPicUrl = UserKeeper.get(getActivity(), "indexpic", "");
		if (!TextUtils.isEmpty(indexPicUrl)) {
			ImageLoader.getInstance().displayImage(ApiPublic.getUrlPhotoHead(indexPicUrl), mImgHeadBg, SoftApplication.imageOptions);
		} else {
			mImgHeadBg.setImageResource(R.drawable._beside_mytopic_default_pic);
		}
	}

	/**
	 * A pull-to-refresh reloads page 1 as a pull refresh. Load-more from the refresh layout is
	 * left empty, because paging is driven by the list footer instead.
	 */
	@Override
	public void initData() {
		materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				getData(1, true, true);
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
			}
		});

		mAdapter = new AdapterDiscovery(getActivity(), false);
		mAdapter.setOnCallBack(new ICallBack() {

			@Override
			public void onCallBack(Object... params) {
				// params[0] is the click type; params[1] is the adapter position, except for photo
				// preview, where it is the URL list and params[2] is the tapped image index.
				int type = (Integer) params[0];
				if (type == AdapterDiscovery.CLICK_TYPE_DELTE) { // del
					delCircle((Integer) params[1]);
				} else if (type == AdapterDiscovery.CLICK_TYPE_COMMENT) {// detail
					Intent i = new Intent(getActivity(), Activity_Discovery_Detail.class);
					i.putExtra("data", mAdapter.getItem((Integer) params[1]));
					getActivity().startActivity(i);
					getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				} else if (type == AdapterDiscovery.CLICK_TYPE_PRAISE) {// praise
					praiseCircle((Integer) params[1]);
				} else if (type == AdapterDiscovery.CLICK_TYPE_VIEWPHOTO) { // image preview
					Intent i = new Intent(getActivity(), Activity_Photo_Browse.class);
					i.putExtra("imagePosition", ((Integer) params[2]).intValue());
					i.putExtra("imageUrls", (ArrayList<String>) params[1]);
					getActivity().startActivity(i);
					getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
		});
		if (headview != null)
			mListView.addHeaderView(headview);
		mListView.setAdapter(mAdapter);
		// Footer page -1 means there is no further page; onPageRefresh treats a tap on such a
		// footer as a request to open Activity_Discovery_Complain.
		mListView.setFooterMsg("", -1);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		mListView.setOnPageListViewListener(new PageListView.OnPageListViewListener() {
			@Override
			public void onScrollLast() {
				// Requests the page number the footer holds; when that is -1, getData returns
				// without a request because of its pageNum <= 0 guard.
				getData(mListView.getFooterPageNum(), true);
			}

			@Override
			public void onPageRefresh(View v, int pageNum) {
				if (pageNum == -1) {
					Intent i = new Intent(getActivity(), Activity_Discovery_Complain.class);
					startActivity(i);
					getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				} else {
					getData(pageNum, true);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (main_sparring_new != null)
			main_sparring_new.setVisibility(TheNewTag.getOrderSprring(getActivity()) ? View.VISIBLE : View.GONE);
		
		// Picks up an image path left in the application's chooseImage map, as happens after the
		// cover chooser opened from onClick. Only the value of the last entry iterated is used,
		// and the map is reset with null after reading.
		Map<String, String> chooseImg = SoftApplication.getInstance().getChooseImage();
		if (chooseImg.size() > 0) {
			String indexPicPath = "";
			for (Map.Entry<String, String> entry : SoftApplication.getInstance().getChooseImage().entrySet()) {
				indexPicPath = entry.getValue();
			}
			if (!TextUtils.isEmpty(indexPicPath))
				startUpload(indexPicPath);
			SoftApplication.getInstance().setChooseImage(null);
		}
	}

	@Override
	public void onDestroy() {
		// Stops location updates that are still running when no result with a city arrived.
		super.onDestroy();
		if (mLocationClient != null)
			mLocationClient.stop();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_ordercar_btn) {
			new DialogOrdercar(getActivity()).show();

		} else if (v.getId() == R.id.main_sparring_btn) {
			Intent i = new Intent(getActivity(), Activity_Sparring.class);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

		} else if (v == actionbarCity) {// 修改城市
			new DialogChooseArea(getActivity(), currProvince, currCity, new DialogChooseArea.OnResult() {
				@Override
				public void result(BeanArea provinces, BeanArea city) {
					// Picking the same province and city again does nothing. Otherwise the new
					// pair is stored, the loans entry is shown only for the cities isCityInFujian
					// lists, and page 1 is reloaded.
					if (TextUtils.equals(currProvince, provinces.getValue()) && TextUtils.equals(currCity, city.getValue())) {
						// 没有更换
					} else {
						currProvince = provinces.getValue();
						currCity = city.getValue();

						actionbarCity.setText(currCity);
						UtilPref.setPreference(getActivity(), SoftPub.KEY.CURR_PROVINCE, currProvince);
						UtilPref.setPreference(getActivity(), SoftPub.KEY.CURR_CITY, currCity);
						if (main_loans_layout != null)
							main_loans_layout.setVisibility(isCityInFujian() ? View.VISIBLE : View.GONE);
						getData(1, true);
					}
				}
			}).show();

		} else if (v == main_loans_layout) {
			Intent i = new Intent(getActivity(), Activity_Loans.class);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

		} else if (v.getId() == R.id.main_publish_layout) {
			Intent i = new Intent(getActivity(), Activity_Discovery_Publish.class);
			startActivityForResult(i, REQ_PUBLISH);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

		} else if (v.getId() == R.id.actionbar_camera) {

			UtilDialog.MsgBox_SingleChoice(getActivity(), Activity_Discovery_Publish.PublishSelect, new UtilDialog.ResultSingleChoice() {
				@Override
				public void result(int item) {
					Intent i = new Intent(getActivity(), Activity_Discovery_Publish.class);
					// showType is the chosen option index plus one, so the first option sends 1.
					i.putExtra("showType", item + 1);
					startActivityForResult(i, REQ_PUBLISH);
					getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			});

		} else if (v.getId() == R.id.discovery_bg) {
			UtilDialog.MsgBox_SingleChoice(getActivity(), new String[] { "更换封面" }, new UtilDialog.ResultSingleChoice() {
				@Override
				public void result(int item) {
					if (item == 0) {
						// The OSS client is requested only while oss is null, and the request runs
						// while the chooser is open; if it has not arrived by the time the upload
						// starts, uploadOSS ends with an error toast.
						if (oss == null) {
							ApiPublic.GetStstoken(getActivity(), new ICallBack() {
								@Override
								public void onCallBack(Object... params) {
									if (params != null && params.length > 0 && params[0] != null) {
										oss = (OSS) params[0];
									}
								}
							});
						}
						Intent i = new Intent(getActivity(), Activity_Photo_Choose.class);
						i.putExtra("mostChooseNum", 1);
						startActivity(i);
						getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}
				}
			});

		} else if (v.getId() == R.id.head_bg) {
			Intent i = new Intent(getActivity(), Activity_Discovery_Mine.class);
			startActivityForResult(i, REQ_PUBLISH);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}

	/** 赞 */
	private void praiseCircle(final int position) {
		// The header row sits before the adapter rows, so adapter position p is list position p+1.
		// The praise count is raised and the list redrawn before the request is sent, and no
		// callback is passed for the request.
		View v = Common.getViewByPosition(position+1, mListView);
		View praiseAnimView = v.findViewById(R.id.btn_praise_anim);
		mAdapter.startPariseAnim(praiseAnimView);
		mAdapter.getItem(position).addPraise();
		mAdapter.notifyDataSetChanged();
		api.DzCircle(mAdapter.getItem(position).getID(), null);
	}

	/** 删除 */
	private void delCircle(final int position) {
		// Asks for confirmation first; the row is animated out only after the server reports
		// success.
		UtilDialog.MsgBox(getActivity(), "删除提示", "您确定要删除这条记录吗？", "删除", "取消", new UtilDialog.ResultOk() {
			public void result() {
				final String id = mAdapter.getItem(position).getID();
				api.DelCircle(id, new ApiRequest() {
					@Override
					public void onResult(BeanRequest bean) {
						if (bean.isSuccess()) {
							// The row is looked up by its ID, since the list may have changed since the tap.
							for (int i = 0; i < mAdapter.getCount(); i++) {
								if (TextUtils.equals(mAdapter.getItem(i).getID(), id)) {
									delPositionAnimator(i);
									break;
								}
							}
						}
					}
				});
			}
		}, new UtilDialog.ResultCancel() {
			@Override
			public void result() {
			}
		});
	}

	/** 删除动画 */
	private void delPositionAnimator(final int position) {
		// The item leaves the adapter only when the animation ends; then every visible child has
		// its alpha and translation reset so reused rows do not keep the animated values. An empty
		// list, or one already on its last page, gets the end-of-feed footer with page -1.
		CommAnimator.listviewDeletePosition(mListView, position, new ICallBack() {
			public void onCallBack(Object... params) {
				mAdapter.remove(position);
				for (int i = 0; i < mListView.getChildCount(); i++) {
					View v = mListView.getChildAt(i);
					v.setAlpha(1);
					v.setTranslationY(0);
				}
				if (mAdapter.getCount() == 0 || mListView.getFooterPageNum() == -1) {
					mListView.setFooterMsg("看看全国教练都在吐槽啥~", -1);
				}
			}
		});
	}

	/** 获取定位信息 */
	private void getLocation() {
		// Requests high-accuracy fixes with address lookup. The first result with a non-null city
		// stops the client and strips the province and city suffix characters, so 广东省 becomes 广东
		// and 广州市 becomes 广州 before they are stored.
		mLocationClient = new LocationClient(getActivity());
		mLocationClient.registerLocationListener(new BDLocationListener() {
			public void onReceiveLocation(BDLocation location) {
				Log.i("info", "city = " + location.getCity());
				if (location.getCity() != null) {
					mLocationClient.stop();
					currProvince = location.getProvince().replace("省", "");
					currCity = location.getCity().replace("市", "");

					// If either name ends up empty, the client stays stopped and no feed request
					// is made, though the loans entry is still updated below.
					if (!TextUtils.isEmpty(currProvince) && !TextUtils.isEmpty(currCity)) {
						actionbarCity.setText(currCity);
						UtilPref.setPreference(getActivity(), SoftPub.KEY.CURR_PROVINCE, currProvince);
						UtilPref.setPreference(getActivity(), SoftPub.KEY.CURR_CITY, currCity);
						getData(1, true);
					}

					if (main_loans_layout != null)
						main_loans_layout.setVisibility(isCityInFujian() ? View.VISIBLE : View.GONE);
				}
			}
		});

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开GPS
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setScanSpan(800);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/** 获取热卖广告 */
	private void getHotSell() {
		// Results are dropped when the fragment is not visible. A failed request, or a parse that
		// yields null, posts the error code, which only hides the spinner.
		main_hotsell_prog.setVisibility(View.VISIBLE);
		apiCom.Getmat(true, new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				if (isVisible()) {
					if (bean.isSuccess()) {
						Gson gson = new Gson();
						BeanHotSell sell = gson.fromJson(bean.getData().toString(), BeanHotSell.class);
						if (sell != null) {
							handler.sendMessage(handler.obtainMessage(MSG_GET_HOTSELL_SUCC, sell));
						} else {
							handler.sendEmptyMessage(MSG_GET_HOTSELL_ERR);
						}
					} else {
						handler.sendEmptyMessage(MSG_GET_HOTSELL_ERR);
					}
				}
			}
		});
	}

	/**
	 * A tap opens the sale's URL in Activity_Web with the action bar and share option shown.
	 */
	private ViewHotSell createHotSell(final BeanHotSell sell) {
		ViewHotSell v = new ViewHotSell(getActivity());
		v.setOnHotSellClickListener(new ViewHotSell.OnHotSellClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), Activity_Web.class);
				i.putExtra("url", sell.getUrl());
				i.putExtra("isShowActionbar", true);
				i.putExtra("isShowShare", true);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		v.setData(sell);
		return v;
	}

	private void getData(int pageNum, boolean isForce) {
		getData(pageNum, isForce, false);
	}

	/**
	 * Loads pages of 10 posts for the current area. The guards run in order: a non-positive page,
	 * such as the -1 end footer, returns; a pull refresh that arrives during a load closes its
	 * spinner at once, since its own request is then skipped; any call during a load is dropped.
	 * Page 1 clears the list before the request.
	 */
	private void getData(final int pageNum, boolean isForce, boolean isPullRefresh) {
		if (pageNum <= 0)
			return;
		if (isPullRefresh && isGetData)
			materialRefreshLayout.finishRefresh();
		if (isGetData)
			return;
		if (pageNum == 1)
			mAdapter.clear();
		isGetData = true;
		mListView.showProgress("加载中...", pageNum,isPullRefresh);
		new Api_Service(getActivity()).GetCirclelist(isForce, "-1", currProvince, currCity, pageNum, 10, new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				// Cleared before any other handling so that a failed or empty result still allows
				// the next load.
				isGetData = false;
				if (pageNum == 1)
					materialRefreshLayout.finishRefresh();
				if (!bean.isSuccess()) {
					mListView.hidePrigress(bean.getErrInfo());
				} else {
					if (bean.getData() instanceof JSONArray) {
						Type listType = new TypeToken<ArrayList<BeanCircle>>() {
						}.getType();
						Gson gson = new Gson();
						ArrayList<BeanCircle> list = gson.fromJson(bean.getData().toString(), listType);
						if (list != null && list.size() > 0) {
							// While pages remain, the footer receives the next page number; page 2
							// of 5 sets the footer to 3. On the last page it receives -1 with the
							// end text, which stops onScrollLast from loading further.
							if (bean.getPage().getPageNumber() < bean.getPage().getPageCount()) {
								mListView.setFooterMsg("下一页", bean.getPage().getPageNumber() + 1);
							} else {
								mListView.setFooterMsg("看看全国教练都在吐槽啥~", -1);
							}
							if (pageNum == 1)
								mAdapter.clear();
							mAdapter.addData(list);
						} else {
							// An empty first page leaves the list empty and hides the progress;
							// any empty page sets the end footer.
							if (pageNum == 1) {
								mAdapter.clear();
								mListView.hidePrigress(null);
							}
							mListView.setFooterMsg("看看全国教练都在吐槽啥~", -1);
						}
					} else {
						// Data that is not a JSON array empties the list on page 1; on later pages
						// it ends paging with the -1 footer.
						if (pageNum == 1) {
							mAdapter.clear();
							mListView.hidePrigress(null);
						} else {
							mListView.setFooterMsg("看看全国教练都在吐槽啥~", -1);
						}
					}
				}
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void startUpload(final String picPath) {
		showProgDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 随机文件名：coachmain_index_ + 8位随机数 + 原扩展名
				String fileName = "coachmain_index_" + Common.getRandom(8) + Common.fileExtension(picPath);
				String filePath = UtilPicture.compressPixelPhotos(getActivity(), fileName, picPath, SoftApplication.attachPath, 1200, 1200);
				handler.sendMessage(handler.obtainMessage(MSG_UPLOAD_INDEXPIC, filePath));
			}
		}).start();
	}
	
	private void uploadOSS(String uploadPath) {
		if (oss == null) {
			hideProgDialog();
			UtilToast.showErr(getActivity(), "封面更新失败");
			return;
		}
		String endName = Common.fileExtension(uploadPath);
		// The key is "coachAlbum/", a day folder, a full timestamp, an underscore, six random
		// characters and the source extension, so repeated uploads get distinct keys.
		String objectKey = "coachAlbum/" + UtilTime.yyyyMMdd() + "/" + UtilTime.yyyyMMddHHmmss() + "_" + Common.getRandom(6) + endName;
		Log.v("info", "上传文件：objectKey=" + objectKey);
		PutObjectRequest put = new PutObjectRequest("coach-1", objectKey, uploadPath);
		OSSAsyncTask<?> task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				hideProgDialog();
				UtilToast.showErr(getActivity(), "封面更新失败");
			}
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				// The object key, not a URL, is what is sent to the server as the new cover.
				PostIndexpic(request.getObjectKey());
			}
		});
	}
	
	/**
	 * The dialog closes on every reply. On success, the returned coach record updates the stored
	 * "indexpic" and the "cache_user" cache entry, and the handler redraws the cover; a null parse
	 * leaves everything unchanged.
	 */
	private void PostIndexpic(String indexPicPath) {
		new Api_Common(getActivity()).PostIndexpic(indexPicPath, new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				hideProgDialog();
				if (!bean.isSuccess()) {
					UtilToast.showErr(getActivity(), "封面更新失败");
				} else {
					Gson gson = new Gson();
					BeanCoach user = gson.fromJson(bean.getData().toString(), BeanCoach.class);
					if (user != null) {
						UserKeeper.set(getActivity(), "indexpic", user.getIndexpic());
						ACache.get(getActivity()).put("cache_user", user);
						handler.sendMessage(handler.obtainMessage(MSG_INDEXPIC_SUCC, user.getIndexpic()));
					}
				}
			}
		});
	}

	/**
	 * Request code shared by the publish screen and Activity_Discovery_Mine; onActivityResult
	 * reloads page 1 for it.
	 */
	private final int REQ_PUBLISH = 11;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing "refresh" extra counts as true, so a returned result reloads page 1 by default.
		if (resultCode != Activity.RESULT_OK || data == null)
			return;
		if (requestCode == REQ_PUBLISH) {
			boolean isRefresh = data.getBooleanExtra("refresh", true);
			if (isRefresh) {
				getData(1, true);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Client obtained through ApiPublic.GetStstoken from the change-cover dialog and read by
	 * uploadOSS; while it is null, no upload is attempted.
	 */
	private OSS oss;
	/**
	 * Exact match of currCity, without any suffix, against nine fixed city names; a null currCity
	 * gives false. The result controls whether the loans entry is visible.
	 */
	private boolean isCityInFujian() {
		return TextUtils.equals(currCity, "福州") || TextUtils.equals(currCity, "厦门") || TextUtils.equals(currCity, "泉州") || TextUtils.equals(currCity, "宁德") || TextUtils.equals(currCity, "漳州") || TextUtils.equals(currCity, "莆田") || TextUtils.equals(currCity, "三明") || TextUtils.equals(currCity, "龙岩") || TextUtils.equals(currCity, "南平");
	}
}
