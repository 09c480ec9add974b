/*
 * Shows the user's balance and a paged list of balance records from MONEY_MY_MONEY, with pull-down
 * to reload page 1 and pull-up to append the next page. getList sends the request for currentPage,
 * and the shared callback reads the amount and the withdrawal rate and limit. It then hands the
 * record array to parseData, which fills the list behind the adapter. The flags downRefresh and
 * upRefresh record which gesture started a request, so the callback closes the matching indicator
 * and no progress dialog is shown. onResume reloads page 1 when the stored "chongzhi" value is
 * "1", then resets it to "0".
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
import com.nortatra.familytree.activity.BalanceHelpActivity;
import com.nortatra.familytree.adapter.MyFamilyCoinAdapter;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.CoinReqBean;
import com.nortatra.familytree.vo.response.FamilyCoinRspBean;

import commonutils.SPUtil;

import customviews.ToastUtil;
import customviews.WrapListView;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import refreshframe.PullToRefreshLayout;

/**
 * 我的零钱
 */

public class MyBalanceActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener {
    private MyTextView tv_right,tv_money;
    private PullToRefreshLayout refresh_layout;
    private ImageView iv_desc;
    private MyFamilyCoinAdapter adapter;
    private List<FamilyCoinRspBean> arrayList;
    private int rate;
    private int totalPage;
    private WrapListView lv_coin;
    private String mUid;
    /**
     * Page number sent as the "p" parameter: onRefresh resets it to 1, onLoadMore increments it,
     * and a failed load-more steps it back.
     */
    private int currentPage = 1;

    @Override
    public void initComponents() {
        // The stored uid is sent with every list request.
        mUid = SPUtil.getString(this, "uid");
        arrayList = new ArrayList<>();
        // The adapter holds arrayList itself, so parseData edits that same list and then calls
        // notifyDataSetChanged.
        adapter = new MyFamilyCoinAdapter(this, arrayList, R.layout.item_coin_list);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_balance);
        tv_right = (MyTextView) findViewById(R.id.tv_right);
        tv_money = (MyTextView) findViewById(R.id.tv_money);
        iv_desc = (ImageView) findViewById(R.id.iv_desc);
        lv_coin = (WrapListView) findViewById(R.id.lv_coin);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        tv_tixian = (TextView) findViewById(R.id.tv_tixian);
    }

    /**
     * Filled from the latest response with code "2000" and forwarded to the withdrawal screen;
     * they hold null until such a response arrives.
     */
    private Double take_rate,take_money;

    @Override
    public void initListener() {
        tv_right.setOnClickListener(this);
        iv_desc.setOnClickListener(this);
        refresh_layout.setOnRefreshListener(this);
        tv_tixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wechat binding value is passed on unchanged from the intent that opened this
                // screen.
                startActivity(new Intent(MyBalanceActivity.this,TixianBalanceActivity.class)
                .putExtra("take_rate",take_rate).putExtra("take_money",take_money).putExtra("is_bind_wechat",getIntent().getStringExtra("is_bind_wechat")));
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("我的余额");
        tv_right.setText("冻结余额");
        tv_right.setVisibility(View.VISIBLE);
        lv_coin.setAdapter(adapter);
        loadData();
    }

    private void loadData() {
        getList();
    }

    /**
     * downRefresh is set by a pull-down and upRefresh by a pull-up; onSuccess clears both.
     */
    private boolean downRefresh, upRefresh;

    private void getList() {
        // Only loads not started by a gesture (the first load or the onResume reload) show the
        // blocking dialog; gesture loads use the layout's own indicator.
        if (!downRefresh && !upRefresh) {
            showProgressDialog(this);
        }
            CoinReqBean bean = new CoinReqBean();
            bean.setUid(mUid);
            // The page goes out as text, e.g. "2" after one pull-up from the first page.
            bean.setP("" + currentPage);
            HttpRequest request = HttpRequest.getInstance();
            request.setReqBean(bean);
            // Flag 0 comes back as requestFalg, and the callback does not branch on it.
            request.setRequestFlag(0);
            request.setUrl(HttpAddress.MONEY_MY_MONEY);
            request.start(callback);
    }

    private void parseData(JSONArray data) {
            // Page 1 replaces the list and later pages append: a pull-down sets currentPage to 1,
            // so old rows are dropped before fresh ones are added.
            if (currentPage == 1) {
                arrayList.clear();
            }
            // An empty array during a pull-up means the previous page was the last; the user is
            // told, and nothing is appended.
            if (data != null && data.size() == 0 && upRefresh) {
                ToastUtil.showToast(this, "没有更多数据了");
            }
            if (data == null) {
                return;
            }
            for (int i = 0; i < data.size(); i++) {
                // Each element is turned back into text and parsed as a FamilyCoinRspBean.
                FamilyCoinRspBean familyCoinRspBean = JSON.parseObject(data.get(i).toString(), FamilyCoinRspBean.class);
                arrayList.add(familyCoinRspBean);
            }
            adapter.notifyDataSetChanged();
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
        // Incremented before the request; onFailure decrements it, so the next pull-up asks for
        // the same page again.
        currentPage++;
        loadData();
    }

    /**
     * onSuccess passes 0 here and onFailure passes 1; upFinsh follows the same convention for the
     * load-more indicator.
     */
    public void downFinsh(int flag) {
        refresh_layout.refreshFinish(flag);
    }

    public void upFinsh(int flag) {
        refresh_layout.loadmoreFinish(flag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_desc:
                startActivity(new Intent(this, BalanceHelpActivity.class));
                break;
            case R.id.tv_right:
                startActivity(new Intent(this,FreezeBalanceActivity.class));
                break;
        }
    }

    /**
     * Only code "2000" updates the amount, the withdrawal values and the list; any other code
     * shows the server's msg.
     */
    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject result, int requestFalg) {
            super.onSuccess(headers, result, requestFalg);
            String code = result.getString("code");
            String msg = result.getString("msg");
            if ("2000".equals(code)) {
                JSONObject data = result.getJSONObject("data");
                take_rate = data.getDouble("take_rate");
                take_money = data.getDouble("take_money");
                tv_money.setMyText(data.getString("money"));
                JSONArray list = data.getJSONArray("list");
                parseData(list);
            } else {
                ToastUtil.showToast(MyBalanceActivity.this, msg);
            }
            // The indicators are closed whatever the code, then both flags are cleared so the next
            // load counts as a plain load.
            if (downRefresh) {
                downFinsh(0);
            }
            if (upRefresh) {
                upFinsh(0);
            }
            downRefresh = false;
            upRefresh = false;
        }

        @Override
        public void onFailure(int what, String failMessage, int requestFalg) {
            super.onFailure(what, failMessage, requestFalg);
            if (downRefresh) {
                downFinsh(1);
            }
            if (upRefresh) {
                // Undoes the increment from onLoadMore so the failed page is retried.
                currentPage--;
                upFinsh(1);
            }
        }
    };
    private TextView tv_tixian;

    @Override
    protected void onResume() {
        super.onResume();
        // When the stored "chongzhi" value is "1", page 1 is reloaded once and the value is
        // written back as "0", so later resumes don't reload.
        if("1".equals(SPUtil.getString(FamilyApplication.myApplication,"chongzhi"))){
            currentPage=1;
            loadData();
            SPUtil.putString(FamilyApplication.myApplication,"chongzhi","0");
        }
    }

}
