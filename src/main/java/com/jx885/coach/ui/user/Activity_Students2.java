/*
 * Lists a coach's students page by page from Api_Common.Getfanslist, five per page, with a search
 * box, a checkbox that switches to graduated students, pull-to-refresh and load-on-scroll. Every
 * trigger leads into getData, which clears the list for page 1 and fires the request. In the
 * callback it appends the parsed BeanFans to fansData and sets the list footer to the next page
 * number or -1. fansData is shared by the adapter, the item-click dialog and getData, while
 * isGetData and requestSeq keep overlapping requests from mixing. btnReply also serves as the
 * message area for errors, empty results and the login prompt.
 */
package com.jx885.coach.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanFans;
import com.jx885.coach.dialog.DialogStudent;
import com.jx885.coach.ui.Activity_Login;
import com.jx885.coach.ui.ordercar.Activity_OrderCar_YYTime;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.TheNewTag;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.CircularImage;
import com.jx885.coach.view.PageListView;
import com.jx885.coach.view.ViewSearch;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrotro.materialrefresh.MaterialRefreshLayout;
import com.welrotro.materialrefresh.MaterialRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

public class Activity_Students2 extends BaseActivity {
	public static final String TAG = Activity_Students2.class.getSimpleName();
	
	private MaterialRefreshLayout materialRefreshLayout;
	private CheckBox cbGraduation;
	private ViewSearch layoutSearch;
	
	private PageListView mListView;
	private Button btnReply;
	
	private Adapter mAdapter;
	private LayoutInflater inflater;
	/**
	 * True while a request is outstanding; only the callback of the latest request clears it.
	 */
	private boolean isGetData = false;
	/**
	 * Bumped for each request; a callback whose number no longer matches has been replaced and is
	 * dropped.
	 */
	private int requestSeq = 0;
	
	private ArrayList<BeanFans> fansData = new ArrayList<BeanFans>();
	
	private Api_Common apiComm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_students2);
		
		apiComm = new Api_Common(this);
		inflater = LayoutInflater.from(this);
		
		super.onCreate(savedInstanceState);
		super.setTransStatubar();
				
		TheNewTag.setOrderCarStudent(this, 0);
		
		int userId = UserKeeper.getUserId(this);
		
		// Without a logged-in user no request is made. The error text is the login tip, which
		// onClick later recognises in order to open the login screen.
		if(userId <= 0){
			setError(getString(R.string.nologin_tips));
		}else{
			getData(1, false);
		}
	}

	@Override
	public void initView() {
		
		findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				overridePendingTransitionFinish();
			}
		});
		
		cbGraduation = (CheckBox)findViewById(R.id.actionbar_graduation);
		cbGraduation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Toggling the graduation filter reloads page 1, so the state sent switches
				// between 1 and -1.
				getData(1, false);
			}
		});
		
		materialRefreshLayout = (MaterialRefreshLayout)findViewById(R.id.mMaterialRefresh);
		materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				// A pull refresh first empties the search box, so it always reloads the unfiltered
				// first page, with isForce and isPullRefresh both true.
				layoutSearch.clean();
				getData(1, true, true);
			}
			
			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
			}
		});
		
		mListView = (PageListView) findViewById(R.id.mlistview);
		btnReply = (Button) findViewById(R.id.btn_reply);
		btnReply.setOnClickListener(this);
		
		layoutSearch = (ViewSearch)findViewById(R.id.etSearch_layout);
		layoutSearch.setHint("姓名/号码");
		layoutSearch.setOnSearchListener(new ViewSearch.OnSearchListener() {
			@Override
			public void onTextChanged(CharSequence s) { }
			@Override
			public void onSearch(String input) {
				getData(1, true);
			}
			@Override
			public void onClean() {
				getData(1, false);
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Positions past the loaded items are ignored.
				if(fansData.size() > position) {
					new DialogStudent(Activity_Students2.this, fansData.get(position), new DialogStudent.Result() {
						@Override
						public void result(DialogStudent dialog, boolean isRemove, boolean isJumpYytimeDetail) {
							// The dialog reports two independent choices: open the booking-time
							// screen for this student, and reload page 1 after a removal.
							if(isJumpYytimeDetail){
								Intent i = new Intent(Activity_Students2.this, Activity_OrderCar_YYTime.class);
								i.putExtra("data", fansData.get(position));
								startActivity(i);
								Activity_Students2.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
							}
							
							if(isRemove){ //重新刷新数据
								getData(1, true);
							}
						}
					}).show();
				}
			}
		});
		
		mListView.setOnPageListViewListener(new PageListView.OnPageListViewListener() {
			@Override
			public void onPageRefresh(View view, int pageNum) {
				getData(pageNum, true);
			}

			@Override
			public void onScrollLast() {
				// Loads whatever page number the footer holds, as set by the last response.
				getData(mListView.getFooterPageNum(), true);
			}
		});
	}

	@Override
	public void initData() {
		mAdapter = new Adapter();
		mListView.setAdapter(mAdapter);
		// The footer starts at -1, so reaching the end of the list before any data arrives
		// requests nothing.
		mListView.setFooterMsg("", -1);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_reply) {
			// The button text tells the two cases apart. The login tip clears the kept user info
			// and opens the login screen; any other message retries page 1 with force.
			if (TextUtils.equals(btnReply.getText(), getString(R.string.nologin_tips))) {
				UserKeeper.keepUserInfo(this, null);
				Intent i = new Intent(Activity_Students2.this, Activity_Login.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_up_in, android.R.anim.fade_out);
			} else {
				getData(1, true);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void getData(int pageNum, boolean isForce){
		getData(pageNum, isForce, false);
	}
	
	private void getData(final int pageNum, boolean isForce, boolean isPullRefresh){
		// Pages of 0 or less are ignored, which is how a footer page of -1 means no more pages;
		// isGetData drops later-page requests while one is still running; a first-page load
		// replaces the running one.
		if(pageNum <= 0 || (isGetData && pageNum != 1)) return;
		
		if(pageNum == 1){
			mAdapter.clear();
			btnReply.setVisibility(View.GONE);
		}
		// Progress shows in the list for the requested page; for page 1 the list and the reply
		// button were cleared just before.
		mListView.showProgress("加载中...", pageNum, isPullRefresh);
		
		String searchField = layoutSearch.getInput();
		//0=待处理，1=已完成，2=已拒绝，3=已结束，-1=直接取最后一个状态是3的
		int state = 1;
		if(cbGraduation.isChecked()){
			state = -1;
		}
		
		isGetData = true;
		// Example: a page-1 load gets seq 3, and a search before it returns starts seq 4. The
		// first callback then finds requestSeq 4 and exits without touching isGetData or the list.
		final int seq = ++requestSeq;
		apiComm.Getfanslist(isForce, state, searchField, pageNum, 5, new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				// Results of a replaced request are ignored.
				if(seq != requestSeq) return;
				isGetData = false;
				
				if(pageNum == 1){
					// Only page-1 loads come from pull refresh, so only they stop its spinner.
					materialRefreshLayout.finishRefresh();
				}
				
				if(!bean.isSuccess()){// 提示错误消息
					setError(bean.getErrInfo());
				}else{
					// A success without a JSON array counts as no data: an empty state on page 1,
					// or an end-of-list footer on later pages.
					if(!(bean.getData() instanceof JSONArray)){
						if(pageNum == 1){
							setNull();
						}else{
							mListView.setFooterMsg("", -1);
						}
					}else{
						Type listType = new TypeToken<ArrayList<BeanFans>>(){}.getType();
						ArrayList<BeanFans> list = new Gson().fromJson(bean.getData().toString(), listType);
						
						if(list == null || list.size() <= 0){
							if(pageNum == 1){
								setNull();
							}else{
								mListView.setFooterMsg("", -1);
							}
							return;
						}
						
						//处理分页数据
						if(bean.getPage().getPageNumber() < bean.getPage().getPageCount()){
							mListView.setFooterMsg("下一页", bean.getPage().getPageNumber() + 1);
						}else{
							String fmsg = "共" + bean.getPage().getTotalCount() + "位学员";
							mListView.setFooterMsg(fmsg, -1);
						}
						
						// Page 1 replaces the list, so anything added since the request started is
						// cleared before the new rows are appended.
						if(pageNum == 1)
							mAdapter.clear();
						fansData.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		
	}
	
	/**
	 * setError and setNull both empty the list, stop the progress display and turn btnReply into a
	 * visible message; setNull words its message by whether a search term is present.
	 */
	private void setError(String errInfo){
		btnReply.setVisibility(View.VISIBLE);
		mAdapter.clear();
		mListView.hidePrigress(null);
		btnReply.setText(errInfo);
	}
	
	private void setNull(){
		btnReply.setVisibility(View.VISIBLE);
		mAdapter.clear();
		mListView.hidePrigress(null);
		String search = layoutSearch.getInput();
		if(TextUtils.isEmpty(search))
			btnReply.setText("您还没有的学员哟");
		else
			btnReply.setText("没有找到“"+search+"”相关的学员");
	}
	
	private final class ViewHolder {
		private TextView name, telno, time, yytime, status;
		private CircularImage mHead;
	}
	
	private class Adapter extends BaseAdapter {
		/**
		 * A single holder field is reused by every getView call and points at the row currently
		 * being bound.
		 */
		private ViewHolder holder = null;
		public Adapter() { }

		/**
		 * clear swaps in a new list rather than emptying the old one, so a BeanFans already handed
		 * to a dialog keeps its data.
		 */
		public void clear(){
			fansData = new ArrayList<BeanFans>();
			notifyDataSetChanged();
		}
		public void remove(int position){
			if(position < fansData.size())
				fansData.remove(position);
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return fansData == null ? 0 : fansData.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_students, parent, false);
				holder.name = (TextView)convertView.findViewById(R.id.stu_name);
				holder.telno = (TextView)convertView.findViewById(R.id.stu_telno);
				holder.time = (TextView)convertView.findViewById(R.id.stu_time);
				holder.mHead = (CircularImage)convertView.findViewById(R.id.stu_head);
				holder.yytime = (TextView)convertView.findViewById(R.id.stu_yytime);
				holder.status = (TextView)convertView.findViewById(R.id.stu_status);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final BeanFans bean = fansData.get(position);
			holder.name.setText(Common.doNullStr(bean.getNickname()));
			
			// Only the text before the first space of the creation time is shown.
			holder.time.setText(Common.doNullStr(bean.getCreateTime()).split(" ")[0]);
			holder.telno.setText("电话："+Common.doNullStr(bean.getMobile()));
			// Booked and cancelled hours are formatted by Common.formatYytime and coloured through
			// HTML font tags.
			holder.yytime.setText(Html.fromHtml("已约：<font color=\"#009688\">"+Common.formatYytime(bean.getYytime())+"</font>小时\t\t取消：<font color=\"#e51c23\">"+Common.formatYytime(bean.getQxtime())+"</font>小时"));
			
			// state 0=待处理，1=已完成，2=已拒绝，3=已结束
			if(bean.getState() == 3){
				// Rows in state 3 get a visible red graduated label.
				holder.status.setText("已毕业");
				holder.status.setBackgroundResource(R.drawable.toast_bg_red);
				holder.status.setVisibility(View.VISIBLE);
			} else {
				// Text and background are reset because a recycled row may still carry the
				// graduated label from another student.
				holder.status.setText("");
				holder.status.setBackgroundResource(R.drawable.arrow_right_trans);
				holder.status.setVisibility(View.GONE);
			}
			
			ImageLoader.getInstance().displayImage(bean.getHeadimgurl(), holder.mHead, SoftApplication.imageOptionsHead);
			
			return convertView;
		}
	}
}
