/*
 * Shows the signed-in coach's received comments as a paged list and lets the coach write or edit a
 * reply to each one. getData fetches one page at a time through Api_Common and parses the JSON
 * array with Gson into the shared commentData list, which the inner Adapter renders. The
 * pull-to-refresh layout, the PageListView footer, the button and onResume all start loads through
 * getData, and the isGetData flag lets only one request run at a time. Each row's reply button
 * opens DialogCommentReply, posts the text, and updates that row in place.
 */
package com.jx885.coach.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanComment;
import com.jx885.coach.dialog.DialogCommentReply;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.PageListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrotro.materialrefresh.MaterialRefreshLayout;
import com.welrotro.materialrefresh.MaterialRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

public class Activity_Comment extends BaseActivity {
	public static final String TAG = Activity_Comment.class.getSimpleName();
	
	private Adapter mAdapter;
	private LayoutInflater 	inflater;
	private PageListView    mListView;
	private Api_Common      apiComm;
	/**
	 * Backing list shared by getData, reply and the Adapter; Adapter.clear replaces it with a new
	 * list instead of emptying it, so always read it through this field.
	 */
	private ArrayList<BeanComment> commentData = new ArrayList<BeanComment>();
	
	/**
	 * True from the moment a request is sent until its callback runs; getData refuses new loads
	 * while it is set.
	 */
	private boolean 		isGetData = false;
	private Button 			btnReply;
	private MaterialRefreshLayout materialRefreshLayout;
	/**
	 * Request code checked in onActivityResult; a RESULT_OK answer with data for it reloads page
	 * 1.
	 */
	private final int REQ_DETAIL = 11;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_comment);
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		apiComm = new Api_Common(this);
		
		super.initActionbar();
	}

	@Override
	public void initView() {
		mListView = (PageListView) findViewById(R.id.mlistview);
		btnReply = (Button) findViewById(R.id.btn_reply);
		materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.mMaterialRefresh);
	}

	@Override
	public void initData() {
		btnReply.setOnClickListener(this);
		
		// Pull-to-refresh forces a reload of page 1; load-more is left empty because further pages
		// come from the list footer.
		materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				getData(1, true, true);
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
			}
		});
		
		mAdapter = new Adapter();
		mListView.setAdapter(mAdapter);
		// Starts with a blank footer whose page number is -1, the same value the loader sets once
		// no further page exists.
		mListView.setFooterMsg("", -1);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(commentData.size() <= position)
					return ;
			}
		});

		// Both scrolling to the last row and tapping the footer request a page from the list, so
		// paging is driven entirely by the footer numbers set in getData.
		mListView.setOnPageListViewListener(new PageListView.OnPageListViewListener() {
			@Override
			public void onScrollLast() {
				getData(mListView.getFooterPageNum(), true);
			}

			@Override
			public void onPageRefresh(View v, int pageNum) {
				getData(pageNum, true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v == btnReply) {		//只目前有效果 btnReply
			getData(1, true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A user id of zero or less means nobody is signed in: the list is emptied and the button
		// shows the login tip instead of loading.
		int userId = UserKeeper.getUserId(this);
		if (userId <= 0) {
			btnReply.setVisibility(View.VISIBLE);
			mAdapter.clear();
			mListView.hidePrigress(null);
			btnReply.setText(getString(R.string.nologin_tips));
		} else {
			// Each return to the screen reloads page 1 without forcing.
			getData(1, false);
		}
	}
	
	/**
	 * Shortcut used by the footer, the button and onActivityResult; it always reports the load as
	 * a pull refresh.
	 */
	private void getData(int pageNum, boolean isForce) {
		getData(pageNum, isForce, true);
	}
	
	private void getData(int pageNum, boolean isForce,boolean isPullRefresh) {
		// Ignores page numbers below 1 and any call made while a request is running; a busy page-1
		// call still stops the refresh spinner so it does not stay visible.
		if(pageNum <= 0 || isGetData) {
			if(pageNum == 1 && isGetData)
				materialRefreshLayout.finishRefresh();
			return ;
		}
		
		// Loading page 1 throws away the old rows and hides the empty-state button before the
		// request starts.
		if(pageNum == 1) {
			mAdapter.clear();
			btnReply.setVisibility(View.GONE);
		}
		
		isGetData = true;
		mListView.showProgress("加载中...", pageNum, isPullRefresh);
		apiComm.Getmypllist(isForce, pageNum, 10, new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				// Cleared first so that every return path below, including the early failure
				// exits, allows the next load.
				isGetData = false;
				if(pageNum == 1) 
					materialRefreshLayout.finishRefresh();
				// On failure the rows already shown stay and the list shows the error text.
				if(!bean.isSuccess()) {
					mListView.hidePrigress(bean.getErrInfo());
					return;
				}
				// Data that is not a JSON array is treated as no results: page 1 shows the empty
				// message on the button, and later pages just mark the list as fully loaded.
				if(!(bean.getData() instanceof JSONArray)) {
					if(pageNum == 1) {
						btnReply.setVisibility(View.VISIBLE);
						mAdapter.clear();
						mListView.hidePrigress(null);
						btnReply.setText("还没有评论哟~");
					} else {
						mListView.setFooterMsg("加载完毕", -1);
					}
					return;
				}
				
				// The TypeToken keeps the generic element type so Gson builds BeanComment objects
				// rather than maps.
				Type listType = new TypeToken<ArrayList<BeanComment>>(){}.getType();  
				ArrayList<BeanComment> list = new Gson().fromJson(bean.getData().toString(), listType);
				if(null == list || list.size() <= 0) {
					if(pageNum == 1) {
						btnReply.setVisibility(View.VISIBLE);
						mAdapter.clear();
						mListView.hidePrigress(null);
						btnReply.setText("还没有评论哟~");
					} else {
						mListView.setFooterMsg("加载完毕", -1);
					}
					return;
				}
				
				// Example: on page 2 of 3 the footer offers page 3; on page 3 of 3 it shows the
				// total count and -1, so no further page is requested.
				if (bean.getPage().getPageNumber() < bean.getPage().getPageCount()) {
					mListView.setFooterMsg("下一页", bean.getPage().getPageNumber()+1);
				} else {
					mListView.setFooterMsg("加载完毕，共"+ bean.getPage().getTotalCount() +"条记录", -1);
				}
				
				// A page-1 result replaces whatever is in the list instead of being appended to
				// it.
				if(pageNum == 1) 
					mAdapter.clear();
				commentData.addAll(list);
				mAdapter.notifyDataSetChanged();
				return;
			}
		});
	}
	
	/** 回复评价 */
	private void reply(final int position, final int pid, String hint, final String oldStr) {
		// Opens the reply dialog for the comment at position, with the original comment as the
		// hint and the current reply (empty for unreplied rows) as the starting text; it does
		// nothing once the activity is finishing.
		if(isFinishing())
			return;
		
		DialogCommentReply reply = new DialogCommentReply(this, hint, oldStr, 0, new DialogCommentReply.ResultEditOk() {
			@Override
			public void result(final String str) {
				// Unchanged text sends nothing: for example, an unreplied row whose dialog returns
				// an empty string.
				if(TextUtils.equals(oldStr, str))
					return;
				showProgDialog();
				apiComm.postjlhfwebpj(pid, str, new ApiRequest() {
					@Override
					public void onResult(BeanRequest bean) {
						hideProgDialog();
						if(!bean.isSuccess()) 
							return;
						// After a successful post the cached list is cleared and only this row's
						// reply text is set, so the row redraws without a reload.
						apiComm.CacheClean_Getmypllist();
						commentData.get(position).setHfmemo(str);
						// A non-empty reply changes this row's view type from 0 to 1, so it is
						// redrawn with the reply layout.
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		reply.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the reload and the call to super happen only for RESULT_OK with a non-null Intent.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == REQ_DETAIL) {
				getData(1, true);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	//===========================================================================
	// Adapter
	//===========================================================================	
	private class Adapter extends BaseAdapter  {
		/**
		 * One holder reference shared by all getView calls; it is only valid for the row being
		 * bound at that moment.
		 */
		private ViewHolder holder = null;

		/**
		 * Replaces the outer list and refreshes, so getCount drops to zero straight away.
		 */
		public void clear() {
			commentData = new ArrayList<BeanComment>();
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return commentData == null ? 0 : commentData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/* 0: 未回复, 1: 已回复 */
		@Override
		public int getItemViewType(int position) {
			// Type 0 means no reply yet and type 1 means a reply exists, with getViewTypeCount
			// reporting both so recycled rows keep the layout that matches their type.
			return TextUtils.isEmpty(commentData.get(position).getHfmemo()) ? 0 : 1;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int showType = getItemViewType(position);
			if (convertView == null) {
				holder = new ViewHolder();
				// Only the replied layout has the reply text view, so content_reply is looked up
				// only for type 1; since views are recycled per type, a type-1 holder always has
				// it.
				if (showType == 0) {
					convertView = inflater.inflate(R.layout.listview_comment_unreply, parent, false);
				} else {
					convertView = inflater.inflate(R.layout.listview_comment_reply, parent, false);
					holder.content_reply = (TextView) convertView.findViewById(R.id.comment_reply_content);
				}
				holder.name = (TextView) convertView.findViewById(R.id.comment_name);
				holder.content = (TextView) convertView.findViewById(R.id.comment_content);
				holder.time = (TextView) convertView.findViewById(R.id.comment_time);
				holder.mHead = (ImageView) convertView.findViewById(R.id.comment_head);
				holder.btnReply = (Button) convertView.findViewById(R.id.comment_reply_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final BeanComment bean = commentData.get(position);
			holder.name.setText(Common.doNullStr(bean.getUname()));
			holder.time.setText(Common.doNullStr(bean.getCreateTime()));
			holder.content.setText(Common.doNullStr(bean.getMemo()));
			// The coach's reply line is filled only on replied rows.
			if (showType != 0) {
				holder.content_reply.setText("教练回复：" + bean.getHfmemo());
			}
			
			ImageLoader.getInstance().displayImage(bean.getHeadpic(), holder.mHead, SoftApplication.imageOptionsHead);
			// The listener is set again on every bind so it always uses this row's position and
			// bean, not those of an earlier use of the view.
			holder.btnReply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unreplied rows open the dialog empty; replied rows open it holding the
					// current reply for editing.
					if (showType == 0) {
						reply(position, bean.getPid(), bean.getMemo(), "");
                    } else {
                    	reply(position, bean.getPid(), bean.getMemo(), bean.getHfmemo());
                    }
				}
			});
			return convertView;
		}
		private final class ViewHolder {
			private TextView name;
			private TextView content;
			private TextView content_reply;
			private TextView time;
			private ImageView mHead;
			private Button btnReply;
		}
	}

}
