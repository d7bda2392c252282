/*
 * Shows a paged list of posts from Api_Service.GetCirclelist, always requested with the fixed
 * argument "4" and ten per page, in a PageListView inside a pull-to-refresh layout. getData drives
 * all loading: a pull refresh, scrolling to the end, tapping the footer and returning from the
 * publish screen all call it with a page number, and the isGetData flag lets only one request run
 * at a time. The footer carries the next page number, or -1 once no further page remains. Row
 * events from AdapterDiscovery are routed to delete, praise, detail and photo-browse handling;
 * delete and praise also call the server.
 */
package com.jx885.coach.ui.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.animator.CommAnimator;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Service;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCircle;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.ICallBack;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.PageListView;
import com.jx885.coach.view.UtilDialog;
import com.welrotro.materialrefresh.MaterialRefreshLayout;
import com.welrotro.materialrefresh.MaterialRefreshListener;
import com.welrotro.widget.album.Activity_Photo_Browse;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

public class Activity_Discovery_Complain extends BaseActivity {
    public final static String TAG = Activity_Discovery_Complain.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_discovery_complain);
        mContext = this;
        super.onCreate(savedInstanceState);
        super.initActionbar();
    }

    /**
     * True while a list request is running; getData ignores new requests until the callback clears
     * it.
     */
    private boolean isGetData = false;
    private AdapterDiscovery mAdapter;
    private PageListView mListView;
    private MaterialRefreshLayout materialRefreshLayout;
    private Activity_Discovery_Complain mContext;

    @Override
    public void initView() {
        mListView = (PageListView) findViewById(R.id.mlistview);
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.mMaterialRefresh);
    }

    @Override
    public void initData() {

        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A pull refresh always reloads from page 1 and passes isPullRefresh so the
                // spinner can be closed even if the load is skipped.
                getData(1, true, true);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }
        });


        mAdapter = new AdapterDiscovery(this, true);
        mAdapter.setOnCallBack(new ICallBack() {
            @Override
            public void onCallBack(Object... params) {
                // event types: 1 delete, 2 praise, 3 open detail, 4 view images
                int type = (int) params[0], position = 0;
                if (type == AdapterDiscovery.CLICK_TYPE_DELTE) {
                    // For delete, praise and comment events params[1] is the row position; for
                    // photo events params[1] is the URL list and params[2] the tapped image index.
                    position = (int) params[1];
                    delCircle(position);
                } else if (type == AdapterDiscovery.CLICK_TYPE_COMMENT) {
                    Intent i = new Intent(Activity_Discovery_Complain.this, Activity_Discovery_Detail.class);
                    i.putExtra("data", mAdapter.getItem((int) params[1]));
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                } else if (type == AdapterDiscovery.CLICK_TYPE_PRAISE) {
                    position = (int) params[1];
                    praiseCircle(position);
                } else if (type == AdapterDiscovery.CLICK_TYPE_VIEWPHOTO) {
                    Intent intent = new Intent(mContext, Activity_Photo_Browse.class);
                    intent.putExtra("imagePosition", (int) params[2]);
                    intent.putExtra("imageUrls", (ArrayList<String>) params[1]);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                }
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setFooterMsg("", -1);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        mListView.setOnPageListViewListener(new PageListView.OnPageListViewListener() {
            @Override
            public void onScrollLast() {
                // Loads whatever page number the footer currently holds; getData does nothing for
                // -1 or while a load is running.
                getData(mListView.getFooterPageNum(), true);
            }

            @Override
            public void onPageRefresh(View v, int pageNum) {
                // a footer page number of -1 marks the message footer, which opens the publish screen
                if (pageNum == -1) {
                    Intent i = new Intent(mContext, Activity_Discovery_Publish.class);
                    startActivityForResult(i, REQ_PUBLISH);
                    overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                } else {
                    getData(pageNum, true);
                }
            }
        });
        // First load; page 1 also clears the adapter before the request.
        getData(1, true);
    }

    @Override
    public void onClick(View v) {

    }

    private void praiseCircle(int position) {
        // The row's praise view gets the animation, and the count goes up locally at once; the
        // server call passes a null callback, so its result is not used to correct the count.
        View view = Common.getViewByPosition(position, mListView);
        View v = view.findViewById(R.id.btn_praise_anim);
        mAdapter.startPariseAnim(v);
        mAdapter.getItem(position).addPraise();
        mAdapter.notifyDataSetChanged();
        new Api_Service(mContext).DzCircle(mAdapter.getItem(position).getID(), null);
    }

    private void delCircle(final int position) {
        UtilDialog.MsgBox(this, "删除提示", "您确定要删除这条记录吗？", "删除", "取消", new UtilDialog.ResultOk() {
            @Override
            public void result() {
                // The ID is read when the delete is confirmed, from the position passed at tap
                // time.
                final String id = mAdapter.getItem(position).getID();
                new Api_Service(mContext).DelCircle(id, new ApiRequest() {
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

    private void delPositionAnimator(final int position) {
        CommAnimator.listviewDeletePosition(mListView, position, new ICallBack() {
            @Override
            public void onCallBack(Object... params) {
                // Runs after the delete animation finishes. The row is removed only then, and
                // every visible child is reset to full alpha and zero offset so recycled rows are
                // not drawn faded or shifted.
                mAdapter.remove(position);
                for (int i = 0; i < mListView.getChildCount(); i++) {
                    View v = mListView.getChildAt(i);
                    v.setAlpha(1.0f);
                    v.setTranslationY(0f);
                }
                // When the list is empty or already at its last page, the footer shows the end
                // message with -1, so tapping it opens the publish screen.
                if (mAdapter.getCount() == 0 || mListView.getFooterPageNum() == -1) {
                    mListView.setFooterMsg("看看全国教练都在吐槽啥~", -1);
                }
            }
        });
    }

    private void getData(int pageNum, boolean isForce) {
        getData(pageNum, isForce, false);
    }

    private void getData(int pageNum, boolean isForce, boolean isPullRefresh) {
        // A pull refresh during a running load is dropped by the check below, so its spinner is
        // closed here or it would stay open.
        if (isPullRefresh && isGetData) {
            materialRefreshLayout.finishRefresh();
        }
        // Page numbers of 0 or less, such as the footer's -1, never start a load.
        if (pageNum > 0 && !isGetData) {
            if (pageNum == 1)
                mAdapter.clear();
            isGetData = true;
            mListView.showProgress("加载中...", pageNum, isPullRefresh);
            new Api_Service(this).GetCirclelist(isForce, "4", "", "",
                    pageNum, 10, new ApiRequest() {
                        @Override
                        public void onResult(BeanRequest bean) {
                            // The flag is cleared before the result is checked, so a failed load
                            // can be retried.
                            isGetData = false;
                            // Page 1 is the only case a pull refresh can start, so only then is
                            // the refresh spinner closed.
                            if (pageNum == 1) {
                                materialRefreshLayout.finishRefresh();
                            }
                            if (bean.isSuccess() == false) {
                                mListView.hidePrigress(bean.getErrInfo());
                            } else {
                                // Data that is not a JSON array counts as no results: page 1 shows
                                // an empty list, a later page just ends the footer.
                                if ((bean.getData() instanceof JSONArray) == false) {
                                    if (pageNum == 1) {
                                        mAdapter.clear();
                                        mListView.hidePrigress(null);
                                    } else mListView.setFooterMsg("", -1);
                                } else {
                                    Type listType = new TypeToken<ArrayList<BeanCircle>>() {
                                    }.getType();
                                    ArrayList<BeanCircle> list = new Gson().fromJson(bean.getData().toString(), listType);
                                    if (list != null && list.size() > 0) {
                                        // Paging comes from the response: at page 2 of 5 the
                                        // footer offers page 3; at page 5 of 5 it switches to -1
                                        // with the end message.
                                        if (bean.getPage().getPageNumber() < bean.getPage().getPageCount())
                                            mListView.setFooterMsg("下一页", bean.getPage().getPageNumber() + 1);
                                        else
                                            mListView.setFooterMsg("看完了，我也要吐槽~", -1);
                                        // Cleared again just before adding, which drops rows added
                                        // while the request was running, so page 1 is not shown
                                        // twice.
                                        if (pageNum == 1) mAdapter.clear();
                                        mAdapter.addData(list);
                                    } else if (pageNum == 1) {
                                        mAdapter.clear();
                                        mListView.hidePrigress(null);
                                    } else
                                        mListView.setFooterMsg("", -1);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Request code for the publish screen, checked in onActivityResult.
     */
    private final int REQ_PUBLISH = 11;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQ_PUBLISH) {
                // The list is reloaded unless the publish screen sends "refresh" as false; a
                // missing extra counts as true.
                boolean isRefresh = data.getBooleanExtra("refresh", true);
                if (isRefresh) {
                    getData(1, true);
                }
            }
            // The base class sees the result only when it is RESULT_OK with data, for any request
            // code.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
