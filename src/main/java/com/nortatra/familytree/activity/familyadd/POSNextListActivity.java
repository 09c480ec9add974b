/*
 * Shows a paged, pull-to-refresh list of POS bindings fetched for the uid passed in the launching
 * intent. getList sends that uid and currentPage. Pulling down resets to page 1 and replaces the
 * rows, and pulling up moves to the next page and appends them. loadMore tells onSucceed which of
 * these to do and tells refreshFinsh which spinner to stop. The adapter is bound to arrayList, so
 * changes show after notifyDataSetChanged, and tapping a row opens PosRecordActivity with that
 * row's pos_number.
 */
package com.nortatra.familytree.activity.familyadd;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.PosBean;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.DateUtil;
import commonutils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

public class POSNextListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, HttpListener {

    private PullToRefreshLayout refresh_layout;
    private PullableListView lv_list;

    private POSNextListAdapter adapter;
    /**
     * Shared by the adapter and the click handler, so a clicked position indexes straight into it.
     */
    private ArrayList<PosBean> arrayList;
    /**
     * Set by the last pull gesture; it decides whether onSucceed clears the rows and which spinner
     * refreshFinsh stops.
     */
    private boolean loadMore;
    private int currentPage = 1;
    private String POS_NUMBER = "";
    private String POS_UID = "";


    @Override
    public void initComponents() {
        // POS_UID from the caller's intent becomes the uid of every list request.
        POS_NUMBER = getIntent().getStringExtra("POS_NUMBER");
        POS_UID = getIntent().getStringExtra("POS_UID");
        arrayList = new ArrayList<PosBean>();
        adapter = new POSNextListAdapter(this, arrayList, R.layout.item_pos);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_posnext_list);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        lv_list = (PullableListView) findViewById(R.id.lv_list);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("POS_NUMBER", arrayList.get(position).pos_number);
                intent.setClass(POSNextListActivity.this, PosRecordActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("下级推广绑定列表");
        lv_list.setAdapter(adapter);
        // The first load fetches page 1 with a progress dialog, while later pull gestures load
        // without one.
        getList(true);
    }

    private void getList(boolean showDialog) {
        Request tuiguangRequest = new FastJsonRequest(HttpAddress.TUIGUANG_POS_LIST);
        tuiguangRequest.add("uid", POS_UID);
        tuiguangRequest.add("p", currentPage);
        request(0, tuiguangRequest, this, false, showDialog);
    }

    @Override
    public void onSucceed(int what, Response response) {
        JSONObject object = (JSONObject) response.get();
        String str1 = object.getString("code");
        if ("2000".equals(str1)) {
            if (what == 0) {
                // The data field must be a non-empty JSON array. A missing field, an object or an
                // empty array leaves the rows as they were, even on a refresh, though the spinner
                // is still stopped below.
                if (object.get("data") != null && object.get("data") instanceof JSONArray) {
                    JSONArray dataJSONArray = object.getJSONArray("data");
                    if (dataJSONArray != null && dataJSONArray.size() != 0) {
                        List<PosBean> tempposList = JSON.parseArray(dataJSONArray.toString(),
                                PosBean.class);
                        // A refresh reply drops the old rows first, so page 1 replaces the list; a
                        // load-more reply keeps them and appends.
                        if (!loadMore) {
                            arrayList.clear();
                        }
                        if (tempposList != null) {
                            arrayList.addAll(tempposList);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        // Reached for every code. onFailed also stops the pull spinner.
        refreshFinsh();
    }

    @Override
    public void onFailed(int what, Response response) {
        refreshFinsh();
    }


    class POSNextListAdapter extends CommonAdapter<PosBean> {
        public POSNextListAdapter(Context context, List<PosBean> mDatas,
                                  int layoutId) {
            super(context, mDatas, layoutId);
        }

        @Override
        public void convert(AdapterViewHolder helper, PosBean item, int position) {
            TextView tv_pos_title = (TextView) helper.getView(R.id.tv_pos_title);
            TextView tv_pos_content = (TextView) helper.getView(R.id.tv_pos_content);//创建时间

            tv_pos_title.setText(item.pos_number);

            if (!StringUtil.isEmpty(item.create_time)) {
                // Appending "000" turns a seconds string into milliseconds for the formatter, for
                // example "1700000000" becomes "1700000000000".
                tv_pos_content.setText(DateUtil.starmpToData(item.create_time + "000", "yyyy-MM-dd HH:mm"));
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The mode is set before getList, so onSucceed and refreshFinsh, which run when the reply
        // arrives, see this gesture's mode.
        this.loadMore = false;
        currentPage = 1;
        getList(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        this.loadMore = true;
        // The page grows by one per pull-up (1, then 2, then 3) and stays advanced even when that
        // page comes back empty.
        currentPage ++ ;
        getList(false);
    }

    public void refreshFinsh() {
        // Passes 0 as the result to whichever spinner this gesture started; downFinsh and upFinsh
        // let a caller pass its own value.
        if (loadMore) {
            refresh_layout.loadmoreFinish(0);
        } else {
            refresh_layout.refreshFinish(0);
        }
    }

    public void downFinsh(int xx) {
        refresh_layout.refreshFinish(xx);
    }

    public void upFinsh(int xx) {
        refresh_layout.loadmoreFinish(xx);
    }
}
