/*
 * Shows a paged, pull-to-refresh list of prayer entries for one temple, chosen by the temple_id
 * intent extra, and links to DaoGaoActivity to add a new entry. getList requests page currentPage.
 * onRefresh and onResume reset it to page 1 and onLoadMore advances it. The shared loadMore flag
 * tells onSucceed whether to replace or append rows, and tells refreshFinsh which indicator to
 * stop. onResume reloads only when the DAO_GAO_FLAG preference is "1", and then sets it back to
 * "0".
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.xinyuan.DaoGaoActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.TempleBean;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.DateUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

public class DaoGaoListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, HttpListener<JSONObject> {
    private PullToRefreshLayout refresh_layout;
    private PullableListView lv_list;
    /**
     * True while the pending request is a next-page load. It decides both whether rows are
     * appended and which indicator refreshFinsh stops.
     */
    private boolean loadMore;
    private int currentPage = 1;
    private CommonAdapter<TempleBean> adapter;
    private ArrayList<TempleBean> arrayList;
    private String temple_id;
    private TextView tv_right;

    @Override
    public void initComponents() {
        Intent intent = getIntent();
        temple_id = intent.getStringExtra("temple_id");
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_dao_gao);
        lv_list = (PullableListView) findViewById(R.id.lv_list);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        tv_right = (TextView) findViewById(R.id.tv_right);
        refresh_layout.setOnRefreshListener(this);
        arrayList = new ArrayList<>();
        adapter = new CommonAdapter<TempleBean>(this, arrayList, R.layout.item_temple_list) {
            @Override
            public void convert(ViewHolder helper, TempleBean item, int position) {
                TextView tv_msg = helper.getView(R.id.tv_msg);
                TextView tv_time = helper.getView(R.id.tv_time);
                tv_msg.setText(item.message);
                // Appending "000" multiplies the stored time by 1000 (e.g. 12 becomes 12000)
                // before DateUtil formats it as yyyy-MM-dd.
                tv_time.setText(DateUtil.starmpToData(item.create_time + "000","yyyy-MM-dd"));
            }
        };
        lv_list.setAdapter(adapter);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        titleLeftAndCenter("祷告列表");
        tv_right.setText("祷告");
        tv_right.setVisibility(View.VISIBLE);
        // The right-hand button opens DaoGaoActivity for the same temple. The list is refreshed
        // later by onResume through DAO_GAO_FLAG.
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DaoGaoListActivity.this, DaoGaoActivity.class);
                intent.putExtra("temple_id", temple_id);
                startActivity(intent);
            }
        });
        getList(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no stored flag, the default "0" skips this reload and leaves the first load to
        // initData.
        if ("1".equals(SPUtil.getString(this, "DAO_GAO_FLAG", "0"))) {
            loadMore = false;
            currentPage = 1;
            getList(false);
            SPUtil.putString(this, "DAO_GAO_FLAG", "0");
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = false;
        currentPage = 1;
        getList(false);
    }

    private void getList(boolean cancel) {
        FastJsonRequest request = new FastJsonRequest(HttpAddress.TEMPLE_PRAYER_LIST);
        request.add("p", currentPage);
        request.add("temple_id", temple_id);
        request(0, request, this, false, cancel);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = true;
        // Example: after page 1 is shown, the first load-more requests p=2, and onSucceed appends
        // its rows after the page 1 rows.
        currentPage += 1;
        getList(false);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();
        if ("2000".equals(jsonObject.getString("code"))) {
            // A missing or empty data field, or a parse that yields null, leaves the current rows
            // as they are.
            String data = null;
            try {
                data = jsonObject.getString("data");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!StringUtil.isEmpty(data)) {
                List<TempleBean> list = JSON.parseArray(data, TempleBean.class);
                if (list != null) {
                    // On a refresh the old rows are cleared only once the new page has arrived, so
                    // a failed refresh keeps the list on screen.
                    if (!loadMore) {
                        arrayList.clear();
                    }
                    arrayList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            ToastUtil.showToast(this, jsonObject.getString("msg"));
        }
        // This runs for success and for error codes alike. onFailed calls it too, so a network
        // failure also stops the pull indicator.
        refreshFinsh();
    }

    public void refreshFinsh() {
        if (loadMore) {
            refresh_layout.loadmoreFinish(0);
        } else {
            refresh_layout.refreshFinish(0);
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        refreshFinsh();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
