/*
 * Shows a paged, pull-to-refresh list of loan applicants fetched from the server, filtered by a
 * status and a search keyword. An error area also serves as a login, retry or add-applicant
 * prompt. onActivityCreated reads the status ("showType") and keyword from the arguments. onResume
 * either shows the not-logged-in prompt or loads page 1. getData requests pages of 10, parses the
 * JSON array with Gson into orderData and sets the list footer to the next page number or the
 * total. The isGetData flag lets only one request run at a time, and orderData is shared by the
 * adapter, getData and the row-removal animation.
 */
package com.jx885.coach.ui.loans;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.jx885.coach.api.Api_Service;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanLoans;
import com.jx885.coach.dialog.DialogLoansState;
import com.jx885.coach.ui.Activity_Login;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilTime;
import com.jx885.coach.view.BaseFragment;
import com.jx885.coach.view.MyShapeDrawable;
import com.jx885.coach.view.PageListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.welrotro.materialrefresh.MaterialRefreshLayout;
import com.welrotro.materialrefresh.MaterialRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

public class Fragment_Loans_List extends BaseFragment {
    public static final String TAG = Fragment_Loans_List.class.getSimpleName();

    private PageListView mListView;
    private LayoutInflater inflater;
    private Adapter mAdapter;
    private Api_Service api;

    private String searchField;
    private Button btnControl;

    private TextView errTvInfo;
    private Button errBtnReply;

    private MaterialRefreshLayout materialRefreshLayout;
    /**
     * True while a page request is in flight; getData ignores every call while it is set, and the
     * request callback clears it.
     */
    private boolean isGetData = false;

    /**
     * Backing list read directly by the adapter; Adapter.clear replaces the instance rather than
     * emptying it, so nothing should keep a reference to an old list.
     */
    private ArrayList<BeanLoans> orderData = new ArrayList<>();

    /**
     * The reply button's caption doubles as its action key: onClick compares the button text
     * against these constants, so changing a caption changes where a tap goes.
     */
    private final String REPLY_GETDATE = "重试";
    private final String REPLY_EXTEND = "添加学员";

    /**
     * onActivityResult reloads page 1 only for this request code with RESULT_OK and non-null data.
     */
    private final int REQ_DETAIL = 11;
    /**
     * Stays -1 until the arguments are read; 0 is the only value that shows btnControl.
     */
    private int status = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        return initView(inflater, R.layout.fragment_loans_list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        api = new Api_Service(getActivity());
        // Bundle.getInt returns 0 when the key is absent, which would show the add button.
        status = getArguments().getInt("showType");
        searchField = getArguments().getString("searchField");

        if(status == 0){
            btnControl.setVisibility(View.VISIBLE);
        }else {
            btnControl.setVisibility(View.GONE);
        }
    }

    @Override
    public View initView(LayoutInflater inflater, int ResId) {
        View v = inflater.inflate(ResId, null);

        mListView = (PageListView) v.findViewById(R.id.mlistview);

        btnControl = (Button) v.findViewById(R.id.btn_control);

        errTvInfo = (TextView) v.findViewById(R.id.err_text_msg);
        errBtnReply = (Button) v.findViewById(R.id.err_btn_reply);

        errBtnReply.setOnClickListener(this);
        btnControl.setOnClickListener(this);

        materialRefreshLayout = (MaterialRefreshLayout) v.findViewById(R.id.mMaterialRefresh);

        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // If a load is already running, the spinner is stopped at once because the getData
                // call below will be ignored.
                if (isGetData) {
                    materialRefreshLayout.finishRefresh();
                }
                // Pull-to-refresh always forces a reload of page 1 and flags it as pull-initiated
                // for showProgress.
                getData(1, true, true);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Opens the dialog only for a row backed by data and while the fragment is
                // visible; the dialog is not given the tapped item.
                if (orderData.size() > position && isVisible()) {
                    DialogLoansState dialog = new DialogLoansState(
                            getActivity());
                    dialog.show();
                }

            }
        });

        mListView.setOnPageListViewListener(new PageListView.OnPageListViewListener() {

            @Override
            public void onScrollLast() {
                // The footer page number is the next page set in getData, or -1 once the last page
                // is loaded; getData ignores values below 1, so scrolling past the end fetches
                // nothing.
                getData(mListView.getFooterPageNum(), true);
            }

            @Override
            public void onPageRefresh(View pageKeySign, int pageNum) {
                getData(pageNum, true);
            }

        });
        return v;
    }

    @Override
    public void initData() {
        mAdapter = new Adapter();
        mListView.setAdapter(mAdapter);
        // An empty footer with -1 means no next page, so scrolling cannot trigger paging before
        // the first load sets one.
        mListView.setFooterMsg("", -1);
    }

    @Override
    public void onResume() {
        super.onResume();

        int userId = UserKeeper.getUserId(getActivity());
        // Without a logged-in user, the reply button shows the login prompt text, which onClick
        // later matches to open the login screen.
        if (userId <= 0) {
            errBtnReply.setVisibility(View.VISIBLE);
            errTvInfo.setVisibility(View.GONE);
            mAdapter.clear();
            mListView.hidePrigress(null);
            errBtnReply.setText(getString(R.string.nologin_tips));
        } else {
            // Each resume reloads page 1 without forcing; the force flag is only passed through to
            // the API call.
            getData(1, false);
        }
    }

    private void getData(int page, boolean isForce) {
        getData(page, isForce, false);
    }

    public void getDataSearch(String searchField) {
        this.searchField = searchField;
        getData(1, true);
    }

    /**
     * Requests page pageNum of 10 rows and renders the result. Calls with pageNum below 1, or made
     * while another request is pending, are dropped without being queued. Page 1 clears the list
     * and error views before the request and replaces the list on success. Later pages are
     * appended.
     */
    private void getData(final int pageNum, boolean isForce,
                         boolean isPullRefresh) {
        if (pageNum > 0 && !isGetData) {
            if (pageNum == 1) {
                mAdapter.clear();
                errBtnReply.setVisibility(View.GONE);
                errTvInfo.setVisibility(View.GONE);
            }

            mListView.showProgress("加载中...", pageNum, isPullRefresh);
            isGetData = true;
            // The keyword in use when the request is sent, compared with the current searchField
            // once the result arrives.
            final String keyword = searchField;

            api.GetCarloanlist(isForce, status, searchField,
                    pageNum, 10, new ApiRequest() {
                        @Override
                        public void onResult(BeanRequest bean) {
                            isGetData = false;
                            if (pageNum == 1) {
                                materialRefreshLayout.finishRefresh();
                            }
                            // Example: a search for "a" is pending when getDataSearch("ab") runs;
                            // that call is dropped by isGetData. When the "a" result returns, "a"
                            // differs from "ab", so the stale result is discarded and page 1 is
                            // requested for "ab".
                            if (!TextUtils.equals(keyword, searchField)) {
                                getData(1, true);
                                return;
                            }

                            if (!bean.isSuccess()) {
                                setError(pageNum, bean.getErrInfo(), REPLY_GETDATE);
                            } else {
                                if (bean.getData() instanceof JSONArray) {
                                    // Gson needs a TypeToken to keep the generic element type of
                                    // the list.
                                    Type listType = new TypeToken<ArrayList<BeanLoans>>() {
                                    }.getType();
                                    ArrayList<BeanLoans> list = new Gson().fromJson(bean.getData().toString(), listType);
                                    if (list != null && list.size() > 0) {
                                        // Example: with page 2 of 5 the footer is given page 3,
                                        // which onScrollLast passes back to getData; on page 5 of
                                        // 5 it shows the total count and -1, which ends paging.
                                        if (bean.getPage().getPageNumber() < bean.getPage().getPageCount()) {
                                            mListView.setFooterMsg("下一页", bean.getPage().getPageNumber() + 1);
                                        } else {
                                            mListView.setFooterMsg("共" + bean.getPage().getTotalCount() + "位", -1);
                                        }

                                        // Clearing again here makes page 1 replace rather than
                                        // extend whatever the list holds when the result arrives.
                                        if (pageNum == 1) {
                                            mAdapter.clear();
                                        }
                                        orderData.addAll(list);
                                        mAdapter.notifyDataSetChanged();
                                        // Restores the add button that setError may have hidden on
                                        // an earlier empty result.
                                        if (status == 0) {
                                            btnControl.setVisibility(View.VISIBLE);
                                        }

                                    } else {
                                        // An empty list is handled like non-array data: both show
                                        // the no-records message with the add-applicant caption.
                                        setError(pageNum, "还没有记录哟~", REPLY_EXTEND);
                                    }
                                } else {
                                    setError(pageNum, "还没有记录哟~", REPLY_EXTEND);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Only a page 1 failure replaces the list with a message and reply button. A failure on a
     * later page keeps the loaded rows and sets the footer to -1, which stops further paging.
     */
    private void setError(int page, String errInfo, String strReply) {
        if (page == 1) {
            mAdapter.clear();
            mListView.hidePrigress(null);

            errTvInfo.setText(errInfo);
            errTvInfo.setVisibility(View.VISIBLE);

            if(TextUtils.isEmpty(strReply)){
                errBtnReply.setText("");
                errBtnReply.setVisibility(View.GONE);
            }else {
                errBtnReply.setText(strReply);
                errBtnReply.setVisibility(View.VISIBLE);
            }

            // Hides the separate add button when the reply button already offers the same action.
            if(status == 0 && TextUtils.equals(strReply,REPLY_EXTEND)){
                btnControl.setVisibility(View.GONE);
            }
        } else {
            mListView.setFooterMsg("", -1);
        }
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.err_btn_reply:
                // Routing depends on the button caption: the login prompt passes null to
                // UserKeeper.keepUserInfo and opens the login screen, and REPLY_EXTEND opens the
                // add-applicant screen.
                if (TextUtils.equals(errBtnReply.getText().toString(), getString(R.string.nologin_tips))) {
                    UserKeeper.keepUserInfo(getActivity(), null);

                    i = new Intent(getActivity(), Activity_Login.class);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.push_up_in, android.R.anim.fade_out);
                } else if(TextUtils.equals(errBtnReply.getText().toString(), REPLY_EXTEND)){
                    i = new Intent(getActivity(), Activity_Loans_Adduser.class);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }else{
                    // Any other caption, such as REPLY_GETDATE, retries page 1 with a forced load.
                    getData(1, true);
                }
                break;
            case R.id.btn_control:
                if (status == 0) {
                    i = new Intent(getActivity(), Activity_Loans_Adduser.class);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass is called only for RESULT_OK results that carry data.
        if (resultCode == Activity.RESULT_OK && data != null) {

            if (requestCode == REQ_DETAIL) {
                getData(1, true);
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fades out the row at position and slides the child views at index position + 1 and onward up
     * by one row height plus the divider. Each slide starts 100 ms after the previous one, so the
     * third one waits 200 ms. The data row is removed only when the whole set ends, so the views
     * stay in place during the animation.
     */
    private void removePosition(final int position) {
        // Child views are indexed from the first visible position. That offset turns the adapter
        // position into a child index.
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int delay = 0;
        ArrayList<Animator> animators = new ArrayList<Animator>();

        final View itemToDelete = mListView.getChildAt(position
                - firstVisiblePosition);
        int viewHeight = itemToDelete.getHeight();
        int dividerHeight = mListView.getDividerHeight();

        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(itemToDelete,
                "alpha", 1f, 0f);
        animators.add(hideAnimator);

        int firstViewToMove = position + 1;
        for (int i = firstViewToMove; i < mListView.getChildCount(); i++) {
            View viewToMove = mListView.getChildAt(i);
            ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(viewToMove,
                    "translationY", 0, -dividerHeight - viewHeight);
            moveAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            moveAnimator.setStartDelay(delay);
            delay += 100;
            animators.add(moveAnimator);
        }

        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @SuppressLint("NewApi")
            @Override
            public void onAnimationEnd(Animator animation) {
                mAdapter.remove(position);

                // The list reuses these child views for other rows, so their alpha and translation
                // are reset after the item is removed.
                for (int i = 0; i < mListView.getChildCount(); i++) {
                    View v = mListView.getChildAt(i);
                    v.setAlpha(1f);
                    v.setTranslationY(0);
                }

                // Removing the last row shows the empty state; otherwise, if all pages were
                // already loaded (footer -1), the footer total is recounted from the adapter.
                if (mAdapter.getCount() == 0) {
                    setError(1, "暂时没有咨询哟~", REPLY_EXTEND);
                } else {
                    if (mListView.getFooterPageNum() == -1) {
                        mListView.setFooterMsg("共" + mAdapter.getCount() + "位", -1);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        set.playTogether(animators);

        set.start();
    }

    /**
     * Reads and changes the fragment's orderData directly instead of keeping its own copy; getItem
     * and getItemId return fixed placeholder values.
     */
    private class Adapter extends BaseAdapter {

        /**
         * Reassigned on every getView call, so it only holds meaning during a single call.
         */
        private ViewHolder holder = null;

        public void clear() {
            orderData = new ArrayList<BeanLoans>();
            notifyDataSetChanged();
        }

        /**
         * Out-of-range positions change nothing, but the list is still told to redraw.
         */
        public void remove(int position) {
            if (position < orderData.size()) {
                orderData.remove(position);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return orderData == null ? 0 : orderData.size();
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
            // A new row inflates its layout once and caches its views in a holder stored as the
            // tag; a recycled row reuses that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_loans_user, parent, false);

                holder.user_layout = convertView.findViewById(R.id.loans_user_layout);
                holder.name = (TextView) convertView.findViewById(R.id.loans_user_name);
                holder.time = (TextView) convertView.findViewById(R.id.loans_user_time);
                holder.telno = (TextView) convertView.findViewById(R.id.loans_user_telno);
                holder.status = (TextView) convertView.findViewById(R.id.loans_user_status);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BeanLoans bean = orderData.get(position);

            holder.name.setText(Common.doNullStr(bean.getName()));
            holder.time.setText(UtilTime.convert_before(bean.getCreatetime()));
            holder.telno.setText(Common.doNullStr(bean.getTel()));

            // Status codes 1 to 4 each get their own label and color; any other value, including
            // 0, keeps blue and the submitted label.
            int color = R.color.default_color_blue;
            if (bean.getStatusInt() == 1) {
                color = R.color.default_color_teal;
                holder.status.setText("沟通中");
            } else if (bean.getStatusInt() == 2) {
                color = R.color.default_color_grey;
                holder.status.setText("无意向");
            } else if (bean.getStatusInt() == 3) {
                color = R.color.default_color_green;
                holder.status.setText("已成交");
            } else if (bean.getStatusInt() == 4) {
                color = R.color.default_color_orange;
                holder.status.setText("已结算");
            } else {
                holder.status.setText("已提交");
            }
            // Gives the status label a rounded background in the chosen color, with radius 10.
            Common.setBackgroundDrawable(holder.status, MyShapeDrawable.getRoundRectShape(getActivity(), getResources().getColor(color), 10));

            return convertView;
        }

        private final class ViewHolder {
            private View user_layout;
            private TextView name;
            private TextView time;
            private TextView telno;
            private TextView status;
        }
    }
}
