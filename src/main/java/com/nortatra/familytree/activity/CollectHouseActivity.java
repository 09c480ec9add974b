/*
 * Shows a paged, pull-to-refresh list of collection items in one of two sort orders, "0" and "1",
 * kept in ord and switched by the tv_hit and tv_like tabs. currentPage and totalPage drive paging,
 * and the downRefresh and upRefresh flags tell the shared callback which indicator to close and
 * whether a failed page must be rolled back. Page 1 of each successful response is cached under
 * "collect_house" and shown when there is no network. Every onResume reloads from page 1, and
 * tapping a row opens the detail screen with a showtype chosen by comparing the row's uid with the
 * stored uid.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.adapter.CollectHouseAdapter;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.TotalCollectReq;
import com.nortatra.familytree.vo.response.CollectBean;

import commonutils.NetWorkUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.util.ArrayList;

import okhttp3.Headers;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

public class CollectHouseActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
    private PullToRefreshLayout refresh_layout;
    private PullableListView lv_list;
    private RelativeLayout rl_nodata;
    private CollectHouseAdapter adapter;
    private MyTextView tv_right, tv_hit, tv_like;
    private ArrayList<CollectBean> arrayList;
    /**
     * One-based page sent as the "p" field; load-more raises it before the request and it is
     * lowered again if that page cannot load.
     */
    private int currentPage = 1;
    /**
     * Taken from the server's "tatalPages" field; it limits load-more.
     */
    private int totalPage;
    /**
     * At most one is true for a pull gesture; both are false for dialog-driven loads.
     */
    private boolean downRefresh, upRefresh;
    private String ord = "0";

    /**
     * The callback does not look at requestFlag because this screen sends only one kind of
     * request.
     */
    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject jSONObject, int requestFlag) {
            super.onSuccess(headers, jSONObject, requestFlag);
            dismissProgressDialog();
            String code = jSONObject.getString("code");
            String msg = jSONObject.getString("msg");
            if ("2000".equals(code)) {
                Integer total = jSONObject.getInteger("tatalPages");
                totalPage = total;
                JSONArray array = null;
                // A missing "data" leaves array null, and parseData then only updates the empty
                // state.
                try {
                    array = jSONObject.getJSONArray("data");
                } catch (Exception e) {
                }
                parseData(array);
            } else {
                ToastUtil.showToast(CollectHouseActivity.this, msg);
            }
            // The indicators close with 0 even when the code is not "2000".
            if (downRefresh) downFinsh(0);
            if (upRefresh) upFinsh(0);
        }

        @Override
        public void onFailure(int statusCode, String error_msg, int requestFlag) {
            super.onFailure(statusCode, error_msg, requestFlag);
            if (downRefresh) downFinsh(1);
            if (upRefresh) {
                // Rolling back means the next load-more asks for the same page: if page 3 fails,
                // currentPage goes back to 2 and the next pull requests 3 again.
                currentPage = currentPage - 1;
                upFinsh(1);
            }
        }
    };

    @Override
    public void initComponents() {
        arrayList = new ArrayList<>();
        // The adapter works on arrayList itself, so parseData changes it in place and then calls
        // notifyDataSetChanged.
        adapter = new CollectHouseAdapter(this, arrayList, R.layout.item_collect);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_collect);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        lv_list = (PullableListView) findViewById(R.id.lv_list);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        tv_right = (MyTextView) findViewById(R.id.tv_right);
        tv_hit = (MyTextView) findViewById(R.id.tv_hit);
        tv_like = (MyTextView) findViewById(R.id.tv_like);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        tv_right.setOnClickListener(this);
        tv_like.setOnClickListener(this);
        rl_nodata.setOnClickListener(this);
        tv_hit.setOnClickListener(this);

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CollectHouseActivity.this, CollectDeatailActivity.class);
                // The owner's own items open in "mine_collect" mode with editing; all others open
                // in "house_collect" mode.
                if (arrayList.get(position).uid.equals(SPUtil.getString(CollectHouseActivity.this, "uid"))) {
                    intent.putExtra("showtype", "mine_collect");
                } else {
                    intent.putExtra("showtype", "house_collect");
                }
                intent.putExtra("eid", arrayList.get(position).eid);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("收藏大厅");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("我的收藏");
        tv_hit.setSelected(true);
        lv_list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen, for example after editing a detail, always restarts at page 1
        // with the progress dialog.
        currentPage = 1;
        downRefresh = false;
        upRefresh = false;
        loadData(ord);
    }

    private void loadData(String ord) {
        // Offline, a later page just undoes its page increment, while page 1 falls back to the
        // cached JSON if there is any; both pull indicators close with failure flag 1.
        if (NetWorkUtil.isNetworkConnected(this)) {
            getList(ord);
        } else {
            String jsString = FamilyApplication.jsonCache.getAsString("collect_house");
            if (currentPage > 1) {
                currentPage = currentPage - 1;
            } else if (!StringUtil.isEmpty(jsString)) {
                JSONArray array = JSON.parseArray(jsString);
                parseData(array);
            }
            if (downRefresh) downFinsh(1);
            if (upRefresh) upFinsh(1);
        }
    }

    private void getList(String ord) {
        // Pull gestures show their own indicator, so the dialog is only used for other loads.
        if (!downRefresh && !upRefresh) showProgressDialog(this);
        TotalCollectReq req = new TotalCollectReq();
        req.setP(currentPage + "");
        req.setOrd(ord);
        req.setCate("");
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setUrl(HttpAddress.TOTAL_COLLECT_LIST);
        httpRequest.setReqBean(req);
        httpRequest.start(callback);
    }

    private void parseData(JSONArray array) {
        if (currentPage == 1) {
            arrayList.clear();
            // Page 1 starts with an empty, disabled list, and only a non-null array turns it back
            // on.
            lv_list.setEnabled(false);  //不能点击
        }
        if (array != null) {
            for (int i = 0, size = array.size(); i < size; i++) {
                CollectBean collectBean = JSON.parseObject(array.get(i).toString(), CollectBean.class);
                arrayList.add(collectBean);
            }
            lv_list.setEnabled(true);
            //添加缓存数据
            if (currentPage == 1) FamilyApplication.jsonCache.put("collect_house", array.toString());
        }
        // An empty list shows the no-data view; otherwise the list is shown and refreshed.
        if (arrayList.size() == 0) {
            setNodata(false, refresh_layout, rl_nodata);
        } else {
            setNodata(true, refresh_layout, rl_nodata);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        downRefresh = true;
        upRefresh = false;
        currentPage = 1;
        loadData(ord);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        upRefresh = true;
        // Loads only while pages remain: with totalPage 3 and currentPage 3 it just shows a toast
        // and closes the load-more indicator.
        if (currentPage < totalPage) {
            currentPage = currentPage + 1;
            loadData(ord);
        } else {
            ToastUtil.showToast(this, R.string.load_finish);
            upFinsh(0);
        }
    }

    public void downFinsh(int flag) {
        refresh_layout.refreshFinish(flag);
    }

    public void upFinsh(int flag) {
        refresh_layout.loadmoreFinish(flag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                startActivity(new Intent(this, MyCollectActivity.class));
                break;
            case R.id.rl_nodata:
                // Tapping the empty view retries from page 1.
                showProgressDialog(this);
                currentPage = 1;
                downRefresh = false;
                upRefresh = false;
                loadData(ord);
                break;
            case R.id.tv_hit:
                // Switching the sort calls getList directly, so it skips the offline check and the
                // cache.
                showProgressDialog(this);
                upRefresh = false;
                currentPage = 1;
                ord = "0";
                getList(ord);
                tv_hit.setSelected(true);
                tv_like.setSelected(false);
                break;
            case R.id.tv_like:
                showProgressDialog(this);
                upRefresh = false;
                currentPage = 1;
                ord = "1";
                getList(ord);
                tv_hit.setSelected(false);
                tv_like.setSelected(true);
                break;
        }
    }
}
