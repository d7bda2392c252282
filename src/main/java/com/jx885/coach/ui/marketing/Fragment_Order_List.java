/*
 * Shows a paged list of orders (BeanOrder) for the showType given in the fragment arguments,
 * fetched ten at a time through Api_Common.Getjlorderlist and drawn by the inner Adapter. getData
 * is the single loading path: onResume, pull-to-refresh, scrolling to the end, the footer page
 * control and the retry button all call it, and the isGetData flag lets only one request run at a
 * time. Results and failures update the list footer, an error text and a reply button whose label
 * later decides what a tap on it does. Tapping a row opens DialogUserInfo; a non-zero new state is
 * written into that row, which is then faded out and removed.
 */
package com.jx885.coach.ui.marketing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanOrder;
import com.jx885.coach.dialog.DialogUserInfo;
import com.jx885.coach.ui.Activity_Information;
import com.jx885.coach.ui.Activity_Login;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.TheNewTag;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilNotification;
import com.jx885.coach.util.UtilTime;
import com.jx885.coach.view.BaseFragment;
import com.jx885.coach.view.CircularImage;
import com.jx885.coach.view.PageListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrotro.materialrefresh.MaterialRefreshLayout;
import com.welrotro.materialrefresh.MaterialRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

public class Fragment_Order_List extends BaseFragment {
    public static final String TAG = Fragment_Order_List.class.getSimpleName();
    private LayoutInflater inflater;
    private Api_Common apiComm;
    private Adapter mAdapter;
    private PageListView mListView;
    private TextView errTvInfo;
    private Button errBtnReply;
    /**
     * True while a list request is running; getData skips new loads while it is set, and the
     * callback clears it before handling the result.
     */
    private boolean isGetData = false;
    /**
     * Shared by the fragment and the Adapter; Adapter.clear replaces the list object rather than
     * emptying it, so always read it through this field.
     */
    private ArrayList<BeanOrder> orderData = new ArrayList<BeanOrder>();
    /**
     * Stays -1 until onActivityCreated reads the argument; Bundle.getInt yields 0 when the key is
     * missing, so that case behaves as showType 0.
     */
    private int showType = -1;
    /**
     * The two REPLY_ labels are both shown on errBtnReply and compared in onClick to choose the
     * action, so changing either text changes what the button does.
     */
    private final String REPLY_GETDATE = "重试";
    private final String REPLY_EXTEND = "去推广我的招生名片";
    /**
     * Only compared in onActivityResult, where a matching OK result with data reloads page 1.
     */
    private final int REQ_DETAIL = 11;
    private MaterialRefreshLayout materialRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return initView(inflater, R.layout.fragment_order_list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        apiComm = new Api_Common(getActivity());
        // showType 0 is the list that also clears the new-order notification and whose footer asks
        // the coach to handle the entries.
        showType = getArguments().getInt("showType");
        if (showType == 0) {
            UtilNotification.removeNotify(getActivity(), UtilNotification.NFID_COACH_NEWORDER);
        }
    }

    @Override
    public View initView(LayoutInflater inflater, int ResId) {
        // Inflated with no parent, so the layout's root layout parameters are not applied from a
        // container.
        View v = inflater.inflate(ResId, null);
        mListView = (PageListView) v.findViewById(R.id.mlistview);
        errTvInfo = (TextView) v.findViewById(R.id.err_text_msg);
        errBtnReply = (Button) v.findViewById(R.id.err_btn_reply);
        errBtnReply.setOnClickListener(this);
        materialRefreshLayout = (MaterialRefreshLayout) v.findViewById(R.id.mMaterialRefresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // The third argument marks this as a pull refresh, so a request already running
                // ends the refresh spinner at once instead of leaving it spinning.
                getData(1, true, true);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The size check guards against a tap on a row whose data was cleared or removed
                // since the list was drawn.
                if (orderData.size() > position && isVisible())
                    new DialogUserInfo(getActivity(), orderData.get(position), new DialogUserInfo.Result() {

                        @Override
                        public void result(DialogUserInfo dialog, int newState) {
                            // A state of 0 means nothing changed; any other value drops the cached
                            // list, so the next load fetches fresh data.
                            if (newState != 0) {
                                apiComm.CacheClean_Getjlorderlist();
                                // Stored as text, e.g. newState 1 becomes "1", which getView shows
                                // as the confirmed label with non-pending colours before the row
                                // is removed.
                                orderData.get(position).setJlstate(newState + "");

                                mAdapter.notifyDataSetChanged();

                                // The 500 ms pause lets the redrawn status show before
                                // removePosition fades the row out; position is the one captured
                                // at tap time.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        removePosition(position);
                                    }
                                }, 500);
                            }
                        }
                    }).show();
            }
        });
        mListView.setOnPageListViewListener(new PageListView.OnPageListViewListener() {
            @Override
            public void onScrollLast() {
                // The footer's page number is -1 once no further page exists, and the pageNum > 0
                // check in getData then ignores this call.
                getData(mListView.getFooterPageNum(), true);
            }

            @Override
            public void onPageRefresh(View pageRefreshView, int currentPage) {
                getData(currentPage, true);
            }
        });
        return v;
    }

    @Override
    public void initData() {
        mAdapter = new Adapter();
        mListView.setAdapter(mAdapter);
        // -1 as the footer page marks that no next page is known yet.
        mListView.setFooterMsg("", -1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume uses mAdapter, so initData must have run before the fragment resumes.
        int userId = UserKeeper.getUserId(getActivity());
        // With no logged-in user the list is emptied and the reply button shows the login hint;
        // onClick treats that exact text as a request to log in.
        if (userId <= 0) {
            errBtnReply.setVisibility(View.VISIBLE);
            errTvInfo.setVisibility(View.GONE);
            mAdapter.clear();
            mListView.hidePrigress(null);
            errBtnReply.setText(getString(R.string.nologin_tips));
        } else {
            // Not forced; refresh, retry, paging and post-dialog reloads all pass true instead.
            getData(1, false);
        }
    }

    /**
     * Shorthand for a load that is not a pull refresh.
     */
    private void getData(int pageNum, boolean isForce) {
        getData(pageNum, isForce, false);
    }

    private void getData(final int pageNum, boolean isForce, boolean isPullRefresh) {

        // The block below is skipped while loading, so without this the pull-refresh indicator
        // would stay visible.
        if (isPullRefresh && isGetData) {
            materialRefreshLayout.finishRefresh();
        }
        if (pageNum > 0 && !isGetData) {
            // Page 1 starts over: rows and the error views are hidden before the request, and rows
            // are cleared again when the result arrives.
            if (pageNum == 1) {
                mAdapter.clear();
                errBtnReply.setVisibility(View.GONE);
                errTvInfo.setVisibility(View.GONE);
            }
            mListView.showProgress("加载中...", pageNum, isPullRefresh);
            isGetData = true;
            // Requests ten entries of page pageNum for this showType; the callback turns the reply
            // into rows, a footer and possibly an error.
            apiComm.Getjlorderlist(isForce, showType, pageNum, 10, new ApiRequest() {
                @Override
                public void onResult(BeanRequest bean) {
                    isGetData = false;
                    if (pageNum == 1)
                        materialRefreshLayout.finishRefresh();
                    // A failed request offers retry; a non-array payload or an empty array is
                    // treated as "no entries" and offers the promotion screen.
                    if (!bean.isSuccess()) {
                        setError(pageNum, bean.getErrInfo(), REPLY_GETDATE);
                    } else if (!(bean.getData() instanceof JSONArray)) {
                        setError(pageNum, "暂时没有咨询哟~", REPLY_EXTEND);
                    } else {
                        Type listType = new TypeToken<ArrayList<BeanOrder>>() {
                        }.getType();
                        ArrayList<BeanOrder> list = new Gson().fromJson(bean.getData().toString(), listType);
                        if (list != null && list.size() > 0) {
                            // More pages remain: e.g. page 2 of 5 sets the footer to load page 3
                            // next; on the last page the footer shows the total count and -1.
                            if (bean.getPage().getPageNumber() < bean.getPage().getPageCount()) {
                                mListView.setFooterMsg("下一页", bean.getPage().getPageNumber() + 1);
                            } else {
                                String fmsg;
                                if (showType == 0)
                                    fmsg = "共" + bean.getPage().getTotalCount() + "位，请受理";
                                else
                                    fmsg = "共" + bean.getPage().getTotalCount() + "位";
                                mListView.setFooterMsg(fmsg, -1);
                            }
                            // Clears rows that a concurrent page-1 load may have added before
                            // appending this page.
                            if (pageNum == 1) { // 刷新
                                mAdapter.clear();
                            }
                            orderData.addAll(list);
                            mAdapter.notifyDataSetChanged();
                            // Only a forced load of showType 0 with entries sets this flag to
                            // true; setError sets it to false for an empty showType 0 list.
                            if (isForce && showType == 0) {
                                TheNewTag.setOrderUser(getActivity(), true);
                            }
                        } else {
                            setError(pageNum, "暂时没有咨询哟~", REPLY_EXTEND);
                        }
                    }
                }
            });
        }
    }

    /**
     * Page 1 failures replace the whole list with the error text and button; a failure on a later
     * page keeps the loaded rows and sets the footer to "" with -1, which stops further scroll
     * loading.
     */
    private void setError(int pageNum, String errInfo, String strReply) {
        if (pageNum == 1) {
            mAdapter.clear();
            mListView.hidePrigress(null);
            errTvInfo.setText(errInfo);
            errTvInfo.setVisibility(View.VISIBLE);
            // An empty strReply hides the button, so a tap cannot fall through to the retry branch
            // in onClick.
            if (TextUtils.isEmpty(strReply)) {
                errBtnReply.setText("");
                errBtnReply.setVisibility(View.GONE);
            } else {
                errBtnReply.setText(strReply);
                errBtnReply.setVisibility(View.VISIBLE);
            }
            if (showType == 0 && TextUtils.equals(strReply, REPLY_EXTEND)) {
                TheNewTag.setOrderUser(getActivity(), false);
            }
        } else {
            mListView.setFooterMsg("", -1);
        }
    }

    @Override
    public void onClick(View v) {
        // One button serves three roles, told apart only by its current label: login hint,
        // promotion label, or anything else as retry.
        switch (v.getId()) {
            case R.id.err_btn_reply:
                if (TextUtils.equals(errBtnReply.getText().toString(), getString(R.string.nologin_tips))) {
                    // The stored user info is set to null before the login screen opens.
                    UserKeeper.keepUserInfo(getActivity(), null);
                    Intent i = new Intent(getActivity(), Activity_Login.class);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.push_up_in, android.R.anim.fade_out);
                } else if (TextUtils.equals(errBtnReply.getText().toString(), REPLY_EXTEND)) {
                    Intent i = new Intent(getActivity(), Activity_Information.class);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                } else {
                    getData(1, true);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQ_DETAIL) {
                getData(1, true);
            }
            // super is only called for OK results that carry data.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class Adapter extends BaseAdapter {

        /**
         * Replaces the shared list and redraws; rows still on screen must not be used after this.
         */
        public void clear() {
            orderData = new ArrayList<BeanOrder>();
            notifyDataSetChanged();
        }

        /**
         * An out-of-range position leaves the data untouched but still redraws.
         */
        public void remove(int position) {
            if (position < orderData.size())
                orderData.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return orderData == null ? 0 : orderData.size();
        }

        /**
         * getItem and getItemId return placeholders; the row data is read straight from orderData
         * by position.
         */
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
            // Views are reused through the tag: a new row stores its lookups in a ViewHolder, a
            // reused row reads them back, so every field below must be set for each bind, or old
            // values from another row would remain.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_order, parent, false);
                holder.order_layout = convertView.findViewById(R.id.order_layout);
                holder.status = (TextView) convertView.findViewById(R.id.order_state);// 状态 0待确认，1已确认，2已取消
                holder.name = (TextView) convertView.findViewById(R.id.order_name);// 姓名
                holder.time = (TextView) convertView.findViewById(R.id.order_time);// 时间
                holder.telno = (TextView) convertView.findViewById(R.id.order_telno);// 电话
                holder.money = (TextView) convertView.findViewById(R.id.order_money);// 金额
                holder.remark = (TextView) convertView.findViewById(R.id.order_remark);// 来源
                holder.mHead = (CircularImage) convertView.findViewById(R.id.order_head);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BeanOrder bean = orderData.get(position);

            holder.name.setText(Common.doNullStr(bean.getName()));

            holder.time.setText(UtilTime.convert_before(bean.getCreateTime()));
            holder.telno.setText("电话：" + Common.doNullStr(bean.getMobile()));
            holder.money.setText("￥" + bean.getPayMoney());
            holder.remark.setText("来源：" + Common.doNullStr(bean.getTjname()));
            ImageLoader.getInstance().displayImage(bean.getHeadimgurl(), holder.mHead,
                    SoftApplication.imageOptionsHead);

            // Any state other than 0, 1 or 2 shows an empty status.
            if (bean.getJlstateToInt() == 1) {
                holder.status.setText("已确认");
            } else if (bean.getJlstateToInt() == 2) {
                holder.status.setText("已取消");
            } else if (bean.getJlstateToInt() == 0) {
                holder.status.setText("待确认");
            } else {
                holder.status.setText("");
            }
            // In showType 0, pending rows stand out with an orange name and a white background
            // while handled ones are greyed; other lists show every row alike with the amount in
            // red.
            if (showType == 0) {
                if (bean.getJlstateToInt() == 0) {
                    holder.name.setTextColor(getResources().getColor(R.color.default_color_orange));
                    holder.time.setTextColor(getResources().getColor(R.color.text_333));
                    holder.telno.setTextColor(getResources().getColor(R.color.text_333));
                    holder.money.setTextColor(getResources().getColor(R.color.text_333));
                    holder.remark.setTextColor(getResources().getColor(R.color.text_333));

                    holder.order_layout.setBackgroundResource(R.drawable.list_white_selector);
                } else {
                    holder.name.setTextColor(getResources().getColor(R.color.text_333));
                    holder.time.setTextColor(getResources().getColor(R.color.text_999));
                    holder.telno.setTextColor(getResources().getColor(R.color.text_666));
                    holder.money.setTextColor(getResources().getColor(R.color.text_666));
                    holder.remark.setTextColor(getResources().getColor(R.color.text_666));
                    holder.order_layout.setBackgroundResource(R.drawable.list_selector);
                }
            } else {
                holder.name.setTextColor(getResources().getColor(R.color.text_333));
                holder.time.setTextColor(getResources().getColor(R.color.text_999));
                holder.telno.setTextColor(getResources().getColor(R.color.text_666));
                holder.money.setTextColor(getResources().getColor(R.color.default_color_red));
                holder.remark.setTextColor(getResources().getColor(R.color.text_666));
                holder.order_layout.setBackgroundResource(R.drawable.list_white_selector);
            }
            return convertView;
        }

        private final class ViewHolder {
            private View order_layout;
            private TextView name;
            private TextView telno;
            private TextView time;
            private TextView money;
            private TextView remark;
            private TextView status;
            private CircularImage mHead;
        }

        /**
         * One holder reference for the adapter, reassigned on every getView call.
         */
        private ViewHolder holder = null;
    }

    /**
     * 解决删除listview中的某一条item时后续的动画效果
     */
    private void removePosition(final int position) {
        // Child indexes are offset by the first visible position: with firstVisible 3 and
        // position 5, the row used is child 5 - 3 = 2.
        final int firstVisiblePosition = mListView.getFirstVisiblePosition();
        // Delay for the next row's move animation, growing by 100 ms per row.
        int start = 0;
        ArrayList<Animator> animatorList = new ArrayList<Animator>();
        // Only views on screen exist, so the row is null when it scrolled off before the delayed
        // removal runs; it is then removed without fading.
        View removeView = mListView.getChildAt(position - firstVisiblePosition);
        // 被删除时候的高度
        int removeHeight = removeView == null ? 0 : removeView.getHeight();
        // 两个item之间的divider高度
        int dividerHeight = mListView.getDividerHeight();
        // 删除动画
        ObjectAnimator removeAnimator = ObjectAnimator.ofFloat(
                removeView, "alpha", 1f, 0f);
        // The fade animator is made even for a null view but only played when the row exists.
        if (removeView != null)
            animatorList.add(removeAnimator);
        // Rows below the removed one slide up; if the removed row is above the first visible row
        // the start index is clamped to 0, so every visible row moves.
        for (int i = Math.max(0, position - firstVisiblePosition + 1); i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            // 上移的距离为divider与removeView的高度之和
            ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(child,
                    "translationY", 0f, -removeHeight - dividerHeight);
            moveAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            // 延时的依次增加
            moveAnimator.setStartDelay(start);
            // E.g. three rows below start after 0, 100 and 200 ms; with a height of 120 and a
            // divider of 2 each moves up 122 pixels.
            start += 100;
            animatorList.add(moveAnimator);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @SuppressLint("NewApi")
            @Override
            public void onAnimationEnd(Animator animation) {
                // 删除数据，恢复现场
                mAdapter.remove(position);
                // 清除动画属性
                for (int i = 0; i < mListView.getChildCount(); i++) {
                    View child = mListView.getChildAt(i);
                    // Rows are recycled, so alpha and translation are reset; otherwise rebound
                    // rows would stay faded or shifted.
                    child.setAlpha(1f);
                    child.setTranslationY(0);
                }
                // An emptied list shows the same "no entries" error as an empty load; on the last
                // page the footer count is rebuilt from the remaining rows, e.g. 5 rows become
                // "共4位".
                if (mAdapter.getCount() == 0) {
                    setError(1, "暂时没有咨询哟~", REPLY_EXTEND);
                } else if (mListView.getFooterPageNum() == -1) {
                    String fmsg;
                    if (showType == 0)
                        fmsg = "共" + mAdapter.getCount() + "位，请受理";
                    else
                        fmsg = "共" + mAdapter.getCount() + "位";
                    mListView.setFooterMsg(fmsg, -1);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // The fade and the delayed moves run as one set, so onAnimationEnd runs after the last row
        // has moved.
        animatorSet.playTogether(animatorList);
        animatorSet.start();
    }

}
