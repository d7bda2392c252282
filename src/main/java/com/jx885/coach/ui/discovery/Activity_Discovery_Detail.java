/*
 * Shows one circle post with its replies and lets the user add, target and delete replies. The
 * post arrives as a serialized BeanCircle in the "data" extra. initViewHead renders the post into
 * a list header, and initData attaches that header and a spacer footer, wires the tap and touch
 * handling, then fetches replies with getComment. ReplyData is the reply list shared by the inner
 * Adapter, getComment, comment and deleteComment; each change to it is followed by
 * notifyDataSetChanged and a triView update. Fbid and Fbname hold the current reply target: row
 * taps set them, and a touch on the list with an empty draft or a successful send clears them.
 */
package com.jx885.coach.ui.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiPublic;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Service;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCircle;
import com.jx885.coach.bean.BeanCircleReply;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.ICallBack;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.SoftPub;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilAudio;
import com.jx885.coach.util.UtilTime;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.CircularImage;
import com.jx885.coach.view.FullGridView;
import com.jx885.coach.view.UtilDialog;
import com.jx885.coach.view.UtilToast;
import com.jx885.coach.view.ViewTag;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrotro.widget.album.Activity_Photo_Browse;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Activity_Discovery_Detail extends BaseActivity {

	private Activity_Discovery_Detail mContext;

	private BeanCircle circleData;
	/**
	 * True when the caller marks the post as the current user's own; the header then shows the
	 * stored user name and head picture instead of the post's.
	 */
	private boolean isMe;

	private LayoutInflater inflater;
	private ListView mListView;
	private Adapter mAdapter;
	private EditText etInput;
	/**
	 * Replies in list order; stays null until the first non-empty fetch or a successful send, so
	 * readers treat null as no replies.
	 */
	private ArrayList<BeanCircleReply> ReplyData;

	private View footerView;
	private View headView;
	private View triView;

	/**
	 * Id and name of the user being replied to; empty strings mean a top-level comment and are
	 * passed as they are to HfCircle.
	 */
	private String Fbid = "";
	private String Fbname = "";

	private final int MSG_SHOW_KEYBOARD = 11;
	
	/**
	 * Showing the keyboard through a queued message lets it run after the current tap or dialog
	 * callback has returned, rather than inside it.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_KEYBOARD:
				Common.showSoftInputFromWindow(etInput);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_discovery_detail);
		mContext = this;
		circleData = (BeanCircle) getIntent().getSerializableExtra("data");
		isMe = getIntent().getBooleanExtra("isMe", false);
		if (circleData == null) {
			finish();
		}
		inflater = LayoutInflater.from(this);
		super.onCreate(savedInstanceState);
		super.initActionbar();
	}

	@Override
	public void initView() {
		etInput = (EditText) findViewById(R.id.comment_input);
		mListView = (ListView) findViewById(R.id.mlistview);
		findViewById(R.id.comment_send).setOnClickListener(this);

		initViewHead();

		footerView = new View(this);
		footerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, Common.getPixels(this,
						8)));
	}

	@SuppressWarnings("deprecation")
	private void initViewHead() {

		headView = LayoutInflater.from(this).inflate(
				R.layout.listview_discovery_detail_head, null);
		ImageView head = (ImageView) headView.findViewById(R.id.head);
		TextView name = (TextView) headView.findViewById(R.id.name);
		TextView content = (TextView) headView.findViewById(R.id.content);
		TextView time = (TextView) headView.findViewById(R.id.time);
		TextView city = (TextView) headView.findViewById(R.id.city);
		FullGridView photoview = (FullGridView) headView
				.findViewById(R.id.photoview);

		ViewTag mTag = (ViewTag) headView.findViewById(R.id.viewtag);
		TextView mTagTv = (TextView) headView.findViewById(R.id.viewtag_tv);
		triView = headView.findViewById(R.id.triview);

		// Own posts load the avatar with imageOptionsHead, other users' posts with imageOptions.
		if (isMe) {
			String realName = UserKeeper.get(this, "name", "");
			String userHeadurl = UserKeeper.get(this, "headpic", "");
			name.setText(Common.doNullStr(realName));
			ImageLoader.getInstance().displayImage(
					ApiPublic.getUrlPhotoHead(userHeadurl), head,
					SoftApplication.imageOptionsHead);
		} else {
			name.setText(Common.doNullStr(circleData.getName()));
			ImageLoader.getInstance().displayImage(
					ApiPublic.getUrlPhotoHead(circleData.getHeadpic()), head,
					SoftApplication.imageOptions);
		}

		city.setText(Common.doNullStr(circleData.getCity()));
		time.setText(UtilTime.convert_before(circleData.getCreatetime()));
		content.setText(Common.doNullStr(circleData.getContent()));

		// Types 1 to 4 each get a two-line or single label and a background colour; any other
		// value hides both tag views.
		int type = circleData.getTypeToInt();
		if (type == 1) {
			mTagTv.setText("求职\n招聘");
			mTag.setBgColor(getResources().getColor(R.color.default_color_green));
		} else if (type == 2) {
			mTagTv.setText("场地\n合作");
			mTag.setBgColor(getResources().getColor(R.color.default_color_blue));
		} else if (type == 3) {
			mTagTv.setText("车辆\n交易");
			mTag.setBgColor(getResources().getColor(R.color.default_color_indigo));
		} else if (type == 4) {
			mTagTv.setText("吐槽");
			mTag.setBgColor(getResources().getColor(R.color.actionbar_bg));
		} else {
			mTag.setVisibility(View.GONE);
			mTagTv.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(circleData.getPicPath())) {
			photoview.setVisibility(View.VISIBLE);
			ArrayList<String> data = new ArrayList<String>();
			// Picture paths are comma-separated and relative; each one is prefixed with
			// SoftPub.ossHttp() to form the URL given to the grid.
			String[] buf = circleData.getPicPath().split("\\,");
			for (String path : buf) {
				data.add(SoftPub.ossHttp() + path);
			}
			// One picture fills a single column and four form a 2x2 grid; every other count uses
			// three columns, so five pictures become rows of 3 and 2.
			if (data.size() == 1) {
				photoview.setNumColumns(1);
			} else if (data.size() == 4) {
				photoview.setNumColumns(2);
			} else {
				photoview.setNumColumns(3);
			}
			AdapterDiscoveryPhoto photoAdapter = new AdapterDiscoveryPhoto(this,
					data);
			photoAdapter.setOnCallBack(new ICallBack() {
				@Override
				public void onCallBack(Object... params) {
					// The callback reads params[1] as the URL list and params[2] as the tapped
					// index, and hands both to the photo browser so it opens on that picture.
					if (((Integer) params[0]) == AdapterDiscovery.CLICK_TYPE_VIEWPHOTO) {// 大图
						Intent i = new Intent(mContext,Activity_Photo_Browse.class);
						i.putExtra("imagePosition", ((Integer) params[2]).intValue());
						i.putExtra("imageUrls", (ArrayList<String>)params[1]);
						startActivity(i);
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}
				}
			});
			photoview.setAdapter(photoAdapter);
		} else {
			photoview.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData() {
		if (headView != null) {
			mListView.addHeaderView(headView);
		}
		// The footer is a blank row of Common.getPixels(this, 8) height that only adds spacing
		// below the last reply.
		mListView.addFooterView(footerView);
		mAdapter = new Adapter();
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// header and footer rows are not replies
				if (ReplyData == null || position < 1 || position > ReplyData.size()) {
					return;
				}
				// Row 0 is the header, so replies start at position 1; with three replies,
				// positions 1 to 3 map to indices 0 to 2 and position 4 is the footer.
				final BeanCircleReply replyUser = ReplyData.get(position - 1);
				// A reply written by the logged-in user offers deletion instead of becoming a
				// reply target.
				if (replyUser.getHfidToInt() == UserKeeper
						.getUserId(mContext)) {
					CharSequence[] select = {"删除我的留言"};
					UtilDialog.MsgBox_SingleChoice(mContext, select,
							new UtilDialog.ResultSingleChoice() {
								@Override
								public void result(int item) {
									if (item == 0) {
										deleteComment(replyUser.getID(),
												position - 1);
									}
								}
							});
				} else if (TextUtils.isEmpty(etInput.getText().toString()
						.trim())) {
					// With an empty draft the tapped author becomes the target at once, since no
					// typed text would be redirected.
					etInput.setHint("回复" + replyUser.getHfname() + ":");
					Fbid = replyUser.getHfid();
					Fbname = replyUser.getHfname();
					handler.sendEmptyMessage(MSG_SHOW_KEYBOARD);
				} else {
					// A draft already exists: tapping the current target only reopens the
					// keyboard, while a different author is adopted only after the user confirms
					// in the dialog, so the draft does not switch recipient unnoticed.
					if (TextUtils.equals(Fbid, replyUser.getHfid())) {
						handler.sendEmptyMessage(MSG_SHOW_KEYBOARD);
					} else {
						CharSequence[] select = { "回复" + replyUser.getHfname() };
						UtilDialog.MsgBox_SingleChoice(mContext, select,
								new UtilDialog.ResultSingleChoice() {
									@Override
									public void result(int item) {
										if (item == 0) {
											etInput.setHint("回复"
													+ replyUser.getHfname()
													+ ":");
											Fbid = replyUser.getHfid();
											Fbname = replyUser.getHfname();
											handler.sendEmptyMessage(MSG_SHOW_KEYBOARD);
										}
									}
								});
					}

				}
			}
		});

		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any press on the list hides the keyboard; an empty draft also drops the reply
				// target, so the next send is a top-level comment.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Common.hideSoftInputFromWindow(mContext);
					if (TextUtils
							.isEmpty(etInput.getText().toString().trim())) {
						etInput.setHint("留言");
						Fbid = "";
						Fbname = "";
					}
				}
				// Returning false leaves the event unconsumed so scrolling and row clicks still
				// work.
				return false;
			}
		});

		getComment();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.comment_send) {
			String str = etInput.getText().toString();
			// The text is sent as typed, untrimmed; only a completely empty field is ignored.
			if (!TextUtils.isEmpty(str)) {
				comment(str);
			}
		}
	}

	private void getComment() {
		new Api_Service(this).GetHfCircle(circleData.getID(), new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				if (bean.isSuccess()) {
					// The reply list is parsed from the string form of bean.getData() through a
					// Gson TypeToken, because a generic ArrayList type cannot be written as a
					// class literal.
					Type listType = new TypeToken<ArrayList<BeanCircleReply>>() {
					}.getType();
					Gson gson = new Gson();
					ArrayList<BeanCircleReply> list = gson.fromJson(bean
							.getData().toString(), listType);
					// Fetched replies are appended to whatever ReplyData already holds; an empty
					// or null result leaves both the list and triView untouched.
					if (list != null && list.size() > 0) {
						if (ReplyData == null) {
							ReplyData = new ArrayList<BeanCircleReply>();
						}
						ReplyData.addAll(list);
						mAdapter.notifyDataSetChanged();
						// triView is shown only while at least one reply exists.
						if (triView != null) {
							triView.setVisibility(ReplyData.size()>0?View.VISIBLE:View.GONE);
						}
					}
				}
			}
		});
	}

	private void comment(String Hftext) {
		new Api_Service(this).HfCircle(circleData.getID(), Fbid, Fbname,
				Hftext, new ApiRequest() {
					@Override
					public void onResult(BeanRequest bean) {

						if (!bean.isSuccess()) {
							UtilToast.showAlert(mContext, "回复失败");
						} else {
							Gson gson = new Gson();
							// On success the response data is parsed as the single new reply and
							// appended at the end of the list.
							BeanCircleReply reply = gson.fromJson(bean
									.getData().toString(),
									BeanCircleReply.class);
							if (ReplyData == null) {
								ReplyData = new ArrayList<BeanCircleReply>();
							}
							ReplyData.add(reply);
							mAdapter.notifyDataSetChanged();
							if (triView != null) {
								triView.setVisibility(ReplyData.size()>0?View.VISIBLE:View.GONE);
							}
							UtilAudio.like(mContext);

							// 清空输入框和选中的用户
							etInput.setText("");
							etInput.setHint("留言");
							Fbid = "";
							Fbname = "";

							// Scrolls to the new last reply: with one header and five replies the
							// selection is 1 + 5 - 1 = 5, the fifth reply row.
							mListView
									.setSelection(mListView.getHeaderViewsCount() + ReplyData.size() - 1);
						}
					}
				});
	}

	private void deleteComment(final String ID, final int position) {
		new Api_Service(this).DelHfCircle(ID, new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				if (!bean.isSuccess()) {
					UtilToast.showAlert(mContext, "删除失败");
				} else {
					// The reply is looked up by its ID, since the list may have changed since the tap.
					for (int i = 0; i < ReplyData.size(); i++) {
						if (TextUtils.equals(ReplyData.get(i).getID(), ID)) {
							ReplyData.remove(i);
							break;
						}
					}
					// The refresh is followed by a triView update so the view hides once the last
					// reply is removed.
					mAdapter.notifyDataSetChanged();
					if (triView != null) {
						triView.setVisibility(ReplyData.size()>0?View.VISIBLE:View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Adapter over ReplyData only; the ListView adds the header and footer itself, so position
	 * here is already a reply index.
	 */
	private final class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ReplyData == null ? 0 : ReplyData.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; the click handler reads replies straight
			// from ReplyData instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * One holder field is shared across calls and reassigned in each getView, so it is only
		 * meaningful within a single call.
		 */
		private ViewHolder holder = null;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows inflate the comment layout and cache their child views in a ViewHolder tag;
			// recycled rows read that cached holder instead of repeating findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_circe_comment,
						parent, false);

				holder.head = (CircularImage) convertView
						.findViewById(R.id.circe_reply_head);
				holder.name = (TextView) convertView
						.findViewById(R.id.circe_reply_name);
				holder.time = (TextView) convertView
						.findViewById(R.id.circe_reply_time);
				holder.content = (TextView) convertView
						.findViewById(R.id.circe_reply_content);
				holder.line = convertView.findViewById(R.id.line);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The divider line is hidden on the last reply so no separator is drawn below it.
			if (position == getCount() - 1) {
				holder.line.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}

			BeanCircleReply bean = ReplyData.get(position);
			holder.name.setText(Common.doNullStr(bean.getHfname()));
			holder.time.setText(UtilTime.convert_before(bean.getCreateTime()));
			// Replies with a Fbname are rendered as HTML, with the target's name in a font tag
			// before the text; others show the plain text.
			if (TextUtils.isEmpty(bean.getFbname())) {
				holder.content.setText(Common.doNullStr(bean.getHftext()));
			} else {
				holder.content.setText(Html
						.fromHtml("回复<font color=\"0x576b95\">"
								+ bean.getFbname() + "</font>：" + bean.getHftext()));
			}

			// Without an avatar path a bundled default head drawable is shown and no image load
			// starts.
			if (TextUtils.isEmpty(bean.getHfhead())) {
				holder.head.setImageResource(R.drawable.icon_head_male);
			} else {
				ImageLoader.getInstance().displayImage(
						ApiPublic.getUrlPhotoHead(bean.getHfhead()),
						holder.head, SoftApplication.imageOptionsHead);
			}

			return convertView;
		}

		/**
		 * Cached child views of one comment row, filled once when the row is inflated.
		 */
		private final class ViewHolder {
			private CircularImage head;
			private TextView name;
			private TextView time;
			private TextView content;
			private View line;
		}
	}

}
