/*
 * Shows the user's frozen balance and a list of frozen amounts with their expiry times, loaded
 * from one address using the stored uid. A load starts from initData, from pull-to-refresh, from
 * load-more, and from onResume when the stored "chongzhi" value is "1". The downRefresh and
 * upRefresh flags record which gesture started the request. The callback uses them to close the
 * matching refresh indicator, and getList uses them to skip the progress dialog. Each successful
 * response replaces the whole list.
 */
package com.nortatra.familytree.activity.zyx;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.ChargeActivity;
import com.nortatra.familytree.activity.FamilyCoinHelpActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.CoinReqBean;
import com.nortatra.familytree.vo.response.FreezeBalanceBean;

import commonutils.SPUtil;

import customviews.ToastUtil;
import customviews.WrapListView;
import customviews.cstview.MyTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import refreshframe.PullToRefreshLayout;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

public class FreezeBalanceActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener {
    private MyTextView tv_money; // 钱
    private MyTextView tv_right;// 充值
    private WrapListView lv_coin;
    private CommonAdapter adapter;
    private List<FreezeBalanceBean> arrayList;
    private String mUid;
    private ImageView iv_desc; // 规则说明
    private PullToRefreshLayout refresh_layout;
    /**
     * Reset to 1 on refresh and in onResume, raised on load-more, and lowered again when a
     * load-more request fails.
     */
    private int currentPage = 1;
    private int totalPage;
    /**
     * Set true by the matching gesture and cleared only at the end of a successful response.
     */
    private boolean downRefresh;
    private boolean upRefresh;
    private int rate;
    private TextView tv_tixian;

    @Override
    public void initComponents() {
        mUid = SPUtil.getString(this, "uid");

        arrayList = new ArrayList<>();
        adapter = new CommonAdapter<FreezeBalanceBean>(this, arrayList, R.layout.item_freeze_list) {
            @Override
            public void convert(ViewHolder viewHolder, FreezeBalanceBean entity, int position) {
                MyTextView tv_1 = viewHolder.getView(R.id.tv_1);
                MyTextView tv_2 = viewHolder.getView(R.id.tv_2);
                tv_1.setText("冻结金额数量: " + entity.amount);
                // stop_time is in seconds. The 1000L factor makes the product a long in
                // milliseconds, so 1700000000 becomes 1700000000000 without int overflow.
                tv_2.setText("过期时间: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entity.stop_time * 1000L));

            }
        };
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_balance_freeze);
        tv_right = (MyTextView) findViewById(R.id.tv_right);
        tv_money = (MyTextView) findViewById(R.id.tv_money);
        iv_desc = (ImageView) findViewById(R.id.iv_desc);
        lv_coin = (WrapListView) findViewById(R.id.lv_coin);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        tv_tixian = (TextView) findViewById(R.id.tv_tixian);

    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(this);
        iv_desc.setOnClickListener(this);
        refresh_layout.setOnRefreshListener(this);
        tv_tixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("冻结余额");
        lv_coin.setAdapter(adapter);
        // The first load runs with both flags false, so it shows the progress dialog.
        loadData();
    }

    private void loadData() {
        getList();
    }

    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject jsonData, int what) {
            super.onSuccess(headers, jsonData, what);
            String code = jsonData.getString("code");
            String msg = jsonData.getString("msg");
            // On "2000", the data object supplies freeze_money for the header and list for the
            // rows.
            if ("2000".equals(code)) {
                JSONObject data = jsonData.getJSONObject("data");
                tv_money.setMyText(data.getString("freeze_money"));
                JSONArray jsonArray = data.getJSONArray("list"); // 冻结记录
                parseData(jsonArray);
            } else {
                ToastUtil.showToast(FreezeBalanceActivity.this, msg);
            }
            // Indicators are closed with 0 on this path and with 1 in onFailure.
            if (downRefresh) {
                downFinsh(0);// 下拉刷新完毕
            }
            if (upRefresh) {
                upFinsh(0);
            }
            // Clearing both flags here makes the next plain load, such as the one from onResume,
            // show the progress dialog again.
            downRefresh = false;
            upRefresh = false;
        }

        @Override
        public void onFailure(int requestType, String msg, int httpStatusCode) {
            super.onFailure(requestType, msg, httpStatusCode);
            if (downRefresh) {
                downFinsh(1);// 下拉刷新完毕
            }
            if (upRefresh) {
                // Undoes the increment made in onLoadMore, so the next load-more asks for the same
                // page.
                currentPage--;
                upFinsh(1);
            }
        }
    };

    private void getList() {
        // Gesture-driven loads rely on the refresh layout's own indicator instead of the dialog.
        if (!downRefresh && !upRefresh) {
            showProgressDialog(this);
        }
        CoinReqBean bean = new CoinReqBean();
        bean.setUid(mUid);
        // The shared instance is given its bean, flag and url before start, so these setters must
        // come before the start call.
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setReqBean(bean);
        httpRequest.setRequestFlag(0);
        httpRequest.setUrl(HttpAddress.MONEY_FREEZE_MONEY_LOG);
        httpRequest.start(callback);
    }

    // 解析数据
    private void parseData(JSONArray jsonArray) {
        // The list is cleared first, so a load-more result replaces the rows instead of appending
        // to them.
        arrayList.clear();
        if (jsonArray != null) {
            // An empty array during a load-more shows a "no more data" toast and leaves the list
            // empty.
            if (jsonArray.size() == 0) {
                if(upRefresh){
                    ToastUtil.showToast(this,"没有更多数据了");
                }
            }
        }

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                // Each element is turned back into JSON text and parsed into a FreezeBalanceBean.
                FreezeBalanceBean freezeBalanceData = JSON.parseObject(jsonArray.get(i).toString(), FreezeBalanceBean.class);
                arrayList.add(freezeBalanceData);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        downRefresh = true;
        currentPage = 1;
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        upRefresh = true;
        currentPage++;
        loadData();
    }

    public void downFinsh(int type) {
        refresh_layout.refreshFinish(type);
    }

    public void upFinsh(int type) {
        refresh_layout.loadmoreFinish(type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                Intent intent = new Intent(this, ChargeActivity.class);
                intent.putExtra("rate",rate);
                startActivity(intent);
                break;
            case R.id.iv_desc:
                startActivity(new Intent(this, FamilyCoinHelpActivity.class));
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // When the stored value is "1", the list reloads from page 1 and "0" is stored, so later
        // resumes do not reload again.
        if ("1".equals(SPUtil.getString(FamilyApplication.myApplication,"chongzhi"))) {
            currentPage = 1;
            loadData();
            SPUtil.putString(FamilyApplication.myApplication,"chongzhi","0");
        }
    }
}
