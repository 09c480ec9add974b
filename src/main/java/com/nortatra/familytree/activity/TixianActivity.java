/*
 * Runs the withdrawal screen and shows the user's paged history of withdrawal records. A bottom
 * popup chooses the payout type, and the form takes an account and an amount. On confirm, the
 * input is validated and then sent as a NoHttp request whose reply arrives in onSucceed with what
 * 0. The history is loaded through the HttpRequest singleton into the shared arrayList, and the
 * pull-to-refresh callbacks drive currentPage. For type "2", an unbound WeChat account first
 * triggers a WeChat auth request, and the local broadcast "WX_BIND_SUCCESS_TiXian" then completes
 * the submission.
 */
package com.nortatra.familytree.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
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
import com.nortatra.familytree.vo.response.CoinRspBean;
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

/**
 * 用户提现
 */


public class TixianActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, HttpListener {
    /**
     * ll_account is shown only for type "1" and hidden for type "2".
     */
    private LinearLayout ll_type, ll_account;
    private TextView tv_type;
    private TextView tv_ok;
    private EditText et_zhanghao, et_num;

    private PopupWindow payPopup;
    private View payPopupView;


    private WrapListView lv_list;
    CommonAdapter adapter;
    /**
     * Holds the CoinRspBean records that the adapter renders; page 1 replaces it and later pages
     * append to it.
     */
    private List arrayList;

    private PullToRefreshLayout refresh_layout;
    /**
     * Set by the refresh callbacks and read by loadData and the HTTP callback to decide which
     * refresh indicator to finish; nothing here resets them to false.
     */
    private boolean downRefresh;
    private boolean upRefresh;
    private int currentPage = 1;
    /**
     * Updated from the "totalPages" field of each successful history reply; onLoadMore compares
     * currentPage against it.
     */
    private int totalPage;

    /**
     * Compared against "1" to decide whether a type "2" withdrawal may be sent directly or needs
     * WeChat auth first.
     */
    private String is_bind_wechat;
    /**
     * Sent as take_type; "2" is the default and matches the ll_weixin option, and "1" is set by
     * the ll_alipay option.
     */
    String type = "2";

    /**
     * Captured at the last confirm click so that the broadcast receiver can resend the same values
     * after binding.
     */
    private String take_account;
    private String coin_num;


    @Override
    public void initComponents() {
        // The receiver is registered here and unregistered in onDestroy, so the bind broadcast is
        // only heard while this screen exists.
        IntentFilter intentFilter = new IntentFilter("WX_BIND_SUCCESS_TiXian");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
        is_bind_wechat = getIntent().getStringExtra("is_bind_wechat");
        arrayList = new ArrayList();
        payPopupView = LayoutInflater.from(this).inflate(R.layout.pop_tixian_way, null);
        payPopupView.findViewById(R.id.ll_weixin).setOnClickListener(this);
        payPopupView.findViewById(R.id.ll_alipay).setOnClickListener(this);


        payPopup = getPopupWindow(payPopupView);
        // Each row shows the creation time in tv_record and the coin amount in tv_time; status 0,
        // 1 and 2 set tv_coin to applied (red), completed (colorText) and cancelled (gray).
        adapter = new CommonAdapter<CoinRspBean>(this, arrayList, R.layout.item_coin_list) {
            @Override
            public void convert(AdapterViewHolder holder, CoinRspBean item, int position) {
                TextView tv_record = (TextView) holder.getView(R.id.tv_record);
                TextView tv_time = (TextView) holder.getView(R.id.tv_time);
                TextView tv_coin = (TextView) holder.getView(R.id.tv_coin);

                if (item.status == 0) {
                    tv_coin.setText("已申请");
                    tv_coin.setTextColor(Color.RED);
                } else if (item.status == 1) {
                    tv_coin.setText("提现完成");
                    tv_coin.setTextColor(holder.getConvertView().getContext().getResources().getColor(R.color.colorText));
                } else if (item.status == 2) {
                    tv_coin.setText("已取消");
                    tv_coin.setTextColor(Color.GRAY);
                }
                // A null create_time is replaced by an empty string so that a recycled row does
                // not keep an earlier record's time.
                if (item.create_time != null) {
                    tv_record.setText(item.create_time);
                } else {
                    tv_record.setText("");
                }

                tv_time.setText(item.coin_num);
            }
        };
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_tixian);
        ll_type = (LinearLayout) findViewById(R.id.ll_type);
        ll_account = (LinearLayout) findViewById(R.id.ll_account);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        et_zhanghao = (EditText) findViewById(R.id.et_zhanghao);
        et_num = (EditText) findViewById(R.id.et_num);


        lv_list = (WrapListView) findViewById(R.id.lv_list);

        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        // Hides the keyboard before showing the method popup at the bottom, so the popup is not
        // drawn under the input method.
        ll_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GeneralUtil.hideKeyboard(TixianActivity.this);
                payPopup.showAtLocation(ll_type, Gravity.BOTTOM, 0, 0);
            }
        });

        tv_ok.setOnClickListener(this);

    }

    @Override
    public void initData() {
        titleLeftAndCenter("用户提现");
        lv_list.setAdapter(adapter);
        // Loads the first history page as soon as the adapter is attached; currentPage starts at
        // 1.
        loadData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_weixin:
                type = "2";
                setDrawableLeft(tv_type, R.mipmap.wechart);
                tv_type.setText("微信");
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
            case R.id.tv_ok://点击提现
                take_account = et_zhanghao.getText().toString().trim();
                coin_num = et_num.getText().toString().trim();
                // An account is required only for type "1"; for type "2" the hidden field may stay
                // empty.
                if (StringUtil.isEmpty(take_account) && "1".equals(type)) {
                    ToastUtil.showToast(this, "提现账号不能为空");
                    return;
                }

                if (StringUtil.isEmpty(coin_num)) {
                    ToastUtil.showToast(this, "提现家宝金的数量不能为空");
                    return;
                }

                // parseInt throws NumberFormatException on non-digit text or on values beyond int
                // range; such input is rejected with the amount message.
                int i;
                try {
                    i = Integer.parseInt(coin_num);
                } catch (NumberFormatException e) {
                    ToastUtil.showToast(this, "提现家宝金的数量必须是10的倍数");
                    return;
                }
                // For example, "95" fails because 95 % 10 is 5, and "0" is rejected outright. "90"
                // passes this check but fails the 100 minimum below, while "120" passes both. A
                // negative multiple such as "-100" also ends at the minimum check.
                if (i == 0 || (i % 10) != 0) {
                    ToastUtil.showToast(this, "提现家宝金的数量必须是10的倍数");
                    return;
                }
                if (i < 100) {
                    ToastUtil.showToast(this, "请满100提现，日记、视频、关系、家乡话都奖励家宝金");
                    return;
                }

                // Type "1" is submitted at once. Type "2" is submitted only when is_bind_wechat is
                // "1"; otherwise it sets WX_FLAG to 100 and sends a WeChat SendAuth request.
                // Nothing is submitted on that path until the bind broadcast arrives.
                if ("1".equals(type)) {
                    tiXian();
                } else {
                    if ("1".equals(is_bind_wechat)) {
                        tiXian();
                    } else {
                        FamilyApplication.WX_FLAG = 100;
                        // Without the WeChat client installed, auth cannot start, so the user is
                        // told that WeChat withdrawal needs a bound account.
                        if (!FamilyApplication.mWxApi.isWXAppInstalled()) {
                            com.nortatra.familytree.nohttp.ToastUtil.showToast("您还未安装微信客户端,微信体现需要绑定微信号");
                            return;
                        }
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
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.COIN_WITHDRAWALS);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("take_type", type);
        request.add("take_account", take_account);
        request.add("coin_num", coin_num);
        // The request id 0 is what onSucceed checks to recognise the withdrawal reply.
        request(0, request, this, false, true);
    }

    private void loadData() {
        // The progress dialog appears only while neither refresh flag is set; during a pull
        // gesture, the refresh layout's own indicator covers the wait.
        if (!downRefresh && !upRefresh) {
            showProgressDialog(this);
        }
        CoinReqBean coinReqBean = new CoinReqBean();
        coinReqBean.setUid(SPUtil.getString(this, "uid"));
        // The page number is sent as a string, for example "3" when currentPage is 3.
        coinReqBean.setP(currentPage + "");
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setReqBean(coinReqBean);
        httpRequest.setRequestFlag(0);
        httpRequest.setUrl(HttpAddress.COIN_RECORD);
        httpRequest.start(callback);
    }

    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject response, int requestFlag) {
            super.onSuccess(headers, response, requestFlag);
            String code = response.getString("code");
            String msg = response.getString("msg");
            // Only code "2000" counts as success; any other code shows the server msg and leaves
            // the list unchanged. The refresh indicators are still finished below in both cases.
            if ("2000".equals(code)) {
                // totalPage is updated only when the field is present, so a reply without it keeps
                // the previous page count.
                if (response.getInteger("totalPages") != null) {
                    totalPage = response.getInteger("totalPages");
                }
                JSONArray jsonArray = response.getJSONArray("data");
                parseData(jsonArray);

            } else {
                ToastUtil.showToast(TixianActivity.this, msg);
            }

            if (downRefresh) {
                downFinsh(0);
            }
            if (upRefresh) {
                upFinsh(0);
            }
        }

        @Override
        public void onFailure(int errCode, String msg, int flag) {
            super.onFailure(errCode, msg, flag);
            if (downRefresh) {
                downFinsh(1);
            }
            if (upRefresh) {
                // Undoes the increment made in onLoadMore, so a failed page 2 leaves currentPage
                // at 1 and the next pull retries page 2.
                currentPage--;
                upFinsh(1);
            }
        }
    };


    private void parseData(final JSONArray jArray) {
        // Page 1 clears the list so a pull-down or a post-withdrawal reload replaces the records
        // instead of appending duplicates.
        if (currentPage == 1) {
            arrayList.clear();
        }
        // The adapter is notified only when the reply carried a data array.
        if (jArray != null) {
            for (int i = 0; i < jArray.size(); i++) {
                // Each element is re-serialised and parsed into a CoinRspBean.
                CoinRspBean rspBean = JSON.parseObject(jArray.get(i).toString(), CoinRspBean.class);
                arrayList.add(rspBean);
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
        // With totalPage 3, pages 2 and 3 are fetched. Once currentPage reaches 3, the
        // load-finished toast shows and the indicator is closed with status 0, without a request.
        if (currentPage < totalPage) {
            currentPage++;
            loadData();
        } else {
            ToastUtil.showToast(this, R.string.load_finish);
            upFinsh(0);
        }
    }

    /**
     * The callback passes 0 after a success and 1 after a failure.
     */
    public void downFinsh(int stauts) {
        refresh_layout.refreshFinish(stauts);
    }

    public void upFinsh(int stauts) {
        refresh_layout.loadmoreFinish(stauts);
    }

    private void setDrawableLeft(TextView tv_textView, int drawable) {
        // setCompoundDrawables draws using the drawable's existing bounds, so the bounds are set
        // to its intrinsic minimum size first.
        Drawable img = getResources().getDrawable(drawable);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        tv_textView.setCompoundDrawables(img, null, null, null);
    }

    @Override
    public void onSucceed(int what, Response response) {
        // FastJsonRequest delivers its body as a JSONObject, so the cast matches the request built
        // in tiXian.
        JSONObject jsonObject = (JSONObject) response.get();
        if (0 == what) {
            // After a successful withdrawal, the "chongzhi" flag is set so other screens can see
            // that the balance changed, and the record list is reloaded from the first page.
            if ("2000".equals(jsonObject.getString("code"))) {
                ToastUtil.showToast(this, jsonObject.getString("msg"));
                SPUtil.putString(FamilyApplication.myApplication, "chongzhi", "1");
                currentPage = 1;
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
        // Unregisters before the superclass teardown so the receiver cannot fire into a destroyed
        // screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * On the bind broadcast, marks the account as bound and resubmits with the type, account and
     * amount captured at the last confirm click.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("WX_BIND_SUCCESS_TiXian")) {
                is_bind_wechat = "1";
                tiXian();
            }
        }
    };
}
