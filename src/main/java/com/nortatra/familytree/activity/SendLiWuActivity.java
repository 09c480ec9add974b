/*
 * Shows a paged, pull-to-refresh list of gift records: sent gifts when type is 0, received ones
 * otherwise, for the uid and ancestor id passed in the intent. getList picks the endpoint by type
 * and posts the page number, uid and ancestor_id as request 0. onRefresh resets to page 1 and
 * onLoadMore moves to the next page. Both set the shared loadMore flag, and when the response
 * arrives that flag decides whether the parsed records replace or extend the adapter's list. It
 * also decides which pull indicator refreshFinsh closes. onFailed steps the page back after a
 * failed load-more.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.LiWuListBean;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

/**
 * 功能描述： 礼物明细列表
 */

public class SendLiWuActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, HttpListener<JSONObject> {
    private int type; //0——送出的礼物，1——收到的礼物
    private PullToRefreshLayout refresh_layout;
    private PullableListView lv_list;
    private CommonAdapter<LiWuListBean> adapter;
    private TextView tv_right;
    /**
     * Set by onRefresh and onLoadMore before each request and read when its response arrives.
     */
    private boolean loadMore;
    /**
     * Page numbers start at 1; every refresh returns here.
     */
    private int currentPage = 1;
    private String uid;
    private String id;
    /**
     * Backing list the adapter was built with; it is changed in place and then announced with
     * notifyDataSetChanged, never replaced.
     */
    private ArrayList<LiWuListBean> arrayList;


    @Override
    public void initComponents() {
        Intent intent = getIntent();
        // A missing extra gives 0, so the screen falls back to sent gifts.
        type = intent.getIntExtra("type", 0);
        uid = intent.getStringExtra("uid");
        id = intent.getStringExtra("id");
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_li_wu_list);
        lv_list = (PullableListView) findViewById(R.id.lv_list);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        tv_right = (TextView) findViewById(R.id.tv_right);
        refresh_layout.setOnRefreshListener(this);
        arrayList = new ArrayList<>();
        adapter = new CommonAdapter<LiWuListBean>(this, arrayList, R.layout.item_liwu_list) {
            @Override
            public void convert(ViewHolder viewHolder, LiWuListBean liWuListBean, int i) {
                ImageView iv_img = viewHolder.getView(R.id.iv_img);
                MyTextView tv_name = viewHolder.getView(R.id.tv_name);
                MyTextView tv_address = viewHolder.getView(R.id.tv_address);
                TextView tv_delete = viewHolder.getView(R.id.tv_delete);
                Glide.with(SendLiWuActivity.this)
                        .load(liWuListBean.gift_image)
                        .placeholder(R.drawable.photo_loading)
                        .error(R.drawable.photo_error)
                        .dontAnimate()
                        .into(iv_img);
                tv_name.setMyText(liWuListBean.gift_name);
                // The count is shown with an "x" prefix, e.g. number 3 becomes "x3".
                tv_delete.setText("x" + liWuListBean.number);
                // The amount row is hidden when the text is empty or parses to zero, e.g. "0.00"
                // hides it while "12.5" is shown as is.
                if (StringUtil.isEmpty(liWuListBean.money) || Double.parseDouble(liWuListBean.money) == 0){
                    tv_address.setVisibility(View.GONE);
                }else {
                    tv_address.setVisibility(View.VISIBLE);
                    tv_address.setText(liWuListBean.money);
                }
            }
        };
        lv_list.setAdapter(adapter);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        if (type == 0) {
            titleLeftAndCenter("赠送礼物明细");
        } else {
            titleLeftAndCenter("接收礼物明细");
        }
        tv_right.setVisibility(View.GONE);
        // Only the first load passes true to show the progress dialog; later pulls pass false and
        // rely on the pull indicator alone.
        getList(true);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = false;
        currentPage = 1;
        getList(false);
    }

    private void getList(boolean isProgress) {
        FastJsonRequest request;
        if (type == 0) {
            request = new FastJsonRequest(HttpAddress.LIVE_SEND_GIFT_LOG);
        } else {
            request = new FastJsonRequest(HttpAddress.LIVE_GET_GIFT_LOG);
        }
        request.add("p", currentPage);
        request.add("uid", uid);
        request.add("ancestor_id", id);
        // Request id 0 is the id this screen sends, so its responses are handled in the what == 0
        // branch of onSucceed.
        request(0, request, this, false, isProgress);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = true;
        // The page goes up before the response arrives; onFailed lowers it again if the
        // load-more fails.
        currentPage++;
        getList(false);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();
        if ("2000".equals(jsonObject.getString("code"))) {
            if (what == 0) {
                List<LiWuListBean> list = null;
                String jsonStr = null;
                try {
                    // If data or list is missing the exception is caught and jsonStr stays null,
                    // so the current list is left untouched while the indicator still stops.
                    jsonStr = jsonObject.getJSONObject("data").getString("list");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!StringUtil.isEmpty(jsonStr)) {
                    list = JSON.parseArray(jsonStr, LiWuListBean.class);
                    if (list != null) {
                        // A refresh replaces the rows and a load-more appends them; for example,
                        // page 2 with 10 records grows a 10-row list to 20. An empty page on
                        // load-more leaves the rows and the raised page number as they are.
                        if (!loadMore) {
                            arrayList.clear();
                        }
                        arrayList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                // Any other request id triggers a fresh reload from page 1, and the server message
                // is shown.
                loadMore = false;
                currentPage = 1;
                getList(false);
                ToastUtil.showToast(this, jsonObject.getString("msg"));
            }
        } else {
            ToastUtil.showToast(this, jsonObject.getString("msg"));
        }
        // Runs on success and on a non-2000 code; onFailed stops the pull indicator when a
        // request fails.
        refreshFinsh();
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        // The page > 1 guard keeps it from dropping below 1; e.g. a failed load of page 3 returns
        // it to 2, so the next load-more asks for page 3 again.
        if (loadMore && currentPage > 1) {
            currentPage--;
        }
        refreshFinsh();
    }

    /**
     * loadMore picks which of the two indicators is closed, so it must still hold the value set
     * for the request that just finished.
     */
    public void refreshFinsh() {
        if (loadMore) {
            refresh_layout.loadmoreFinish(0);
        } else {
            refresh_layout.refreshFinish(0);
        }
    }

}
