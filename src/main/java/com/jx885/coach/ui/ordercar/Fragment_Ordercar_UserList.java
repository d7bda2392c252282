/*
 * Shows the students who reserved one car on one date in a grid with sticky time-slot headers, and
 * lets the coach change a reservation's status. onActivityCreated reads the car and date from the
 * arguments, and onResume calls getData, which clears the adapter, requests the list, parses it
 * with Gson and passes it to sections() to sort and group. All view updates after a request go
 * through the handler, which also forces a reload after a status change made from the dialog that
 * an item tap opens. UserData, sections and sectionsCount are read by the adapter, so sections()
 * rebuilds them before it sends MSG_LIST_SUCC.
 */
package com.jx885.coach.ui.ordercar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_OrderCar;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCarInfo;
import com.jx885.coach.bean.BeanReserveUser;
import com.jx885.coach.dialog.DialogOrdercarUserOpt;
import com.jx885.coach.ui.Activity_Invite;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.view.BaseFragment;
import com.jx885.coach.view.UtilToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * -------------------------------------------------------<br/>
 * 功能：用户列表<br/>
 * -------------------------------------------------------<br/>
 */
public class Fragment_Ordercar_UserList extends BaseFragment {
	private LayoutInflater inflater;
	// 主界面数据
	private ArrayList<BeanReserveUser> UserData = null;
	/**
	 * Slot keys of the form "begin - end", in the order they first appear in the sorted UserData;
	 * a header index from the grid is an index into this list.
	 */
	private ArrayList<String> sections = new ArrayList<String>();
	/**
	 * For each slot key, holds sections.size() + i from when the key was first seen; in this code
	 * only its key set is read, to detect repeated slots.
	 */
	private HashMap<String, Integer> sectionsIndexer = new HashMap<String, Integer>();
	/**
	 * Number of users per slot key, read by getCountForHeader to tell the grid how many cells
	 * follow each header.
	 */
	private HashMap<String, Integer> sectionsCount = new HashMap<String, Integer>();
	private StickyGridHeadersGridView mListView; // 列表控件
	private Adapter mAdapter; // 适配器
	private Api_OrderCar api; // 接口
	private BeanCarInfo mCarInfo = new BeanCarInfo();
	private String ReserveDate = "";
	private ProgressBar progress;

	private View reply_layout; // 响应布局
	private TextView reply_errinfo, reply_btn; // 错误描述信息

	/**
	 * Message codes handled by handler, so that each result of a request ends up in one of these
	 * view updates.
	 */
	final int MSG_LIST_ERR_1 = 21;
	final int MSG_LIST_ERR_2 = 22;
	final int MSG_LIST_SUCC = 23;
	final int MSG_OPTUSER_SUCC = 24;
	final int MSG_OPTUSER_ERROR = 25;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LIST_ERR_1: // 错误1
				progress.setVisibility(View.GONE);
				reply_errinfo.setText((String) msg.obj);
				reply_btn.setText("点击重试");
				reply_layout.setVisibility(View.VISIBLE);
				break;
			case MSG_LIST_ERR_2: // 错误2(无约车)
				progress.setVisibility(View.GONE);
				// This exact text is also what onClick compares against to choose the invite
				// screen over a retry, so both places must change together.
				reply_errinfo.setText("今日无约车");
				reply_btn.setText("点击，通知学员约车");
				reply_layout.setVisibility(View.VISIBLE);
				break;
			case MSG_LIST_SUCC: // 成功
				progress.setVisibility(View.GONE);
				reply_layout.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				break;
			case MSG_OPTUSER_SUCC: // 成功
				// A successful status change forces a fresh request, so the grid shows the new
				// status.
				getData(true);
				break;
			case MSG_OPTUSER_ERROR: // 操作失败
				UtilToast.showErr(getActivity(), msg.obj + "");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		return initView(inflater, R.layout.fragment_ordercar_doday_userlist);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		api = new Api_OrderCar(getActivity());
		// Both the "CarInfo" and "date" arguments are expected; the fragment must be created with
		// an arguments bundle, or getArguments() returns null and these calls throw.
		mCarInfo = (BeanCarInfo) getArguments().getSerializable("CarInfo");
		ReserveDate = getArguments().getString("date");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View initView(LayoutInflater inflater, int ResId) {
		View v = inflater.inflate(ResId, null);

		mListView = (StickyGridHeadersGridView) v.findViewById(R.id.mlistview);
		progress = (ProgressBar) v.findViewById(R.id.progress);

		reply_layout = v.findViewById(R.id.reply_layout);
		reply_errinfo = (TextView) v.findViewById(R.id.reply_errinfo);
		reply_btn = (TextView) v.findViewById(R.id.reply_btn);
		// Taps on the error area reach this fragment's onClick.
		reply_layout.setOnClickListener(this);

		return v;
	}

	@Override
	public void initData() {
		mAdapter = new Adapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The grid position is used directly as an index into UserData, the same way
				// getView reads its rows.
				final BeanReserveUser user = UserData.get(position);
				DialogOrdercarUserOpt dialog = new DialogOrdercarUserOpt(
						getActivity(), ReserveDate, user,
						new DialogOrdercarUserOpt.Result() {
							@Override
							public void optUser(int type, int ReserveId) {
								if (user != null) {
									// Dialog choice 0 sends status 2, 1 sends status 4 (the status
									// getView marks as absent), and 2 sends status 1; any other
									// type sends nothing.
									if (type == 0)
										optUserStatus(2, ReserveId);
									else if (type == 1)
										optUserStatus(4, ReserveId);
									else if (type == 2)
										optUserStatus(1, ReserveId);
								}
							}
						});
				dialog.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The message text tells the two error states apart: the no-reservation text opens the
		// invite screen, and any other error retries with a forced reload.
		if (v == reply_layout) {
			if (TextUtils.equals(reply_errinfo.getText().toString(), "今日无约车")) {
				Intent i = new Intent(getActivity(), Activity_Invite.class);
				i.putExtra("showType", 1);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			} else
				getData(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A non-forced load only requests data when the list is missing or empty; otherwise it
		// just redraws the rows already held.
		getData(false);
	}

	/**
	 * 获取列表数据
	 */
	private void getData(boolean isForce) {
		if (isForce || UserData == null || UserData.size() <= 0) {
			reply_layout.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);

			// Clearing first removes the old rows and headers while loading, and leaves UserData
			// empty, so if this request fails the next non-forced getData will request again.
			mAdapter.clean();

			api.ReservedataList(mCarInfo.getID(), ReserveDate,
					new ApiRequest() {
						@Override
						public void onResult(BeanRequest bean) {
							if (bean.isSuccess()) {
								// Only a JSON array counts as data; any other payload is shown as
								// an error with retry, while an empty array is shown as "no
								// reservations".
								if (bean.getData() instanceof JSONArray) {
									Type listType = new TypeToken<ArrayList<BeanReserveUser>>() {
									}.getType();
									ArrayList<BeanReserveUser> list = new Gson()
											.fromJson(bean.getData().toString(),
													listType);
									if (list != null && list.size() > 0) {
										// The list is stored, then sections() sorts and groups it
										// and sends MSG_LIST_SUCC to refresh the grid.
										UserData = new ArrayList<BeanReserveUser>();
										UserData.addAll(list);
										// 更新排序
										sections();
									} else {
										handler.sendEmptyMessage(MSG_LIST_ERR_2);
									}
								} else {
									handler.sendMessage(handler
											.obtainMessage(MSG_LIST_ERR_1,
													"无约车"));
								}
							} else {
								handler.sendMessage(handler.obtainMessage(
										MSG_LIST_ERR_1, bean.getErrInfo()));
							}
						}
					});
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * 设置学员状态
	 */
	private void optUserStatus(int status, int ReserveId) {
		// The progress dialog is hidden first in the callback, whether or not the request
		// succeeded.
		showProgDialog();
		new Api_OrderCar(getActivity()).SetReserveStatus(ReserveId, status,
				new ApiRequest() {
					@Override
					public void onResult(BeanRequest bean) {
						hideProgDialog();
						if (bean.isSuccess()) {
							handler.sendEmptyMessage(MSG_OPTUSER_SUCC);
						} else {
							handler.sendMessage(handler.obtainMessage(
									MSG_OPTUSER_ERROR, bean.getErrInfo()));
						}
					}
				});

	}

	/**
	 * 列表项控件缓存
	 */
	private final class ViewHolder {
		private TextView name, number, money;
		private ImageView head, absent;
	}

	/******************************************************************************************
	 * GridView适配器
	 ******************************************************************************************/
	private class Adapter extends BaseAdapter implements
			StickyGridHeadersBaseAdapter {
		/**
		 * A single holder field is reassigned on every getView call, either to a new holder or to
		 * the one tagged on the recycled view.
		 */
		private ViewHolder holder = null;

		public void clean() {
			UserData = new ArrayList<BeanReserveUser>();
			sectionsCount.clear();
			sectionsIndexer.clear();
			sections.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return UserData == null ? 0 : UserData.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from UserData by position, so getItem and getItemId carry no
			// data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated only when there is none to recycle; recycled views keep
			// their ViewHolder as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.listview_ordercar_userlist_fee, parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.number = (TextView) convertView
						.findViewById(R.id.number);
				holder.money = (TextView) convertView.findViewById(R.id.money);
				holder.head = (ImageView) convertView.findViewById(R.id.head);
				holder.absent = (ImageView) convertView
						.findViewById(R.id.absent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BeanReserveUser bean = UserData.get(position);
			holder.name.setText(bean.getName());
			holder.number.setText(bean.getPhone());

			holder.absent.setVisibility((bean.getStatus() == 4) ? View.VISIBLE
					: View.GONE);

			// A payment of zero shows "免费" on a gray background; any other amount shows "￥" plus
			// Common.double2string of the amount on a red background.
			if (bean.getPayMoney() == 0) {
				holder.money.setText("免费");
				holder.money
						.setBackgroundResource(R.drawable.toast_bg_gray);
			} else {
				holder.money.setText("￥" + Common.double2string(bean.getPayMoney()));
				holder.money
						.setBackgroundResource(R.drawable.toast_bg_red);
			}

			// The avatar is loaded into the head image with the app-wide head image options; a
			// recycled row gets the new URL on each bind.
			ImageLoader.getInstance().displayImage(bean.getAvatar(),
					holder.head, SoftApplication.imageOptionsHead);

			return convertView;
		}

		@Override
		public int getCountForHeader(int header) {
			// Maps a header index to its slot key and returns that slot's user count, or 0 when
			// the key has no count.
			return sectionsCount.containsKey(sections.get(header)) ? sectionsCount
					.get(sections.get(header)) : 0;
		}

		@Override
		public int getNumHeaders() {
			return sections.size();
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			// The header view is inflated fresh on every call, and convertView is not reused.
			View view = inflater
					.inflate(R.layout.listview_ordercar_userlist_head, null);
			TextView tv = (TextView) view.findViewById(R.id.timearea);
			tv.setText(sections.get(position));
			return view;
		}
	}

	/**
	 * --sections()---------------------------------------------------<br/>
	 * 功能：按开始时间排序并按时间段分组<br/>
	 * 参数：无<br/>
	 * ---------------------------------------------------------------<br/>
	 */
	private void sections() {
		// All three structures are cleared so a reload does not add to the previous groups.
		sectionsCount.clear();
		sectionsIndexer.clear();
		sections.clear();

		// 排序
		@SuppressLint("SimpleDateFormat") 
		final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		// Both times are parsed as "HH:mm" on the same base day, so the millisecond difference
		// orders by time of day: "08:00" against "09:30" gives -5,400,000, which fits in an int
		// because a day has only 86,400,000 ms. A time that fails to parse makes the pair compare
		// as equal.
		Collections.sort(UserData, new Comparator<BeanReserveUser>() {
			public int compare(BeanReserveUser lhs, BeanReserveUser rhs) {
				int result = 0;
				try {
					long lt = sdf.parse(lhs.getBeginTime()).getTime();
					long rt = sdf.parse(rhs.getBeginTime()).getTime();
					Log.i("info", lhs.getBeginTime() + "--->" + lt + ", "
							+ rhs.getBeginTime() + "--->" + rt);
					result = (int) (lt - rt);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return result;
			}
		});

		int size = UserData.size();
		// For times 08:00-09:00, 08:00-09:00 and 10:00-11:00, this gives sections ["08:00 -
		// 09:00", "10:00 - 11:00"] with counts 2 and 1.
		for (int i = 0; i < size; i++) {
			String slotKey = UserData.get(i).getBeginTime() + " - "
					+ UserData.get(i).getEndTime();
			if (sectionsIndexer.containsKey(slotKey)) {
				sectionsCount.put(slotKey, sectionsCount.get(slotKey) + 1);
			} else {
				sectionsCount.put(slotKey, 1);
				sectionsIndexer.put(slotKey, sections.size() + i);
				sections.add(slotKey);
			}
		}
		// The handler then hides the progress bar and the error area and redraws the grid from the
		// rebuilt data.
		handler.sendEmptyMessage(MSG_LIST_SUCC);
	}
	
}
