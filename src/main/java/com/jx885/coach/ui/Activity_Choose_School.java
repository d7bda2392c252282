/*
 * Shows a picker of schools grouped under sticky letter headers, with a side letter bar that jumps
 * to a group, and returns the tapped school's pid and name to the caller as RESULT_OK. School rows
 * come from the network only when a load is forced or the cached fetch time is missing. A
 * successful fetch replaces the local school table, and the list shown is then read back from that
 * table. Every rebuild runs in the handler: after the table is read, sections() regroups the rows,
 * and a second request by the name from the intent prepends suggested schools.
 */
package com.jx885.coach.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.jx885.coach.bean.BeanSchool;
import com.jx885.coach.bean.BeanSchoolJL;
import com.jx885.coach.db.DBHelper_School;
import com.jx885.coach.util.ACache;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.ViewLetterList;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * 选择学校
 */
public class Activity_Choose_School extends BaseActivity {

    private StickyGridHeadersGridView mListView;
    private AdapterUser mAdapter;
    private ViewLetterList letterListView;
    private LayoutInflater mInflater;
    /**
     * Used by the handler to read the table; the network callback writes through its own
     * DBHelper_School instance.
     */
    private DBHelper_School dbSchool = new DBHelper_School(this);
    private Button btnReply;
    private ACache mACache;
    /**
     * Rows shown by the adapter, in display order; reloaded from the database on each load and
     * extended at the front by suggested schools.
     */
    private ArrayList<BeanSchool> schoolData = new ArrayList<BeanSchool>();
    /**
     * Distinct pinyin keys in order of first appearance; entry n is the text of header n in the
     * grid.
     */
    private ArrayList<String> sections = new ArrayList<String>();
    /**
     * Maps each key to the grid position of its first row, counting the header rows above it, so
     * the letter bar can scroll there.
     */
    private HashMap<String, Integer> sectionsIndexer = new HashMap<String, Integer>();
    /**
     * Maps each key to the number of rows under its header.
     */
    private HashMap<String, Integer> sectionsCount = new HashMap<String, Integer>();
    /**
     * Only a name of at least two characters leads to a suggestion request.
     */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_school);
        mACache = ACache.get(this);
        mInflater = LayoutInflater.from(this);
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            // Without extras, name stays null and no suggestions are ever requested.
            name = mBundle.getString("name");
        }
        super.onCreate(savedInstanceState);
        super.initActionbar();
    }

    @Override
    public void initView() {
        mListView = (StickyGridHeadersGridView) findViewById(R.id.list);
        letterListView = (ViewLetterList) findViewById(R.id.list_letter);
        btnReply = (Button) findViewById(R.id.btn_reply);
    }

    @Override
    public void initData() {
        btnReply.setOnClickListener(this);
        mAdapter = new AdapterUser();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent i = new Intent();
                // The school's pid is sent back as "id", read by position straight from
                // schoolData, so suggested rows at the front are returned the same way as table
                // rows.
                i.putExtra("id", schoolData.get(position).getPid());
                i.putExtra("name", schoolData.get(position).getName());
                setResult(RESULT_OK, i);
                Activity_Choose_School.this.overridePendingTransitionFinish();
            }
        });
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        letterListView.setDefTitle();
        letterListView.invalidate();
        // The first load is not forced, so while a fetch time is cached the local table is shown
        // without any request.
        getSchoolInfo(false);
    }

    @Override
    public void onClick(View v) {
        if (v == btnReply) {
            // Retry skips the cache check and always requests the list.
            getSchoolInfo(true);
        }

    }

    /**
     * What codes for the handler: table ready, load failed, and suggestions arrived with their
     * list in obj.
     */
    private final int MSG_GETSCHOOL_SUCC = 11;
    private final int MSG_GETSCHOOL_ERROR = 12;
    private final int MSG_COMMEND_SUCC = 13;

    /**
     * 获取学校信息
     *
     * @param isForce 是否强制联网
     */
    private void getSchoolInfo(boolean isForce) {
        // The retry button is hidden on every attempt and shown again only by the error message.
        btnReply.setVisibility(View.GONE);
        // Only whether this entry is empty matters; its value, the last fetch time in
        // milliseconds, is never compared.
        String lasttime = mACache.getAsString("api_time_getSchool");//更新时间
        if (isForce || TextUtils.isEmpty(lasttime)) {//强制联网或为空时
            showProgDialog();
            new Api_Common(this).GetSchoollist(isForce, "", new ApiRequest() {
                @SuppressWarnings("unchecked")
                @Override
                public void onResult(BeanRequest bean) {
                    if (!bean.isSuccess()) {
                        handler.sendEmptyMessage(MSG_GETSCHOOL_ERROR);
                    } else if (!(bean.getData() instanceof JSONArray)) {
                        handler.sendEmptyMessage(MSG_GETSCHOOL_ERROR);
                    } else {
                        Type listType = new TypeToken<ArrayList<BeanSchool>>() {
                        }.getType();
                        ArrayList<BeanSchool> list = new Gson().fromJson(bean.getData().toString(), listType);
                        // A parse that yields null or no rows counts as a failure and leaves the
                        // existing table untouched.
                        if (list == null || list.size() <= 0) {
                            handler.sendEmptyMessage(MSG_GETSCHOOL_ERROR);
                        } else {
                            DBHelper_School db = new DBHelper_School(Activity_Choose_School.this);
                            // The fetched list replaces the whole table, so rows the server no
                            // longer sends do not linger.
                            db.deleteAll();
                            db.insertList(list);
                            // The lifetime argument is 2 * 24 * 60 * 60 = 172800, the number of
                            // seconds in two days; while this entry reads as non-empty, loads that
                            // are not forced skip the network.
                            mACache.put("api_time_getSchool",//记录联网时间
                                            (System.currentTimeMillis()) + "",
                                    2 * 24 * 60 * 60);
                            handler.sendEmptyMessage(MSG_GETSCHOOL_SUCC);
                        }
                    }
                }
            });
        } else {
            handler.sendEmptyMessage(MSG_GETSCHOOL_SUCC);//直接更新视图
        }
    }

    /**
     * 根据名称获取学校信息
     */
    private void getSchoolInfoByName() {
        // Null, empty or one-character names make no request: "A" is skipped while "AB" is sent.
        if (TextUtils.isEmpty(name) || name.length() <= 1) return;
        new Api_Common(this).GetjlSchoollist(name, new ApiRequest() {
            @Override
            public void onResult(BeanRequest bean) {
                if (bean.isSuccess() && bean.getData() instanceof JSONArray) {
                    Type listType = new TypeToken<ArrayList<BeanSchoolJL>>() {
                    }.getType();
                    ArrayList<BeanSchoolJL> list = new Gson().fromJson(bean.getData().toString(), listType);
                    // Failures and empty results send nothing, so the list simply stays without
                    // suggestions.
                    if (list != null && list.size() > 0) {
                        handler.sendMessage(handler.obtainMessage(MSG_COMMEND_SUCC, list));
                    }
                }
            }
        });
    }

    /**
     * Uses the looper of the thread that builds the activity, so every change to schoolData and
     * the views below happens on that thread.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GETSCHOOL_SUCC:
                    schoolData = dbSchool.selectAll();
                    // An empty table after a reported success is treated as a failure, which still
                    // rebuilds the empty list and shows the retry button.
                    if (schoolData == null || schoolData.size() <= 0) {
                        handler.sendEmptyMessage(MSG_GETSCHOOL_ERROR);
                    } else {
                        sections();
                        hideProgDialog();
                        // Suggestions are requested only after the table rows are in place,
                        // because they are inserted in front of them.
                        getSchoolInfoByName();
                    }
                    break;
                case MSG_GETSCHOOL_ERROR:
                    btnReply.setVisibility(View.VISIBLE);
                    btnReply.setText("啥都没有？\n再试试！");
                    hideProgDialog();
                    // Reload from the database so recommended entries from an earlier attempt
                    // are dropped before they are requested again.
                    schoolData = dbSchool.selectAll();
                    if (schoolData == null) {
                        schoolData = new ArrayList<BeanSchool>();
                    }
                    sections();
                    getSchoolInfoByName();
                    break;
                // Each suggestion becomes a row built from its school id, its message and the
                // fixed label 您可能在, and all are placed ahead of the table rows; sections() then
                // recomputes the headers and jump positions.
                case MSG_COMMEND_SUCC:
                    ArrayList<BeanSchoolJL> list = (ArrayList<BeanSchoolJL>) msg.obj;
                    ArrayList<BeanSchool> data = new ArrayList<BeanSchool>();
                    for (BeanSchoolJL jl : list) {
                        data.add(new BeanSchool(jl.getSchoolid(), jl.getMessage(), "您可能在"));
                    }
                    schoolData.addAll(0, data);
                    sections();
                    break;
            }

        }

    };


    /**
     * 获取需要显示的数据和字母表项
     */
    private void sections() {
        // Rebuilds all three indexes from scratch in one pass; rows sharing a key must already be
        // adjacent in schoolData, since the grid lays out each header's count as one consecutive
        // run.
        sectionsCount.clear();
        sectionsIndexer.clear();
        sections.clear();
        int size = schoolData.size();
        for (int i = 0; i < size; i++) {
            String abc = schoolData.get(i).getPinyin();
            if (sectionsIndexer.containsKey(abc)) {
                sectionsCount.put(abc, sectionsCount.get(abc) + 1);
            } else {
                sectionsCount.put(abc, 1);
                // Header rows take up grid positions, so a key's first row sits at its row index
                // plus the number of headers before it: for keys A, A, B, key B at row 2 is stored
                // as 2 + 1 = 3.
                sectionsIndexer.put(abc, sections.size() + i);
                sections.add(abc);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    // 适配器
    class AdapterUser extends BaseAdapter implements StickyGridHeadersBaseAdapter {

        @Override
        public int getCount() {
            // A null list shows no rows.
            return (schoolData == null) ? 0 : schoolData.size();
        }

        @Override
        public Object getItem(int position) {
            return schoolData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are resolved by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through the ViewHolder; only the title is filled, and the check
            // image is looked up but not changed here.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_choose_school,
                        null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.check = (ImageView) convertView.findViewById(R.id.check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BeanSchool bean = schoolData.get(position);
            holder.title.setText(bean.getName());
            return convertView;
        }


        @Override
        public int getCountForHeader(int header) {
            // Row count for header n, taken from the key at index n; a key missing from the count
            // map gives 0.
            return sectionsCount.containsKey(sections.get(header)) ? sectionsCount.get(sections.get(header)) : 0;
        }

        @Override
        public int getNumHeaders() {
            return sections.size();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // A fresh header layout is inflated on every call and only its alpha TextView is
            // returned, so the passed convertView is not reused.
            convertView = mInflater.inflate(
                    R.layout.list_choose_school_alpha, null).findViewById(R.id.alpha);
            ((TextView) convertView).setText(sections
                    .get(position));
            return convertView;
        }

        private final class ViewHolder {
            private TextView title;
            private ImageView check;
        }

    }

    /**
     * 字母列表的监听
     */
    private class LetterListViewListener implements
            ViewLetterList.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(final String s) {
            // Letters with no matching key are ignored; otherwise the grid scrolls to that key's
            // header-adjusted first row.
            if (sectionsIndexer.containsKey(s)) {
                int position = sectionsIndexer.get(s);
                mListView.setSelection(position);// 设置需要选择项
            }
        }
    }

}
