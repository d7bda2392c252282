/*
 * Shows a coach's profile card: basic details, training addresses, class types and a photo album.
 * When opened in edit mode it lets the coach change them. initData requests the user record at
 * once, then class types, addresses and album photos at 400, 800 and 1200 ms. Each API callback
 * posts a message to the handler, which redraws one section. Edits go through input dialogs or
 * child activities, whose results come back through onActivityResult and lead to further API
 * calls. Shared state includes the user bean, the id-to-row maps for addresses and classes,
 * editAddressId across the map round trip, and a stored album count in preferences.
 */
package com.jx885.coach.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiPublic;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanAddress;
import com.jx885.coach.bean.BeanClass;
import com.jx885.coach.bean.BeanCoach;
import com.jx885.coach.bean.BeanCoachPic;
import com.jx885.coach.dialog.DialogAddClass;
import com.jx885.coach.ui.user.Activity_UserInfo;
import com.jx885.coach.util.ACache;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilPref;
import com.jx885.coach.view.BaseFragment;
import com.jx885.coach.view.CircularImage;
import com.jx885.coach.view.UtilDialog;
import com.jx885.coach.view.UtilDialogInput;
import com.jx885.coach.view.UtilToast;
import com.jx885.coach.view.ViewAddress;
import com.jx885.coach.view.ViewClass;
import com.jx885.coach.view.ViewCoachAlbum;
import com.jx885.coach.view.ViewFeatures;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrotro.widget.album.Activity_Photo_Browse;
import com.welrotro.widget.album.Activity_Photo_Crop;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Also serves as the click listener for its own controls: initView registers this fragment on
 * every editable button, and onClick tells them apart.
 */
public class Fragment_CoachMain_Info extends BaseFragment
{
	public static final String TAG = Fragment_CoachMain_Info.class.getSimpleName();
	private Api_Common apiCom;
	/**
	 * Read from the fragment arguments in onActivityCreated. A value other than 0 or 1 means
	 * initData calls setEditType neither way, so the controls keep their layout defaults.
	 */
	private int showType = 0;//0-教练查看，1-教练修改

	private ProgressBar coach_info_base_progress;
	private TextView coach_info_base_catalog;
	private Button coach_info_name;
	private Button coach_info_school;
	private Button coach_info_phone;
	private Button coach_info_profile;
	private Button coach_info_remark;
	private ProgressBar coach_info_address_progress;
	private TextView coach_info_address_catalog;
	private LinearLayout coach_info_address_layout;
	private Button coach_info_address_btnadd;
	private ProgressBar coach_info_class_progress;
	private TextView coach_info_class_catalog;
	private LinearLayout coach_info_class_layout;
	private Button coach_info_class_btnadd;
	private CircularImage coach_info_headphoto;
	private ViewCoachAlbum mViewCoachAlbum;
	private ViewFeatures mViewFeatures;
	private Button mViewFeaturesSave;

	private BeanCoach user;
	private ACache mACache;
	/**
	 * Maps each address id to its row view. createViewAddress fills it, a full address load
	 * rebuilds it, and add and delete results look rows up here.
	 */
	private HashMap<Integer, ViewAddress> addressData;
	/**
	 * Maps each class id to its row view, filled by createViewClass. Modify and delete results
	 * find the row to change through this map.
	 */
	private HashMap<Integer, ViewClass> classData;
	/**
	 * Holds -1 when the next address returned from the map screen is new, or the id of the row
	 * being edited. Postxcaddress reads it and resets it to -1.
	 */
	private int editAddressId = -1;

	/**
	 * Handler message codes. The REQ_ codes below reuse the numbers 11 to 16, but those travel
	 * through activity results, so the two sets never meet.
	 */
	private final int MSG_GETUSER_SUCC = 11;
	private final int MSG_GETUSER_ERROR = 12;
	private final int MSG_GETPIC_SUCC = 13;
	private final int MSG_GETPIC_ERROR = 14;
	private final int MSG_DELPIC_SUCC = 15;
	private final int MSG_USER_SUCC_HEAD = 16;
	private final int MSG_MODIFY_SUCC = 17;
	private final int MSG_GETADDRESS_SUCC = 21;
	private final int MSG_GETADDRESS_ERROR = 22;
	private final int MSG_ADDRESS_ADD_SUCC = 23;
	private final int MSG_ADDRESS_DEL_SUCC = 24;
	private final int MSG_GETCLASS_SUCC = 31;
	private final int MSG_GETCLASS_ERROR = 32;
	private final int MSG_CLASS_ADD_SUCC = 34;
	private final int MSG_CLASS_DEL_SUCC = 35;
	private final int MSG_CLASS_MOD_SUCC = 36;

	private final int REQ_LOGIN = 11;
	private final int REQ_CHOOSE_HEAD = 12;
	private final int REQ_CHOOSE_ADDRESS = 13;
	private final int REQ_CHOOSE_ALBUM = 14;
	private final int REQ_REMOVE_ALBUM = 15;
	private final int REQ_MODIFY_ACCOUNT = 16;

	/**
	 * Receives results posted by the API callbacks below and applies each one to its section of
	 * the screen.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case MSG_GETUSER_SUCC:
					coach_info_base_progress.setVisibility(View.GONE);
					coach_info_base_catalog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_coachmain_title, 0, 0, 0);
					showData();
					break;

				// Sent on a failed fetch and also on a successful fetch while the fragment is not
				// visible. It falls back to the user stored by UserKeeper, so showData always gets
				// a user object.
				case MSG_GETUSER_ERROR:
					coach_info_base_progress.setVisibility(View.GONE);
					coach_info_base_catalog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_coachmain_title, 0, 0, 0);
					user = UserKeeper.getUserInfo(getActivity());
					showData();
					break;

				// updateHead stores the new head picture in UserKeeper before posting this
				// message, so the URL is read back from there.
				case MSG_USER_SUCC_HEAD:
					String userHeadurl = UserKeeper.get(getActivity(), "headpic", "");
					ImageLoader.getInstance().displayImage(ApiPublic.getUrlPhotoHead(userHeadurl), coach_info_headphoto, SoftApplication.imageOptionsHead);
					break;

				case MSG_MODIFY_SUCC:
					showData();
					break;


				// Clears both the layout and the map before rebuilding, so no id keeps pointing at
				// a view that is no longer shown. The activity check matters because
				// createViewAddress builds views with the activity as context.
				case MSG_GETADDRESS_SUCC:
					if(getActivity() != null)
					{
						ArrayList<BeanAddress> list = (ArrayList<BeanAddress>)msg.obj;
						coach_info_address_layout.removeAllViews();
						addressData = new HashMap<Integer, ViewAddress>();
						for (BeanAddress add : list)
						{
							coach_info_address_layout.addView(createViewAddress(add));
						}
						coach_info_address_progress.setVisibility(View.GONE);
						coach_info_address_catalog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_coachmain_title, 0, 0, 0);
					}
					break;

				case MSG_GETADDRESS_ERROR:
					coach_info_address_progress.setVisibility(View.GONE);
					coach_info_address_catalog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_coachmain_title, 0, 0, 0);
					coach_info_address_layout.removeAllViews();
					break;

				case MSG_ADDRESS_ADD_SUCC:
					if(getActivity() != null)
					{
						if(addressData == null)
						{
							addressData = new HashMap<Integer, ViewAddress>();
						}
						BeanAddress add = (BeanAddress)msg.obj;
						// An existing entry means this result edits an address, so the new row
						// takes the old row's index to keep the order. For example, editing the
						// second of three rows removes index 1 and inserts the new row at index 1.
						// createViewAddress then overwrites the map entry with the new view.
						ViewAddress old = addressData.get(add.getID());
						if(old != null)
						{
							int index = coach_info_address_layout.indexOfChild(old);
							coach_info_address_layout.removeView(old);
							coach_info_address_layout.addView(createViewAddress(add), index);
						}
						else
						{
							coach_info_address_layout.addView(createViewAddress(add));
						}
					}
					break;

				case MSG_ADDRESS_DEL_SUCC:
					int id = (Integer)msg.obj;
					if(addressData.containsKey(id))
					{
						coach_info_address_layout.removeView(addressData.get(id));
					}
					break;

				case MSG_GETCLASS_SUCC:
					if(getActivity() != null)
					{
						ArrayList<BeanClass> list = (ArrayList<BeanClass>)msg.obj;
						coach_info_class_layout.removeAllViews();
						classData = new HashMap<Integer, ViewClass>();
						for (BeanClass bean : list)
						{
							coach_info_class_layout.addView(createViewClass(bean));
						}
						coach_info_class_progress.setVisibility(View.GONE);
						coach_info_class_catalog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_coachmain_title, 0, 0, 0);
					}
					break;

				case MSG_GETCLASS_ERROR:
					coach_info_class_progress.setVisibility(View.GONE);
					coach_info_class_catalog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_coachmain_title, 0, 0, 0);
					coach_info_class_layout.removeAllViews();
					break;

				// Only new classes (sent id -1) arrive here, so the row is always appended, never
				// replaced.
				case MSG_CLASS_ADD_SUCC:
					if(getActivity() != null)
					{
						if(classData == null)
						{
							classData = new HashMap<Integer, ViewClass>();
						}
						BeanClass add = (BeanClass)msg.obj;
						coach_info_class_layout.addView(createViewClass(add));
					}
					break;

				case MSG_CLASS_DEL_SUCC:
					int id_del = (Integer)msg.obj;
					if(classData.containsKey(id_del))
					{
						coach_info_class_layout.removeView(classData.get(id_del));
					}
					break;

				// An edited class updates its existing row in place instead of rebuilding the
				// list.
				case MSG_CLASS_MOD_SUCC:
					BeanClass b = (BeanClass)msg.obj;
					if(classData.containsKey(b.getID()))
					{
						ViewClass t = classData.get(b.getID());
						t.setData(b);
					}
					break;

				// With no photos, the album shows empty, and any click opens the album upload
				// screen (showType 4) for a result.
				case MSG_GETPIC_ERROR:
					mViewCoachAlbum.hideProgress();
					if(isVisible())
					{
						mViewCoachAlbum.setData(null);
						mViewCoachAlbum.setOnAlbumClickListener(new ViewCoachAlbum.OnAlbumClickListener()
						{
							@Override
							public void onClick(View v, ArrayList<BeanCoachPic> photoData, int position)
							{
								Intent i = new Intent(getActivity(), Activity_UserInfo.class);
								i.putExtra("title", "培训相册");
								i.putExtra("showType", 4);
								i.putExtra("showSave", false);
								startActivityForResult(i, REQ_CHOOSE_ALBUM);
								getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
							}
						});
					}
					break;

				case MSG_GETPIC_SUCC:
					mViewCoachAlbum.hideProgress();
					if(isVisible())
					{
						mViewCoachAlbum.setData((ArrayList<BeanCoachPic>)msg.obj);
						mViewCoachAlbum.setOnAlbumClickListener(new ViewCoachAlbum.OnAlbumClickListener()
						{
							@Override
							public void onClick(View v, ArrayList<BeanCoachPic> photoData, int position)
							{
								// Photos occupy indices 0 to size-2. For example, with four
								// entries, positions 0 to 2 open the browser and position 3 opens
								// the upload screen.
								if(position == photoData.size() - 1)//说明点击的是添加按钮
								{
									Intent i = new Intent(getActivity(), Activity_UserInfo.class);
									i.putExtra("title", "我的相册");
									i.putExtra("showType", 4);
									i.putExtra("showSave", false);
									startActivityForResult(i, REQ_CHOOSE_ALBUM);
									getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
								}
								else
								{
									//把全部的图片，它的所有地址盛放起来
									ArrayList<String> imageData = new ArrayList<String>();
									// Stops before the last entry, which is the add slot, so
									// imageData holds only real photo paths.
									for (int i = 0; i < photoData.size() - 1; i++)
									{
										imageData.add(photoData.get(i).getPicPath());
									}

									//看大图
									Intent i_browse = new Intent(getActivity(), Activity_Photo_Browse.class);
									i_browse.putExtra("showType", Activity_Photo_Browse.TYPE_OPT_DEL);
									// Because the add slot comes last, this position is also the
									// photo's index in the album data. onActivityResult relies on
									// that when it maps a deletion back to a BeanCoachPic.
									i_browse.putExtra("imagePosition", position);
									i_browse.putExtra("imageUrls", imageData);
									startActivityForResult(i_browse, REQ_REMOVE_ALBUM);
									getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
								}
							}
						});
					}
					break;

				// After a deletion the album is reloaded with force set to true.
				case MSG_DELPIC_SUCC:
					getJlPic(true);
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return initView(inflater, R.layout.fragment_coachmain_info);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		this.apiCom = new Api_Common(getActivity());
		this.mACache = ACache.get(getActivity());
		// getArguments() returns null when no Bundle was supplied, so this fragment must be
		// created with arguments holding showType.
		this.showType = getArguments().getInt("showType");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View initView(LayoutInflater inflater, int ResId)
	{
		View v = inflater.inflate(ResId, null);

		coach_info_base_progress = (ProgressBar)v.findViewById(R.id.coach_info_base_progress);
		coach_info_base_catalog = (TextView)v.findViewById(R.id.coach_info_base_catalog);
		coach_info_name = (Button)v.findViewById(R.id.coach_info_name);
		coach_info_school = (Button)v.findViewById(R.id.coach_info_school);
		coach_info_phone = (Button)v.findViewById(R.id.coach_info_phone);

		coach_info_address_progress = (ProgressBar)v.findViewById(R.id.coach_info_address_progress);
		coach_info_address_catalog = (TextView)v.findViewById(R.id.coach_info_address_catalog);
		coach_info_address_layout = (LinearLayout)v.findViewById(R.id.coach_info_address_layout);
		coach_info_address_btnadd = (Button)v.findViewById(R.id.coach_info_address_btnadd);

		coach_info_class_progress = (ProgressBar)v.findViewById(R.id.coach_info_class_progress);
		coach_info_class_catalog = (TextView)v.findViewById(R.id.coach_info_class_catalog);
		coach_info_class_layout = (LinearLayout)v.findViewById(R.id.coach_info_class_layout);
		coach_info_class_btnadd = (Button)v.findViewById(R.id.coach_info_class_btnadd);

		coach_info_headphoto = (CircularImage)v.findViewById(R.id.coach_info_headphoto);
		coach_info_profile = (Button)v.findViewById(R.id.coach_info_profile);
		coach_info_remark = (Button)v.findViewById(R.id.coach_info_remark);

		mViewCoachAlbum = (ViewCoachAlbum)v.findViewById(R.id.mViewCoachAlbum);

		mViewFeatures = (ViewFeatures)v.findViewById(R.id.mViewFeatures);
		mViewFeaturesSave = (Button)v.findViewById(R.id.mViewFeatures_btnSave);

		//获取手机分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;
		// Each album cell is half the screen width minus 18dp, with a height of 3/4 of that width.
		// The album holds two rows plus 3dp spacing twice. For example, at 1080px width and
		// density 3: (1080-54)/2 = 513, times 3/4 = 384.75, which truncates to 384, giving a
		// height of 384*2 + 18 = 786.
		int height = (int)((width - 18 * dm.density) / (double)2 * 3 / 4);
		//设置相册大小
		mViewCoachAlbum.getLayoutParams().height = (int)(height * 2 + 3 * 2 * dm.density);

		coach_info_name.setOnClickListener(this);
		coach_info_school.setOnClickListener(this);
		coach_info_phone.setOnClickListener(this);
		coach_info_class_btnadd.setOnClickListener(this);
		coach_info_address_btnadd.setOnClickListener(this);

		coach_info_profile.setOnClickListener(this);
		coach_info_remark.setOnClickListener(this);
		mViewFeaturesSave.setOnClickListener(this);
		// These two views have no fields, so onClick matches them by id rather than by reference.
		v.findViewById(R.id.coach_info_headphoto_click).setOnClickListener(this);
		v.findViewById(R.id.coach_info_comment_layout).setOnClickListener(this);

		return v;
	}

	@Override
	public void initData()
	{
		mViewFeatures.setOnChangeClickListener(new ViewFeatures.OnChangeClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mViewFeaturesSave.setVisibility(View.VISIBLE);
			}
		});
		// The user request starts at once, and the other three sections follow on the handler at
		// 400, 800 and 1200 ms.
		getJlInfo();

		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				GetClasstype();
			}
		}, 400);

		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Getxcaddress();
			}
		}, 800);
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				getJlPic(false);
			}
		}, 1200);

		if(showType == 0)
		{
			setEditType(false);
		}
		else if(showType == 1)
		{
			setEditType(true);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		if(v == coach_info_name)
		{
			// An empty name is rejected here, while the profile and remark dialogs below accept
			// empty text.
			new UtilDialogInput(getActivity(), "姓名", "", user.getName(), 0, new UtilDialogInput.ResultEditOk()
			{
				@Override
				public void result(String str)
				{
					if(TextUtils.isEmpty(str))
					{
						UtilToast.showAlert(getActivity(), "你什么都没输入哟~");
					}
					else
					{
						modUserInfo("name", str);
					}
				}
			}).show();
		}
		else if(v == coach_info_school)
		{
			// Prefills the dialog with the school shown on the button. The only call to
			// modUserInfoSchool passes schoolid -1 together with the typed name.
			new UtilDialogInput(getActivity(), "驾校", "", coach_info_school.getText().toString(), 0, new UtilDialogInput.ResultEditOk()
			{
				@Override
				public void result(String str)
				{
					if(TextUtils.isEmpty(str))
					{
						UtilToast.showAlert(getActivity(), "你什么都没输入哟~");
					}
					else
					{
						modUserInfoSchool(-1, str);
					}
				}
			}).show();
		}
		else if(v == coach_info_phone)
		{
			// The phone number is the login account, so a confirmation comes first. After
			// Activity_Account_Modify returns RESULT_OK, onActivityResult shows the phone stored
			// in UserKeeper.
			UtilDialog.MsgBox(getActivity(), "提示", "手机号码为登录帐号，请在修改后，使用新的手机号码登录。\n\n您确定要修改吗？", "确定", "取消", new UtilDialog.ResultOk()
			{
				@Override
				public void result()
				{
					Intent i = new Intent(getActivity(), Activity_Account_Modify.class);
					startActivityForResult(i, REQ_MODIFY_ACCOUNT);
					getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}, new UtilDialog.ResultCancel()
			{
				@Override
				public void result()
				{
				}
			});
		}
		else if(v == coach_info_class_btnadd)
		{
			if(isVisible())
			{
				// A null bean opens the dialog for a new class. The callback either deletes by id
				// or posts the bean, and PostClasstype decides between add and modify by the id.
				new DialogAddClass(getActivity(), null, new DialogAddClass.Result()
				{
					@Override
					public void result(DialogAddClass dialog, BeanClass mBeanClass, boolean isDelete)
					{
						if(isDelete)
						{
							DelClasstype(mBeanClass.getID());
						}
						else
						{
							PostClasstype(mBeanClass);
						}
					}
				}).show();
			}
		}
		else if(v == coach_info_address_btnadd)
		{
			// Resets the edit target so the location picked on the map is posted as a new address.
			editAddressId = -1;
			Intent i = new Intent(getActivity(), Activity_Address_Item_Map.class);
			startActivityForResult(i, REQ_CHOOSE_ADDRESS);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
		else if(v == coach_info_profile)
		{
			new UtilDialogInput(getActivity(), "教练说", "", user.getMytext(), 0, new UtilDialogInput.ResultEditOk()
			{
				@Override
				public void result(String str)
				{
					modUserInfo("mytext", str);
				}
			}).show();
		}
		else if(v == coach_info_remark)
		{
			new UtilDialogInput(getActivity(), "备注", "", user.getMemo(), 0, new UtilDialogInput.ResultEditOk()
			{
				@Override
				public void result(String str)
				{
					modUserInfo("Memo", str);
				}
			}).show();
		}
		else if(v == mViewFeaturesSave)
		{
			String values = mViewFeatures.getData();
			// An empty string from ViewFeatures means no item is ticked, so nothing is sent.
			if(TextUtils.isEmpty(values))
			{
				UtilToast.showAlert(getActivity(), "请勾选");
			}
			else
			{
				modUserInfo("myservies", values);
			}
		}
		else if(v.getId() == R.id.coach_info_headphoto_click)//查看模式下不能修改头像
		{
			// Only edit mode opens the cropper. The current head URL is passed only when one is
			// stored, and the cropped image path comes back under REQ_CHOOSE_HEAD.
			if(showType == 1)
			{
				String userHeadurl = UserKeeper.get(getActivity(), "headpic", "");
				Intent i = new Intent(getActivity(), Activity_Photo_Crop.class);
				i.putExtra("showType", 1);
				if(!TextUtils.isEmpty(userHeadurl))
				{
					i.putExtra("imgUrl", ApiPublic.getUrlPhotoHead(userHeadurl));
				}
				i.putExtra("title", "我的头像");
				startActivityForResult(i, REQ_CHOOSE_HEAD);
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		}
		else if(v.getId() == R.id.coach_info_comment_layout)
		{
			// The comment list opens only in view mode.
			if(showType == 0)
			{
				Intent i = new Intent(getActivity(), Activity_Comment.class);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		}
	}

	/**
	 * Returns true only when not forced and the stored user id is positive. Otherwise it clears
	 * the stored user, opens the login screen under REQ_LOGIN and returns false.
	 */
	private boolean ensureLoggedIn(boolean isForce)
	{
		boolean isLoggedIn;
		if(isForce || UserKeeper.getUserId(getActivity()) <= 0)
		{
			UserKeeper.keepUserInfo(getActivity(), null);

			Intent i = new Intent(getActivity(), Activity_Login.class);
			startActivityForResult(i, REQ_LOGIN);
			getActivity().overridePendingTransition(R.anim.push_up_in, android.R.anim.fade_out);
			isLoggedIn = false;
		}
		else
		{
			isLoggedIn = true;
		}
		return isLoggedIn;
	}

	/**
	 * The host activity must be an Activity_CoachMain, or the cast throws a ClassCastException. In
	 * view mode the action bar's right text is blanked and the add buttons are removed from the
	 * layout.
	 */
	private void setEditType(boolean isModify)
	{
		((Activity_CoachMain)getActivity()).mActionBar.setRightText(isModify ? "修改封面" : "");
		coach_info_name.setEnabled(isModify);
		coach_info_school.setEnabled(isModify);
		coach_info_phone.setEnabled(isModify);
		coach_info_profile.setEnabled(isModify);
		coach_info_remark.setEnabled(isModify);
		coach_info_class_btnadd.setVisibility(isModify ? View.VISIBLE : View.GONE);
		coach_info_address_btnadd.setVisibility(isModify ? View.VISIBLE : View.GONE);
		mViewFeatures.setModify(isModify);
	}

	private void showData()
	{
		((Activity_CoachMain)getActivity()).mActionBar.setTitle("教练名片-" + Common.doNullStr(user.getName()));
		coach_info_name.setText(Common.doNullStr(user.getName()));
		coach_info_school.setText(Common.doNullStr(user.getMessage()));
		coach_info_phone.setText(Common.doNullStr(user.getPhone()));
		coach_info_remark.setText(Common.doNullStr(user.getMemo()));
		coach_info_profile.setText(Common.doNullStr(user.getMytext()));
		mViewFeatures.setData(Common.doNullStr(user.getMyservies()));
		String headpic;
		if(!TextUtils.isEmpty(user.getHeadpic()))
		{
			headpic = ApiPublic.getUrlPhotoHead(user.getHeadpic());
		}
		else
		{
			headpic = "drawable://" + R.drawable.default_head_pic;
		}
		ImageLoader.getInstance().displayImage(headpic, coach_info_headphoto, SoftApplication.imageOptions);

		//显示封面
		if(!TextUtils.isEmpty(user.getIndexpic()))
		{
			ImageLoader.getInstance().displayImage(ApiPublic.getUrlPhotoHead(user.getIndexpic()), ((Activity_CoachMain)getActivity()).coach_info_headimg, SoftApplication.imageOptions);
		}
		else
		{
			((Activity_CoachMain)getActivity()).coach_info_headimg.setImageResource(R.drawable._beside_mytopic_default_pic);
		}
		mViewFeaturesSave.setVisibility(View.GONE);
	}

	/**
	 * The callers must have created addressData first, since the new row registers itself in it.
	 * Click type 1 asks before deleting, and type 2 reopens the map for editing.
	 */
	private ViewAddress createViewAddress(final BeanAddress add)
	{
		ViewAddress v = new ViewAddress(getActivity());
		v.setData(add);
		v.setDelVisibility(showType == 1 ? View.VISIBLE : View.GONE);
		v.setOnAddressClickListener(new ViewAddress.OnAddressClickListener()
		{
			@Override
			public void onClick(View v, int type)
			{
				if(type == 1)
				{
					UtilDialog.MsgBox(getActivity(), "提示", "确定要删除“" + add.getAddtext() + "”吗？", "删除", "算了", new UtilDialog.ResultOk()
					{
						@Override
						public void result()
						{
							Delxcaddress(add.getID());
						}
					}, new UtilDialog.ResultCancel()
					{
						@Override
						public void result()
						{
							//just cancel
						}
					});
				}
				else if(type == 2)
				{
					editAddressId = add.getID();
					Intent i = new Intent(getActivity(), Activity_Address_Item_Map.class);
					// map_wd is passed as latitude and map_jd as longitude. The map opens
					// prefilled only when both are present, and Double.valueOf throws
					// NumberFormatException on non-numeric text.
					if(!TextUtils.isEmpty(add.getMap_wd()) && !TextUtils.isEmpty(add.getMap_jd()))
					{
						double lat = Double.valueOf(add.getMap_wd());
						double lng = Double.valueOf(add.getMap_jd());
						i.putExtra("lat", lat);
						i.putExtra("lng", lng);
						i.putExtra("address", add.getAddtext());
					}
					startActivityForResult(i, REQ_CHOOSE_ADDRESS);
					getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
		});
		// A duplicate id replaces the earlier map entry, so the map always points at the newest
		// row for that id.
		addressData.put(add.getID(), v);
		return v;
	}

	private ViewClass createViewClass(final BeanClass bean)
	{
		ViewClass v = new ViewClass(getActivity());
		v.setData(bean);
		v.setDelVisibility(showType == 1 ? View.VISIBLE : View.GONE);
		v.setOnClassClickListener(new ViewClass.OnClassClickListener()
		{
			@Override
			public void onClick(View v, int type)
			{
				if(isVisible())
				{
					if(type == 1)
					{
						UtilDialog.MsgBox(getActivity(), "提示", "确定要删除“" + bean.getName() + "”吗？", "删除", "算了", new UtilDialog.ResultOk()
						{
							@Override
							public void result()
							{
								DelClasstype(bean.getID());
							}
						}, new UtilDialog.ResultCancel()
						{
							@Override
							public void result()
							{
								//just cancel
							}
						});
					}
					else if(type == 2)
					{
						// b and bean are the same object. Copying name, price and memo from the
						// row's current data refreshes this closure's bean after a
						// MSG_CLASS_MOD_SUCC edit, which only updates the row view, so the dialog
						// opens with the latest values.
						BeanClass b = bean;
						if(classData.containsKey(bean.getID()))
						{
							ViewClass t = classData.get(bean.getID());
							BeanClass c = t.getData();
							b.setName(c.getName());
							b.setPrice(c.getPrice());
							b.setMemo(c.getMemo());
						}
						new DialogAddClass(getActivity(), bean, new DialogAddClass.Result()
						{
							@Override
							public void result(DialogAddClass dialog, BeanClass mBeanClass, boolean isDelete)
							{
								if(isDelete)
								{
									DelClasstype(mBeanClass.getID());
								}
								else
								{
									PostClasstype(mBeanClass);
								}
							}
						}).show();
					}
				}
			}
		});
		classData.put(bean.getID(), v);
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Runs whatever the result code. When the count stored by getJlPic or deljlpic differs
		// from what the album shows, the reload is forced.
		if(requestCode == REQ_CHOOSE_ALBUM)
		{
			//判断当前相册数量是否与获取的相册数量一致，若不一致，重新获取
			int albumCount = UtilPref.getPreference(getActivity(), "is_lack_album_count", 0);
			if(albumCount != mViewCoachAlbum.getDataCount())
			{
				getJlPic(true);
			}
			else
			{
				getJlPic(false);
			}
		}

		// The remaining branches, including the call to super, run only for RESULT_OK with a
		// non-null Intent.
		if(resultCode == Activity.RESULT_OK)
		{
			if(data != null)
			{
				if(requestCode == REQ_CHOOSE_HEAD)
				{
					String imagePath = data.getStringExtra("imagePath");
					updateHead(imagePath);
				}
				else if(requestCode == REQ_CHOOSE_ADDRESS)
				{
					Bundle b = data.getExtras();
					// getDouble returns 0 when a key is missing, so a result without coordinates
					// posts 0,0.
					double lat = b.getDouble("lat");
					double lng = b.getDouble("lng");
					String address = b.getString("address");
					Postxcaddress(address, lat, lng);

				}
				else if(requestCode == REQ_REMOVE_ALBUM)
				{
					int imagePosition = data.getExtras().getInt("imagePosition");
					String imgUrl = data.getExtras().getString("imgUrl");
					// Looks up the photo by its position in the album data, which lines up with
					// the browser's list because the add slot comes last.
					BeanCoachPic bean = mViewCoachAlbum.getData().get(imagePosition);
					deljlpic(bean.getGUID());
				}
				else if(requestCode == REQ_MODIFY_ACCOUNT)
				{
					String newPhone = UserKeeper.get(getActivity(), "phone", "");
					coach_info_phone.setText(newPhone);
				}

				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Swaps the catalog icon to its transparent variant while loading, and the handler restores it
	 * on either outcome. Results that arrive after the fragment has detached are dropped.
	 */
	private void getJlInfo()
	{
		coach_info_base_progress.setVisibility(View.VISIBLE);
		coach_info_base_catalog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_coachmain_trans, 0, 0, 0);

		apiCom.Getuser(new ApiRequest()
		{
			@Override
			public void onResult(BeanRequest bean)
			{
				// The result is used only while the fragment is attached to its activity.
				if(getActivity() != null)
				{
					if(bean.isSuccess())
					{
						user = new Gson().fromJson(bean.getData().toString(), BeanCoach.class);
						if(user != null)
						{
							// Both stores are written before the visibility check, so the error
							// path's UserKeeper fallback still shows the fresh data.
							UserKeeper.keepUserInfo(getActivity(), user);
							mACache.put("cache_user", user);
							if(isVisible())
							{
								handler.sendEmptyMessage(MSG_GETUSER_SUCC);
							}
							else
							{
								handler.sendEmptyMessage(MSG_GETUSER_ERROR);
							}

						}
						else
						{
							handler.sendEmptyMessage(MSG_GETUSER_ERROR);
						}
					}
					else
					{
						handler.sendEmptyMessage(MSG_GETUSER_ERROR);
					}
				}
			}
		});
	}

	/**
	 * Success requires a JSONArray that parses into a non-empty list. An empty list is sent as an
	 * error, which clears all address rows.
	 */
	private void Getxcaddress()
	{
		coach_info_address_progress.setVisibility(View.VISIBLE);
		coach_info_address_catalog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_coachmain_trans, 0, 0, 0);

		apiCom.Getxcaddress(new ApiRequest()
		{
			@Override
			public void onResult(BeanRequest bean)
			{
				if(!bean.isSuccess())
				{
					handler.sendMessage(handler.obtainMessage(MSG_GETADDRESS_ERROR, bean.getErrInfo()));
				}
				else
				{
					if(!(bean.getData() instanceof JSONArray))
					{
						handler.sendMessage(handler.obtainMessage(MSG_GETADDRESS_ERROR, "数据异常"));
					}
					else
					{
						Type listType = new TypeToken<ArrayList<BeanAddress>>()
						{
						}.getType();
						ArrayList<BeanAddress> list = new Gson().fromJson(bean.getData().toString(), listType);
						if(list != null && list.size() > 0)
						{
							handler.sendMessage(handler.obtainMessage(MSG_GETADDRESS_SUCC, list));
						}
						else
						{
							handler.sendMessage(handler.obtainMessage(MSG_GETADDRESS_ERROR, "没有照片，请上传"));
						}
					}
				}
			}
		});
	}

	/**
	 * The row is removed only after the server confirms, and a failure leaves it in place with a
	 * toast.
	 */
	private void Delxcaddress(final int id)
	{
		showProgDialog();
		apiCom.Delxcaddress(id, new ApiRequest()
		{
			@Override
			public void onResult(BeanRequest bean)
			{
				hideProgDialog();
				if(!bean.isSuccess())
				{
					UtilToast.showErr(getActivity(), bean.getErrInfo());
				}
				else
				{
					handler.sendMessage(handler.obtainMessage(MSG_ADDRESS_DEL_SUCC, id));
				}
			}
		});
	}

	/**
	 * Copies and resets editAddressId before the request. Id -1 means a new address, and otherwise
	 * it is the row being edited. The server's saved address then replaces the row with that id or
	 * is appended.
	 */
	public void Postxcaddress(String addtext, double lat, double lng)
	{
		showProgDialog("更新中...");
		int id = editAddressId;
		editAddressId = -1;
		apiCom.Postxcaddress(id, addtext, lat, lng, new ApiRequest()
		{
			@Override
			public void onResult(BeanRequest bean)
			{
				hideProgDialog();
				if(!bean.isSuccess())
				{
					UtilToast.showErr(getActivity(), bean.getErrInfo());
				}
				else
				{
					BeanAddress add = new Gson().fromJson(bean.getData().toString(), BeanAddress.class);
					if(add != null)
					{
						handler.sendMessage(handler.obtainMessage(MSG_ADDRESS_ADD_SUCC, add));
					}
				}
			}
		});
	}

	/**
	 * isForce is passed through to GetjlpicByXc. It is true after a deletion or when the stored
	 * count disagrees with the album.
	 */
	private void getJlPic(boolean isForce)
	{
		mViewCoachAlbum.showProgress();
		apiCom.GetjlpicByXc(isForce, new ApiRequest()
		{
			@Override
			public void onResult(BeanRequest bean)
			{
				if(!bean.isSuccess())
				{
					handler.sendMessage(handler.obtainMessage(MSG_GETPIC_ERROR, bean.getErrInfo()));
				}
				else
				{
					if(!(bean.getData() instanceof JSONArray))
					{
						handler.sendMessage(handler.obtainMessage(MSG_GETPIC_ERROR, "数据异常"));
					}
					else
					{
						Type listType = new TypeToken<ArrayList<BeanCoachPic>>()
						{
						}.getType();
						ArrayList<BeanCoachPic> list = new Gson().fromJson(bean.getData().toString(), listType);
						if(list != null && list.size() > 0)
						{
							handler.sendMessage(handler.obtainMessage(MSG_GETPIC_SUCC, list));
							// Stores how many photos the server returned (0 when empty) for the
							// count check in onActivityResult.
							UtilPref.setPreference(getActivity(), "is_lack_album_count", list.size());
						}
						else
						{
							UtilPref.setPreference(getActivity(), "is_lack_album_count", 0);
							handler.sendMessage(handler.obtainMessage(MSG_GETPIC_ERROR, "没有照片，请上传"));
						}
					}
				}
			}
		});
	}

	/**
	 * The result's headpic is written to UserKeeper before MSG_USER_SUCC_HEAD is posted, because
	 * the handler reads the picture from there. The message is posted even when the response
	 * parses to null.
	 */
	private void updateHead(String imagePath)
	{
		showProgDialog("更新中...");
		apiCom.Posthead(imagePath, new ApiRequest()
		{
			@Override
			public void onResult(BeanRequest bean)
			{
				hideProgDialog();
				if(!bean.isSuccess())
				{
					UtilToast.showErr(getActivity(), "头像更新失败");
				}
				else
				{
					user = new Gson().fromJson(bean.getData().toString(), BeanCoach.class);
					if(user != null)
					{
						UserKeeper.set(getActivity(), "headpic", user.getHeadpic());
						mACache.put("cache_user", user);
					}
					handler.sendEmptyMessage(MSG_USER_SUCC_HEAD);
				}
			}
		});
	}

	/**
	 * key is the server field to change: "name", "mytext", "Memo" or "myservies". The response
	 * goes to readJson.
	 */
	private void modUserInfo(String key, String values)
	{
		showProgDialog("更新中...");
		apiCom.postjlsave(key, values, new ApiRequest()
		{
			@Override
			public void onResult(BeanRequest bean)
			{
				readJson(bean);
			}
		});
	}

	private void modUserInfoSchool(int schoolid, String school)
	{
		showProgDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("schoolid", schoolid + "");
		map.put("school", school);
		apiCom.postjlsave(map, new ApiRequest()
		{
			@Override
			public void onResult(BeanRequest bean)
			{
				readJson(bean);
			}
		});
	}

	/**
	 * Replaces the user with the server's copy, saves it to UserKeeper and the cache, and redraws
	 * through MSG_MODIFY_SUCC. A response that parses to null only closes the progress dialog.
	 */
	private void readJson(BeanRequest bean)
	{
		hideProgDialog();
		if(!bean.isSuccess())
		{
			UtilToast.showErr(getActivity(), bean.getErrInfo());
		}
		else
		{
			user = new Gson().fromJson(bean.getData().toString(), BeanCoach.class);
			if(user != null)
			{
				UserKeeper.keepUserInfo(getActivity(), user);
				mACache.put("cache_user", user);
				handler.sendMessage(handler.obtainMessage(MSG_MODIFY_SUCC, user));
			}
		}
	}

	/**
	 * Same load pattern as the addresses, but results are also dropped while the activity is
	 * finishing. An empty list clears the class rows.
	 */
	private void GetClasstype()
	{
		coach_info_class_progress.setVisibility(View.VISIBLE);
		coach_info_class_catalog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_coachmain_trans, 0, 0, 0);

		apiCom.GetClasstype(new ApiRequest()
		{
			@Override
			public void onResult(BeanRequest bean)
			{
				if(getActivity() != null && !getActivity().isFinishing())
				{
					if(!bean.isSuccess())
					{
						handler.sendMessage(handler.obtainMessage(MSG_GETCLASS_ERROR, bean.getErrInfo()));
					}
					else
					{
						if(!(bean.getData() instanceof JSONArray))
						{
							handler.sendMessage(handler.obtainMessage(MSG_GETCLASS_ERROR, "数据异常"));
						}
						else
						{
							Type listType = new TypeToken<ArrayList<BeanClass>>()
							{
							}.getType();
							ArrayList<BeanClass> list = new Gson().fromJson(bean.getData().toString(), listType);
							if(list != null && list.size() > 0)
							{
								handler.sendMessage(handler.obtainMessage(MSG_GETCLASS_SUCC, list));
							}
							else
							{
								handler.sendMessage(handler.obtainMessage(MSG_GETCLASS_ERROR, "没有班型"));
							}
						}
					}
				}
			}
		});
	}

	/**
	 * The row is removed by id only after the server confirms the deletion.
	 */
	private void DelClasstype(final int id)
	{
		showProgDialog("更新中...");
		apiCom.DelClasstype(id, new ApiRequest()
		{
			@Override
			public void onResult(BeanRequest bean)
			{
				hideProgDialog();
				if(!bean.isSuccess())
				{
					UtilToast.showErr(getActivity(), bean.getErrInfo());
				}
				else
				{
					handler.sendMessage(handler.obtainMessage(MSG_CLASS_DEL_SUCC, id));
				}
			}
		});
	}

	/**
	 * An id of -1 marks a new class and leads to MSG_CLASS_ADD_SUCC, while any other id is an edit
	 * and leads to MSG_CLASS_MOD_SUCC. The price is cast to int, so 199.9 is sent as 199.
	 */
	public void PostClasstype(final BeanClass mBeanClass)
	{
		showProgDialog("更新中...");
		apiCom.PostClasstype(mBeanClass.getID(), mBeanClass.getName(), (int)mBeanClass.getPrice(), mBeanClass.getMemo(), new ApiRequest()
		{
			@Override
			public void onResult(BeanRequest bean)
			{
				hideProgDialog();
				if(getActivity() != null && !getActivity().isFinishing())
				{
					if(!bean.isSuccess())
					{
						UtilToast.showErr(getActivity(), bean.getErrInfo());
					}
					else
					{
						BeanClass b = new Gson().fromJson(bean.getData().toString(), BeanClass.class);
						if(b != null)
						{
							if(mBeanClass.getID() == -1)
							{
								handler.sendMessage(handler.obtainMessage(MSG_CLASS_ADD_SUCC, b));
							}
							else
							{
								handler.sendMessage(handler.obtainMessage(MSG_CLASS_MOD_SUCC, b));
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Every step, the error toast included, is skipped when the fragment is no longer visible.
	 */
	private void deljlpic(String guid)
	{
		showProgDialog();
		apiCom.Deljlpic(guid, new ApiRequest()
		{
			@Override
			public void onResult(BeanRequest bean)
			{
				hideProgDialog();
				if(isVisible())
				{
					if(!bean.isSuccess())
					{
						UtilToast.showAlert(getActivity(), bean.getErrInfo());
					}
					else
					{
						// Clears the cached album response, then lowers the stored count without
						// going below 0, so it matches the album after this deletion.
						// MSG_DELPIC_SUCC then triggers a forced reload.
						apiCom.CacheClean_GetjlpicByXc();

						int count = UtilPref.getPreference(getActivity(), "is_lack_album_count", 0);
						if(count > 0)
						{
							UtilPref.setPreference(getActivity(), "is_lack_album_count", --count);
						}
						handler.sendEmptyMessage(MSG_DELPIC_SUCC);
					}
				}
			}
		});
	}
}
