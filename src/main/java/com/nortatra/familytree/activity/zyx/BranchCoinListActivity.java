/*
 * Shows a paged list of coin records for the branch id passed in the intent, loaded from the coin
 * log endpoint with the stored uid. Pull-to-refresh resets to page 1 and replaces the list, and
 * load-more advances the page and appends to it. The loadMore flag set by those two callbacks is
 * read again in onSucceed to choose between clearing and appending, and in refreshFinsh to end the
 * matching gesture. It must therefore match the request in flight.
 */
package com.nortatra.familytree.activity.zyx;

import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.BranchCoinListBean;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

/**
 * 家宝金列表页面
 */
public class BranchCoinListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, HttpListener {
    ListView lv_list;
    private String mUid;
    private String id;
    private PullToRefreshLayout refresh_layout;
    /**
     * Backs the adapter directly. onSucceed changes it in place and then calls
     * notifyDataSetChanged.
     */
    private List<BranchCoinListBean> arrayList;
    CommonAdapter adapter;
    /**
     * A 1-based page number sent as "p". onRefresh resets it to 1, and each onLoadMore adds 1
     * before requesting.
     */
    private int currentPage = 1;
    private boolean loadMore;

    @Override
    public void initComponents() {
        id = getIntent().getStringExtra("id");
        mUid = SPUtil.getString(BranchCoinListActivity.this, "uid");
        arrayList = new ArrayList<>();
        adapter = new CommonAdapter<BranchCoinListBean>(BranchCoinListActivity.this, arrayList, R.layout.item_coin_list) {
            @Override
            public void convert(ViewHolder helper, BranchCoinListBean item, int position) {
                MyTextView tv_coin = helper.getView(R.id.tv_coin);
                String size = item.amount;
                tv_coin.setTextColor(getResources().getColor(R.color.colorText));
                // Every amount is shown with a leading plus sign in one text color, so amount "50"
                // displays as "+50".
                size = "+" + size;
                tv_coin.setText(size);

                MyTextView tv_record = helper.getView(R.id.tv_record);
                tv_record.setText(item.name);

                MyTextView tv_time = helper.getView(R.id.tv_time);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // create_time is treated as seconds and multiplied by 1000 into milliseconds
                // before formatting in the default time zone. For example, 90 becomes 90000. The
                // 1000L keeps the product in long arithmetic.
                String smf = simpleDateFormat.format(item.create_time * 1000L);
                tv_time.setText(smf);
            }
        };
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_branch_coin_list);
        lv_list = (ListView) findViewById(R.id.lv_list);
        refresh_layout = findViewById(R.id.refresh_layout);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        titleLeftAndCenter("家宝金记录");
        // The first load passes true to show a progress dialog. Refresh and load-more pass false.
        getList(true);
        lv_list.setAdapter(adapter);
    }

    public void getList(boolean showDia) {
        Request r = new FastJsonRequest(HttpAddress.BRANCH_COIN_LOG_LIST);
        r.add("uid", mUid);
        r.add("id", id);
        r.add("p", currentPage + "");
        request(0, r, this, false, showDia);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = false;
        currentPage = 1;
        getList(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = true;
        currentPage++;
        getList(false);
    }

    @Override
    public void onSucceed(int what, Response response) {
        JSONObject s = (JSONObject) response.get();
        if (what == 0) {
            String code = s.getString("code");
            if ("2000".equals(code)) {
                String data = s.getString("data");
                List<BranchCoinListBean> dx = null;
                try {
                    // A parse failure leaves dx null. A refresh then still clears the list, while
                    // a load-more leaves it unchanged.
                    dx = JSON.parseArray(data, BranchCoinListBean.class);
                } catch (Exception e) {

                }
                // An empty page on load-more shows a no-more-data toast. An empty page on refresh
                // just empties the list.
                if (dx != null && dx.size() == 0 && loadMore) {
                    ToastUtil.showToast(BranchCoinListActivity.this, "没有更多数据了");
                }
                if (!loadMore) {
                    arrayList.clear();
                }
                if (dx != null) {
                    arrayList.addAll(dx);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else {
                ToastUtil.showToast(BranchCoinListActivity.this, s.getString("msg"));
            }
        }
        // Runs for every reply that reaches onSucceed, including non-"2000" codes, so the pull
        // gesture ends even when the server reports an error.
        refreshFinsh();
    }

    /**
     * Ends the load-more or the refresh animation depending on which gesture started the request.
     * Both are passed 0.
     */
    public void refreshFinsh() {
        if (loadMore) {
            refresh_layout.loadmoreFinish(0);
        } else {
            refresh_layout.refreshFinish(0);
        }
    }

    @Override
    public void onFailed(int what, Response response) {

    }
}
