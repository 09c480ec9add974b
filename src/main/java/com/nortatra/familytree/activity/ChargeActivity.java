/*
 * Lets the user enter a recharge amount, choose one of two payment channels from a bottom popup,
 * and ask the server for a payment order, then hands the server's order parameters to the WeChat
 * SDK or the Alipay SDK. The `type` field set by the popup is sent both as the order's type and as
 * the request flag, so the shared HTTP callback knows which SDK to call. The Alipay call blocks,
 * so it runs on a worker thread and posts its result to `AliPayHandler`, which turns the status
 * code into a toast and, on success, records a shared-preference flag and closes the screen. A
 * broadcast with the finish action also closes the screen, and the receiver is registered at setup
 * and unregistered in `onDestroy`.
 */
package com.nortatra.familytree.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.pay.AliPayResult;
import com.nortatra.familytree.vo.request.PayReqBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.lang.ref.SoftReference;
import java.util.Map;

import okhttp3.Headers;

/**
 * 用户充值
 */

public class ChargeActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Compared with `AliPayResult.getResultStatus()` in `AliPayHandler`; any status not listed
     * here falls into the unknown-error branch.
     */
    private static final String PAY_CANCLE = "6001";//订单取消
    private static final String PAY_OK = "9000";//订单支付成功
    private static final String PAY_FAILED = "4000";//订单支付失败
    private static final String PAY_WAIT_CONFIRM = "8000";//订单待确定
    private static final String PAY_NET_ERR = "6002";//网络连接错误
    /**
     * 拓展提示
     */
    public static final String UNKNOW_ERR = "未知错误";
    public static final String NETWORK_ERR = "网络错误";

    /**
     * Defaults to "1", so pressing next without opening the popup uses that channel; it must stay
     * numeric because `sendPayReq` parses it into the request flag.
     */
    String type = "1"; //1 微信支付 2 支付宝支付

    private MyTextView mTv_payway;
    private MyTextView mTv_alipay;
    private MyTextView mTv_get_coin;
    private LinearLayout ll_main;
    private RelativeLayout rl_payway;
    private EditText mEt_pwd;
    private MyTextView mTv_next;
    private View payPopupView;
    private PopupWindow payPopup;
    private IWXAPI mWxApi;
    /**
     * Created when the activity object is built, so the handler is bound to that thread's looper
     * and `handleMessage` runs there rather than on the payment thread.
     */
    private AliPayHandler mHandler = new AliPayHandler(this);
    private int rate = 0;

    @Override
    public void initComponents() {
        // Coins granted per unit of money; when the extra is missing it is 0, and the preview then
        // always shows 0.
        rate = getIntent().getIntExtra("rate", 0);
        //注册广播
        IntentFilter intentFilter = new IntentFilter("com.nortatra.familytree.finish.chargeactivity");
        // The receiver is registered here and unregistered in onDestroy.
        registerReceiver(mBroadcastReceiver, intentFilter);

        // The popup view is inflated once and reused; both channel rows send their clicks to this
        // activity's `onClick`.
        payPopupView = LayoutInflater.from(this).inflate(R.layout.pop_payway, null);
        payPopupView.findViewById(R.id.ll_weixin).setOnClickListener(this);
        payPopupView.findViewById(R.id.ll_alipay).setOnClickListener(this);
        payPopup = getPopupWindow(payPopupView);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_charge);
        mTv_payway = (MyTextView) findViewById(R.id.tv_payway);
        mTv_alipay = (MyTextView) findViewById(R.id.tv_alipay);
        mTv_get_coin = (MyTextView) findViewById(R.id.tv_get_coin);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        rl_payway = (RelativeLayout) findViewById(R.id.rl_payway);
        mEt_pwd = (EditText) findViewById(R.id.et_pwd);
        mTv_next = (MyTextView) findViewById(R.id.tv_next);
    }

    @Override
    public void initListener() {
        rl_payway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it does not cover the popup shown at the bottom
                // of the main layout.
                GeneralUtil.hideKeyboard(ChargeActivity.this);
                payPopup.showAtLocation(ll_main, Gravity.BOTTOM, 0, 0);
            }
        });

        mTv_next.setOnClickListener(this);

        mEt_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Leading zeros are stripped before parsing, e.g. "050" becomes "50"; an input of
                // only zeros becomes empty and counts as 0.
                String money = s.toString().trim().replaceAll("^(0+)", "");
                int money_int = 0;
                if (!StringUtil.isEmpty(money)) {
                    money_int = Integer.parseInt(money);
                }
                // With rate 10 and input "050", the text shows 50 * 10 = 500.
                mTv_get_coin.setMyText("当前充值金额可获得" + money_int * rate + "家宝金");
            }
        });

    }

    @Override
    public void initData() {
        titleLeftAndCenter("用户充值");

        // The registered API object is kept in `mWxApi`, which the success callback checks before
        // sending a WeChat payment request.
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        mWxApi.registerApp("YOUR_WEIXIN_APP_ID");
    }


    @Override
    public void onClick(View v) {
        // One handler serves the two popup rows and the next button; each popup row records its
        // channel, shows its label and closes the popup.
        switch (v.getId()) {
            case R.id.ll_alipay:
                type = "2";
                mTv_payway.setVisibility(View.GONE);
                mTv_alipay.setVisibility(View.VISIBLE);
                payPopup.dismiss();
                break;

            case R.id.ll_weixin:
                type = "1";
                mTv_payway.setVisibility(View.VISIBLE);
                mTv_alipay.setVisibility(View.GONE);
                payPopup.dismiss();
                break;
            case R.id.tv_next:
                // Uses the same zero-stripping as the text watcher, so an amount of only zeros is
                // rejected here as empty.
                String money = mEt_pwd.getText().toString().trim().replaceAll("^(0+)", "");
                if (StringUtil.isEmpty(money)) {
                    ToastUtil.showToast(FamilyApplication.myApplication, "请输入充值金额");
                    return;
                }
                sendPayReq();
                break;
        }
    }

    /**
     * 发送支付申请
     */
    private void sendPayReq() {
        // The dialog is dismissed in the callback's `onSuccess`.
        showProgressDialog(this);
        PayReqBean payReqBean = new PayReqBean();
        payReqBean.setUid(SPUtil.getString(this,"uid"));
        // The amount is read again from the field and normalized the same way rather than passed
        // in from `onClick`.
        payReqBean.setOrder_fee(mEt_pwd.getText().toString().trim().replaceAll("^(0+)", ""));
        payReqBean.setType(type);
        HttpRequest instance = HttpRequest.getInstance();
        instance.setReqBean(payReqBean);
        // The request flag mirrors `type`, so `onSuccess` receives 1 or 2 and picks the matching
        // SDK branch.
        instance.setRequestFlag(Integer.parseInt(type));
        instance.setUrl(HttpAddress.COIN_PAY);
        instance.start(callback);
    }

    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject jsonObject, int requestFlag) {
            super.onSuccess(headers, jsonObject, requestFlag);
            dismissProgressDialog();
            // "2000" marks a created order; any other code shows the server's "msg" text.
            if ("2000".equals(jsonObject.getString("code"))) {
                if (requestFlag == 1) {  //微信支付
                    try {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data != null) {
                            JSONObject wx_parameters = data.getJSONObject("wx_parameters");
                            if (wx_parameters != null) {
                                // With no WeChat API object, nothing is sent and no message is
                                // shown.
                                if (mWxApi != null) {
                                    PayReq request = new PayReq();
                                    // A failure while reading one field is only logged, and the
                                    // request is still sent with the fields read up to that point.
                                    try {
                                        request.appId = wx_parameters.getString("appid");
                                        request.partnerId = wx_parameters.getString("partnerid");
                                        request.prepayId = wx_parameters.getString("prepayid");
                                        request.nonceStr = wx_parameters.getString("noncestr");
                                        request.timeStamp = wx_parameters.getString("timestamp");
                                        request.packageValue = wx_parameters.getString("package");
                                        request.sign = wx_parameters.getString("sign");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    mWxApi.sendReq(request);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestFlag == 2) { //支付宝支付
                    JSONObject data = null;
                    try {
                        data = jsonObject.getJSONObject("data");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (data != null) {
                        final String alipay_parameters = data.getString("alipay_parameters");  //支付宝订单信息
                        // `payV2` blocks until the payment flow ends, so it runs off the UI thread
                        // and posts its result map with `what` 1.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                super.run();

                                PayTask alipay = new PayTask(ChargeActivity.this);
                                // The second argument asks the Alipay SDK to show its own loading
                                // indicator.
                                Map<String, String> result = alipay.payV2(alipay_parameters, true);

                                Message message = mHandler.obtainMessage();
                                message.what = 1;
                                message.obj = result;
                                mHandler.sendMessage(message);
                            }
                        };
                        thread.start();
                    }
                } else {
                    ToastUtil.showToast(FamilyApplication.myApplication, "未知支付方式");
                }
            } else {
                ToastUtil.showToast(FamilyApplication.myApplication, jsonObject.getString("msg"));
            }
        }

        @Override
        public void onFailure(int errorCode, String msg, int requestFlag) {
            // Failures only go to the base callback.
            super.onFailure(errorCode, msg, requestFlag);
        }
    };

    /**
     * 等待确认
     */
    private void payWaitConfirm() {
        ToastUtil.showToast(FamilyApplication.myApplication, "交易待确认");
    }

    /**
     * 订单取消
     */
    private void payCanceled() {
        ToastUtil.showToast(FamilyApplication.myApplication, "订单已经取消");
    }

    /**
     * 订单付款成功
     */
    private void paySuccessed() {
        ToastUtil.showToast(FamilyApplication.myApplication, "支付成功");
        // A "chongzhi" value of "1" is stored in shared preferences before the activity finishes.
        SPUtil.putString(FamilyApplication.myApplication,"chongzhi", "1");
        finish();
    }

    /**
     * 订单支付失败
     *
     * @param errMsg
     */
    private void payFailed(String errMsg) {
        ToastUtil.showToast(FamilyApplication.myApplication, "支付错误 : " + errMsg);
    }

    /**
     * Static so it holds no implicit reference to the activity; the activity is reached through a
     * `SoftReference` instead.
     */
    static class AliPayHandler extends Handler {
        private static final String TAG = "zyx_alipay";
        private SoftReference<ChargeActivity> activitySoftReference;

        public AliPayHandler(ChargeActivity activity) {
            activitySoftReference = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ChargeActivity activity = activitySoftReference.get();

            // The object is the result map built by `payV2` in the worker thread.
            Map<String, String> resultMap = (Map<String, String>) msg.obj;
            AliPayResult payResult = new AliPayResult(resultMap);

            /**
             支付结束后resultCode 的含义
             9000 订单支付成功
             8000 正在处理中
             4000 订单支付失败
             6001 用户中途取消
             6002 网络连接出错
             */
            String statusCode = payResult.getResultStatus();
            Log.d(TAG, "statusCode = " + statusCode);
            // 9000 calls `paySuccessed`, 6001 `payCanceled`, 6002 `payFailed` with the network
            // text, 8000 `payWaitConfirm`, and every other code `payFailed` with the unknown-error
            // text.
            if (statusCode.equals(PAY_OK)) {
                activity.paySuccessed();
            } else if (statusCode.equals(PAY_CANCLE)) {
                activity.payCanceled();
            } else if (statusCode.equals(PAY_NET_ERR)) {
                activity.payFailed(NETWORK_ERR);
            } else if (statusCode.equals(PAY_WAIT_CONFIRM)) {
                activity.payWaitConfirm();
            } else {
                activity.payFailed(UNKNOW_ERR);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the `registerReceiver` call in `initComponents`.
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * 广播Receiver
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the finish action closes the screen.
            if (intent.getAction().equals("com.nortatra.familytree.finish.chargeactivity")) {
                finish();
            }
            // For an ordered broadcast, this stops delivery to receivers of lower priority.
            abortBroadcast();
        }
    };
}
