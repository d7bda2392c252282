/*
 * Shows a searchable, paged list of sparring orders fetched through Api_Common.Getplorderlist. The
 * list supports pull-to-refresh, a footer that loads further pages, and a dialog for each row.
 * Every load path (refresh, search, footer, retry button, dialog result) goes through getData.
 * getData clears the list for page 1, tags each request with a sequence number and appends the
 * parsed BeanOrderSparring items to fansData, which the inner Adapter renders. getData and its
 * callback share isGetData and requestSeq, which drop overlapping later-page loads and stale
 * results. btnReply serves as the error or empty message and, depending on its current text, as a
 * retry or login button.
 */
package com.jx885.coach.ui.sparring;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.jx885.coach.bean.BeanOrderSparring;
import com.jx885.coach.dialog.DialogOrderUserSparring;
import com.jx885.coach.ui.Activity_Login;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilTime;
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

public class Activity_Sparring_OrderUser extends BaseActivity {

    public static final String TAG = Activity_Sparring_OrderUser.class
    .getSimpleName();

    /**
     * Set when a request starts and cleared by the callback of the current request; while set,
     * getData refuses any page other than 1.
     */
    private boolean isGetData = false;
    /**
     * Incremented for every request started; a callback whose captured seq differs from it belongs
     * to a superseded request.
     */
    private int requestSeq = 0;

    private MaterialRefreshLayout materialRefreshLayout;
    private PageListView mListView;
    private ViewSearch layoutSearch;
    private Adapter mAdapter;
    private LayoutInflater inflater;

    private Button btnReply;
    private Api_Common apiComm;

    /**
     * Rows rendered by Adapter and indexed by position on item click; read through the field each
     * time because Adapter.clear swaps in a new list.
     */
    private ArrayList<BeanOrderSparring> fansData = new ArrayList<BeanOrderSparring>();

    /**
     * The layout, apiComm and inflater are set before super.onCreate, so anything it runs can
     * already use them. setError and getData below use btnReply, mAdapter and mListView, so
     * initView and initData must have run by this point.
     */
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sparring_user);
        apiComm = new Api_Common(this);
        inflater = LayoutInflater.from(this);
        super.onCreate(savedInstanceState);
        super.setTransStatubar();
        int userId = UserKeeper.getUserId(this);
        // With no positive user id, no request is made; the no-login text placed on btnReply is
        // what onClick later recognises as a login prompt.
        if (userId <= 0) {
            setError(getString(R.string.nologin_tips));
        } else {
            getData(1, false);
        }
    }

    public void initView() {
        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overridePendingTransitionFinish();
            }
        });

        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.mMaterialRefresh);
        materialRefreshLayout
                .setMaterialRefreshListener(new MaterialRefreshListener() {
                    @Override
                    public void onRefresh(
                            MaterialRefreshLayout materialRefreshLayout) {
                        // Clearing the search first makes the refresh reload the unfiltered list,
                        // because getData reads the search input when it sends the request.
                        layoutSearch.clean();
                        getData(1, true, true);
                    }

                    @Override
                    public void onRefreshLoadMore(
                            MaterialRefreshLayout materialRefreshLayout) {
                    }
                });

        mListView = (PageListView) findViewById(R.id.mlistview);
        btnReply = (Button) findViewById(R.id.btn_reply);
        btnReply.setOnClickListener(this);

        layoutSearch = (ViewSearch) findViewById(R.id.etSearch_layout);
        layoutSearch.setHint("姓名/号码");
        layoutSearch.setOnSearchListener(new ViewSearch.OnSearchListener() {
            @Override
            public void onSearch(String input) {
                // The query is not passed here; getData reads the current text from layoutSearch.
                getData(1, true);
            }

            @Override
            public void onClean() {
                // Unlike the other reloads, a cleared search reloads page 1 with isForce false.
                getData(1, false);
            }

            @Override
            public void onTextChanged(CharSequence s) {
            }
        });

        mListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The position is checked against fansData because a reload may have
                        // emptied the list since the row was drawn; no dialog opens once the
                        // activity is finishing.
                        if (fansData.size() > position && !isFinishing()) {
                            new DialogOrderUserSparring(
                                    Activity_Sparring_OrderUser.this,
                                    fansData.get(position),
                                    new DialogOrderUserSparring.Result() {
                                        @Override
                                        public void result(
                                                DialogOrderUserSparring dialog,
                                                int resultCode) {
                                            // Only result code 1 forces a reload of page 1; any
                                            // other code leaves the list unchanged.
                                            if (resultCode == 1) {
                                                getData(1, true);
                                            }
                                        }
                                    }).show();
                        }
                    }
                });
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

    public void initData() {
        mAdapter = new Adapter();
        mListView.setAdapter(mAdapter);
        // The footer starts with page -1, so reaching the end before any result loads nothing.
        mListView.setFooterMsg("", -1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reply) {
            // The button's text decides its role: the no-login tip turns it into a login button,
            // while any other error or empty message makes it retry page 1.
            if (TextUtils.equals(btnReply.getText(), getString(R.string.nologin_tips))) {
                // Stored user info is reset to null before the login screen opens.
                UserKeeper.keepUserInfo(this, null);
                Intent i = new Intent(this, Activity_Login.class);
                startActivity(i);
                overridePendingTransition(R.anim.push_up_in,
                        android.R.anim.fade_out);
            } else {
                getData(1, true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getData(final int pageNum, final boolean isForce) {
        getData(pageNum, isForce, false);
    }

    private void getData(final int pageNum, final boolean isForce, boolean isPullRefesh) {
        // Page numbers of zero or below are ignored, so a footer page of -1 ("no next page") never
        // starts a request. A later-page call made while a request is pending is dropped, not
        // queued. A page-1 call always starts and supersedes any pending request.
        if (pageNum <= 0 || (isGetData && pageNum != 1))
            return;

        // Page 1 empties the list and hides the message button at once, so neither stale rows nor
        // an old message show while loading.
        if (pageNum == 1) {
            mAdapter.clear();
            btnReply.setVisibility(View.GONE);
        }

        mListView.showProgress("加载中...", pageNum, isPullRefesh);

        // Captured for the request; setNull reads the input again later to build its empty
        // message.
        final String searchField = layoutSearch.getInput();
        isGetData = true;
        final int seq = ++requestSeq;
        // isForce, the search text, the page number and 10 go to the API; the callback closes over
        // pageNum and seq.
        apiComm.Getplorderlist(isForce,-1, searchField, pageNum,
                10, new ApiRequest() {
                    @Override
                    public void onResult(BeanRequest bean) {
                            // A result from a superseded request is ignored. Otherwise the flag is
                            // cleared before any other handling, so every result path, including
                            // errors, allows the next load.
                            if (seq != requestSeq)
                                return;
                            isGetData = false;

                            // Only page-1 loads stop the pull-refresh indicator.
                            if (pageNum == 1)
                                materialRefreshLayout.finishRefresh();
                            if (!bean.isSuccess()) {
                                setError(bean.getErrInfo());
                            } else {
                                // A successful result whose data is not a JSON array counts as no
                                // results. Page 1 gets the empty message; later pages get a blank
                                // footer with page -1, which ends paging.
                                if (!(bean.getData() instanceof JSONArray)) {
                                    if (pageNum == 1) {
                                        setNull();
                                    } else {
                                        mListView.setFooterMsg("", -1);
                                    }
                                } else {
                                    Type listType = new TypeToken<ArrayList<BeanOrderSparring>>() {
                                    }.getType();
                                    Gson gson = new Gson();

                                    // Gson parses the array's JSON text into BeanOrderSparring
                                    // items using the generic list type captured by the TypeToken.
                                    final ArrayList<BeanOrderSparring> list = gson.fromJson(bean.getData().toString(), listType);

                                    if (list != null && list.size() > 0) {
                                        // Footer example: pageNumber 2 of pageCount 5 gives "下一页"
                                        // (next page) pointing at page 3. Page 5 of 5 shows the
                                        // total instead, such as "共48位学员", with -1, so no further
                                        // page is requested.
                                        if (bean.getPage().getPageNumber() < bean.getPage().getPageCount()) {
                                            mListView.setFooterMsg("下一页", bean.getPage().getPageNumber() + 1);

                                        } else {
                                            String fmsg = "共" + bean.getPage().getTotalCount() + "位学员";
                                            mListView.setFooterMsg(fmsg, -1);

                                        }
                                        // Clearing again just before appending makes page 1
                                        // replace, rather than add to, anything placed in the list
                                        // since the request began.
                                        if (pageNum == 1) {
                                            mAdapter.clear();
                                        }
                                        fansData.addAll(list);
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        // An empty parsed list is handled the same way as
                                        // non-array data.
                                        if (pageNum == 1)
                                            setNull();
                                        else
                                            mListView.setFooterMsg("", -1);
                                    }

                                }
                            }
                    }
                });
    }

    /**
     * Empties the list, hides progress and shows errInfo on btnReply. Tapping the button then
     * retries page 1, unless errInfo is the no-login tip.
     */
    private void setError(String errInfo) {
        btnReply.setVisibility(View.VISIBLE);
        mAdapter.clear();
        mListView.hidePrigress(null);
        btnReply.setText(errInfo);
    }

    /**
     * Empty-result state: with no search text the button says there are no students yet; otherwise
     * the message quotes the search term that found nothing.
     */
    private void setNull() {
        btnReply.setVisibility(View.VISIBLE);
        mAdapter.clear();
        mListView.hidePrigress(null);
        String search = layoutSearch.getInput();
        if (TextUtils.isEmpty(search)) {
            btnReply.setText("您还没有的学员哟");
        } else {
            btnReply.setText("没有找到“" + search + "”相关的学员");
        }
    }

    /**
     * Renders fansData directly. getItem and getItemId carry no data, so click handling reads
     * fansData by position.
     */
    private class Adapter extends BaseAdapter {
        private ViewHolder holder = null;

        /**
         * Replaces fansData with a new empty list rather than emptying the old one, then notifies
         * the list view.
         */
        public void clear() {
            fansData = new ArrayList<BeanOrderSparring>();
            notifyDataSetChanged();
        }

        /**
         * A position at or beyond the size leaves the list unchanged, but the adapter still
         * notifies.
         */
        public void remove(int position) {
            if (position < fansData.size())
                fansData.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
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

        /**
         * The first use of a row view inflates it and caches its child views in a ViewHolder
         * stored in the tag; recycled views reuse that tag. holder is an adapter field overwritten
         * on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.listview_order_sparring_history, parent, false);
                holder.state = (TextView) convertView
                        .findViewById(R.id.order_state);
                holder.name = (TextView) convertView
                        .findViewById(R.id.order_name);
                holder.time = (TextView) convertView
                        .findViewById(R.id.order_time);
                holder.telno = (TextView) convertView
                        .findViewById(R.id.order_telno);
                holder.remark = (TextView) convertView
                        .findViewById(R.id.order_remark);
                holder.mHead = (CircularImage) convertView
                        .findViewById(R.id.order_head);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BeanOrderSparring bean = fansData.get(position);
            holder.name.setText(Common.doNullStr(bean.getName()));
            holder.time.setText(UtilTime.convert_before(bean.getCreateTime()));
            holder.telno.setText("电话：" + Common.doNullStr(bean.getPhone()));
            holder.remark.setText("留言：" + Common.doNullStr(bean.getMemo()));
            // Status 0 shows the state label, and any other status hides it; setting both cases
            // resets recycled rows.
            if (bean.getStatus() == 0) {
                holder.state.setVisibility(View.VISIBLE);
            } else {
                holder.state.setVisibility(View.GONE);
            }
            // ImageLoader loads the head picture into the circular view using the shared
            // SoftApplication.imageOptionsHead options.
            ImageLoader.getInstance().displayImage(bean.getHeadpic(),
                    holder.mHead, SoftApplication.imageOptionsHead);
            return convertView;
        }

        private final class ViewHolder {
            private TextView state;
            private TextView name;
            private TextView time;
            private TextView telno;
            private TextView remark;
            private CircularImage mHead;
        }
    }
}
