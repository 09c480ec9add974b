/*
 * Lets the user withdraw balance to WeChat or Alipay and pages through past withdrawal records on
 * one screen. Records come through the okhttp HttpRequest and its callback, one page per call
 * keyed by currentPage; pull-down restarts at page 1 and pull-up asks for the next page. A
 * withdrawal is posted through NoHttp with what 0, and onSucceed reloads the records when it
 * succeeds. The fee in tv_charge is recomputed as the amount is typed, and tiXian reads it back
 * when it builds the request. An unbound WeChat account first starts WeChat auth, and the local
 * broadcast "WX_BIND_SUCCESS_TiXian" then marks it bound and submits.
 */
package com.nortatra.familytree.activity.zyx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.CoinReqBean;
import com.nortatra.familytree.vo.response.TiXianBalanceRspBean;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.WrapListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import refreshframe.PullToRefreshLayout;

public class TixianBalanceActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, HttpListener {
    private PullToRefreshLayout refresh_layout;
    private WrapListView lv_list;
    private LinearLayout ll_type, ll_account;
    private TextView tv_type, tv_charge, tv_ok;
    /**
     * take_rate is a fraction, not a percent; take_money is the minimum fee.
     */
    private double take_rate, take_money;
    private EditText et_zhanghao, et_num;
    private PopupWindow payPopup;
    private View payPopupView;
    /**
     * The adapter is built on this same list, so clearing or adding to it and then calling
     * notifyDataSetChanged redraws the rows.
     */
    private List arrayList;
    CommonAdapter adapter;
    private String mUid;
    /**
     * Set by the pull gestures, these flags keep loadData from showing the progress dialog and
     * tell the callback which indicator to close.
     */
    private boolean downRefresh;
    private boolean upRefresh;
    /**
     * One-based page number, sent to the server as "p".
     */
    private int currentPage = 1;
    /**
     * "1" means the account is bound to WeChat; any other value, including null, starts the bind
     * flow.
     */
    private String is_bind_wechat;
    /**
     * Captured when tv_ok is tapped and read later by tiXian, which may run from the broadcast
     * receiver after binding.
     */
    private String coin_num;
    private String take_account;
    /**
     * "2" is WeChat and "1" is Alipay; sent as take_type, and WeChat is the default.
     */
    String type = "2";
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Arrives after a successful WeChat bind; it submits using the amount and account
            // captured at the last tap on tv_ok.
            if (intent.getAction().equals("WX_BIND_SUCCESS_TiXian")) {
                is_bind_wechat = "1";
                tiXian();
            }
        }
    };

    @Override
    public void initComponents() {
        // The extra is a percent, so an extra of 5 gives 0.05; a missing extra gives 0.
        take_rate = getIntent().getDoubleExtra("take_rate", 0) / 100;
        take_money = getIntent().getDoubleExtra("take_money", 0);
        mUid = SPUtil.getString(this, "uid");
        IntentFilter intentFilter = new IntentFilter("WX_BIND_SUCCESS_TiXian");
        // Registered here and unregistered in onDestroy, so the receiver lives only as long as the
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
        is_bind_wechat = getIntent().getStringExtra("is_bind_wechat");
        arrayList = new ArrayList();
        // The popup's two rows route their clicks to this activity's onClick, which sets the type.
        payPopupView = LayoutInflater.from(this).inflate(R.layout.pop_tixian_way, null);
        payPopupView.findViewById(R.id.ll_weixin).setOnClickListener(this);
        payPopupView.findViewById(R.id.ll_alipay).setOnClickListener(this);
        payPopup = getPopupWindow(payPopupView);
        adapter = new CommonAdapter<TiXianBalanceRspBean>(this, arrayList, R.layout.item_balance_list) {
            @Override
            public void convert(AdapterViewHolder helper, TiXianBalanceRspBean model, int position) {
                TextView tv_record = (TextView) helper.getView(R.id.tv_record);
                TextView tv_time = (TextView) helper.getView(R.id.tv_time);
                TextView tv_coin = (TextView) helper.getView(R.id.tv_coin);
                TextView tv_4 = (TextView) helper.getView(R.id.tv_4);
                // Only status 0, 1 and 2 set text and color here; any other value sets neither.
                if (model.status == 0) {
                    tv_coin.setText("已申请");
                    tv_coin.setTextColor(0xffff0000);
                } else if (model.status == 1) {
                    tv_coin.setText("提现完成");
                    tv_coin.setTextColor(helper.getConvertView().getContext().getResources().getColor(R.color.colorText));
                } else if (model.status == 2) {
                    tv_coin.setText("已取消");
                    tv_coin.setTextColor(0xff888888);
                }
                if (model.create_time != null) {
                    tv_record.setText(model.create_time);
                } else {
                    tv_record.setText("");
                }
                // tv_4 shows the fee and tv_time shows the amount withdrawn; tv_record holds the
                // creation time.
                tv_4.setText("手续费: " + model.fee_num);
                tv_time.setText("提现金额: " + model.real_num);
            }
        };
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_tixian_balance);
        ll_type = (LinearLayout) findViewById(R.id.ll_type);
        ll_account = (LinearLayout) findViewById(R.id.ll_account);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_charge = (TextView) findViewById(R.id.tv_charge);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        et_zhanghao = (EditText) findViewById(R.id.et_zhanghao);
        et_num = (EditText) findViewById(R.id.et_num);
        lv_list = (WrapListView) findViewById(R.id.lv_list);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        ll_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralUtil.hideKeyboard(TixianBalanceActivity.this);
                // The keyboard is hidden first so the popup is not drawn beneath it.
                payPopup.showAtLocation(ll_type, Gravity.BOTTOM, 0, 0);
            }
        });
        tv_ok.setOnClickListener(this);
        et_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!StringUtil.isEmpty(s.toString())) {
                    // The fee is the larger of amount times rate and take_money; with rate 0.05
                    // and minimum 2, typing 20 gives 1.0, so "2.00" is shown, while typing 100
                    // gives "5.00".
                    double v = Long.parseLong(s.toString());
                    if (v * take_rate <= take_money) {
                        String s1 = String.format("%.2f", take_money);
                        tv_charge.setText(s1);
                    } else {
                        String s1 = String.format("%.2f", v * take_rate);
                        tv_charge.setText(s1);
                    }
                } else {
                    // An empty amount shows the minimum fee.
                    String s1 = String.format("%.2f", take_money);
                    tv_charge.setText(s1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void initData() {
        // The amount is empty at start, so the minimum fee is shown.
        String s = String.format("%.2f", take_money);
        tv_charge.setText(s);
        titleLeftAndCenter("余额提现");
        lv_list.setAdapter(adapter);
        // Neither refresh flag is set yet, so this first load shows the progress dialog.
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_weixin:
                type = "2";
                setDrawableLeft(tv_type, R.mipmap.wechart);
                tv_type.setText("微信");
                // WeChat needs no typed account, so the account row is hidden; the Alipay branch
                // shows it again.
                ll_account.setVisibility(View.GONE);
                et_zhanghao.setHint("请输入您的微信账号");
                payPopup.dismiss();
                break;
            case R.id.ll_alipay:
                type = "1";
                setDrawableLeft(tv_type, R.mipmap.icon_alipay);
                tv_type.setText("支付宝");
                ll_account.setVisibility(View.VISIBLE);
                et_zhanghao.setHint("请输入您的支付宝账号");
                payPopup.dismiss();
                break;
            case R.id.tv_ok:
                take_account = et_zhanghao.getText().toString().trim();
                coin_num = et_num.getText().toString().trim();
                // The account is required only for Alipay.
                if (StringUtil.isEmpty(take_account) && "1".equals(type)) {
                    ToastUtil.showToast(this, "提现账号不能为空");
                    return;
                }
                if (StringUtil.isEmpty(coin_num)) {
                    ToastUtil.showToast(this, "提现余额不能为空");
                    return;
                }
                // The amount must be a whole number of at least 1.
                if (Integer.parseInt(coin_num) <= 0) {
                    ToastUtil.showToast(this, "体现余额必须大于等于1");
                    return;
                }
                if ("1".equals(type)) {
                    tiXian();
                } else {
                    // 支付方式是微信
                    if ("1".equals(is_bind_wechat)) {
                        tiXian();
                    } else {
                        // A global flag is set on the application before the auth request is sent.
                        FamilyApplication.WX_FLAG = 100;
                        // 绑定微信账号

                        if (!FamilyApplication.mWxApi.isWXAppInstalled()) {
                            com.nortatra.familytree.nohttp.ToastUtil.showToast("您还未安装微信客户端,微信体现需要绑定微信号");
                            return;
                        }
                        // Only the auth request goes out here; the withdrawal waits for the bind
                        // broadcast.
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "diandi_wx_login";
                        FamilyApplication.mWxApi.sendReq(req);
                    }

                }
                break;
        }
    }

    private void tiXian() {
        Request request = new FastJsonRequest(HttpAddress.MONEY_WITHDRAWALS);
        // The fee sent is whatever tv_charge last showed, as computed by the amount watcher.
        String s = tv_charge.getText().toString().trim();
        request.add("uid", mUid);
        request.add("take_type", type);
        request.add("take_account", take_account);
        // total_num is amount plus fee; an amount of 100 with fee "5.00" sends "105.0", while
        // real_num sends "100" and fee_num sends "5.00".
        request.add("total_num", "" + (Integer.parseInt(coin_num) + Double.parseDouble(s)));
        request.add("real_num", coin_num);
        request.add("fee_num", s);
        // Request id 0 is the one onSucceed acts on.
        request(0, request, this, false, true);
    }

    private void loadData() {

        // The dialog appears only for loads not started by a pull gesture, such as the first load
        // and the reload after a withdrawal.
        if (!downRefresh && !upRefresh) {
            showProgressDialog(this);
        }
        CoinReqBean reqBean = new CoinReqBean();
        reqBean.setUid(mUid);
        reqBean.setP(currentPage + "");
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setReqBean(reqBean);
        httpRequest.setRequestFlag(0);
        httpRequest.setUrl(HttpAddress.MONEY_RECORD);
        httpRequest.start(callback);
    }

    /**
     * Code "2000" means success; otherwise the server's msg is shown. Either way the active
     * refresh indicator is closed with 0.
     */
    HttpCallBack callback = new HttpCallBack(this) {

        @Override
        protected void onSuccess(Headers headers, JSONObject jsonObject, int requestCode) {
            super.onSuccess(headers, jsonObject, requestCode);
            String code = jsonObject.getString("code");
            String msg = jsonObject.getString("msg");
            if ("2000".equals(code)) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                parseData(jsonArray);
            } else {
                ToastUtil.showToast(TixianBalanceActivity.this, msg);
            }

            if (downRefresh) {
                downRefresh = false;
                downFinsh(0);
            }
            if (upRefresh) {
                upRefresh = false;
                upFinsh(0);
            }

        }

        // Indicators close with 1 on failure, and a failed load-more rolls currentPage back so the
        // next pull asks for the same page again.
        @Override
        public void onFailure(int requestCode, String msg, int requestAction) {
            super.onFailure(requestCode, msg, requestAction);
            if (downRefresh) {
                downRefresh = false;
                downFinsh(1);
            }
            if (upRefresh) {
                currentPage--;
                upRefresh = false;
                upFinsh(1);
            }

        }
    };

    private void parseData(JSONArray jsonArray) {
        // Page 1 replaces the list and later pages append to it; a null array adds nothing and
        // skips the notify.
        if (currentPage == 1) {
            arrayList.clear();
        }
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                TiXianBalanceRspBean itemMoneyRsqBean = JSON.parseObject(jsonArray.get(i).toString(), TiXianBalanceRspBean.class);
                arrayList.add(itemMoneyRsqBean);
            }
            adapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        //下拉刷新
        downRefresh = true;
        currentPage = 1;
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        //上拉加载
        upRefresh = true;
        // The page is advanced before the request and undone in onFailure if it fails.
        currentPage++;
        loadData();
    }

    /**
     * The callbacks pass 0 on success and 1 on failure.
     */
    public void downFinsh(int num) {
        refresh_layout.refreshFinish(num);
    }

    public void upFinsh(int num) {
        refresh_layout.loadmoreFinish(num);
    }

    private void setDrawableLeft(TextView tv, int imageId) {
        Drawable drawable = getResources().getDrawable(imageId);
        // setCompoundDrawables draws with the drawable's current bounds, so they are set to its
        // own size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onSucceed(int what, Response response) {
        JSONObject jsonObject = (JSONObject) response.get();
        if (what == 0) {
            String code = jsonObject.getString("code");

            if ("2000".equals(code)) {
                ToastUtil.showToast(this, jsonObject.getString("msg"));
                // On success a "chongzhi" flag is stored in preferences, then the records are
                // fetched again for the current page.
                SPUtil.putString(FamilyApplication.myApplication, "chongzhi", "1");
                loadData();
            } else {
                ToastUtil.showToast(this, jsonObject.getString("msg"));
            }
        }
    }

    @Override
    public void onFailed(int what, Response response) {

    }

    @Override
    public void onDestroy() {
        // Balances the registration made in initComponents.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
