/*
 * Takes payment for the membership tier chosen on the previous screen, using Alipay, WeChat Pay or
 * the user's in-app coin balance. The row click handlers set payType, and submit sends a request
 * based on it: both third-party methods post to the recharge endpoint with a type code that also
 * serves as the request flag, while the coin method posts to a separate local-charge endpoint.
 * WeChat replies are turned into a PayReq sent through IWXAPI. Alipay replies go to PayTask on a
 * worker thread, and the result comes back through AliPayHandler, which maps the status code to a
 * toast and closes the screen only on success. A broadcast receiver registered at start and
 * removed in onDestroy can also close the screen.
 */
package com.nortatra.familytree.activity.ryan;

import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.pay.AliPayResult;
import com.nortatra.familytree.util.CommonReceiver;
import com.nortatra.familytree.vo.request.LocalPayReq;
import com.nortatra.familytree.vo.request.PayReqBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import commonutils.SPUtil;

import java.lang.ref.SoftReference;
import java.util.Map;

import okhttp3.Headers;

public class VipPaysActivity extends BaseActivity implements CommonReceiver.CommonReceiverCallBack {
    private RadioButton rb_alipay;
    private RadioButton rb_wehcart;
    private RadioButton rb_local;
    private TextView tv_count;
    private TextView tv_type;
    private TextView tv_local;
    private TextView tv_submit;
    private TextView tv_mark;

    /**
     * This numbering is not the type code sent to the server: payType 0 sends type 2 and payType 1
     * sends type 1.
     */
    private int payType = 0;  //0 支付宝支付  1 微信支付 2 余额抵扣

    private LinearLayout ll_alipay;
    private LinearLayout ll_wechart;
    private LinearLayout ll_local;

    private int count  ;
    private int user_coin  ;
    private int spread  ;
    private int spread_coin  ;
    private String type ;
    private String payKey;

    /**
     * Created during field initialisation, so it is bound to the thread that builds the activity,
     * and Alipay results posted from the worker thread are handled there.
     */
    private AliPayHandler mHandler = new AliPayHandler(this);
    public final static String NETWORK_ERR = "网络错误";
    public final static String UNKNOW_ERR = "未知错误";
    private static final String PAY_OK = "9000";
    private static final String PAY_FAILED = "4000";
    private static final String PAY_CANCLE = "6001";
    private static final String PAY_NET_ERR = "6002";
    private static final String PAY_WAIT_CONFIRM = "8000";
    //微信支付
    private IWXAPI mWxApi;
    private CommonReceiver commonReceiver;

    @Override
    public void initComponents() {
        commonReceiver = new CommonReceiver();
        // A broadcast with this action reaches receiverDone and closes the screen; it is
        // registered here and unregistered in onDestroy, so the two calls must stay paired.
        IntentFilter filter = new IntentFilter("com.nortatra.familytree.finish.chargeactivity");
        commonReceiver.setCallBack(this);
        registerReceiver(commonReceiver,filter);

        // The extras come from VipOpenActivity; count, user_coin, spread and spread_coin default
        // to 0 if absent.
        type = getIntent().getStringExtra("type");
        payKey = getIntent().getStringExtra("payKey");
        count = getIntent().getIntExtra("count",0);
        user_coin = getIntent().getIntExtra("user_coin",0);
        spread = getIntent().getIntExtra("spread",0);
        spread_coin = getIntent().getIntExtra("spread_coin",0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(commonReceiver);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_vip_pay3);
        tv_count = (TextView)findViewById(R.id.tv_count);
        tv_type = (TextView)findViewById(R.id.tv_type);
        tv_local = (TextView)findViewById(R.id.tv_local);
        tv_submit = (TextView)findViewById(R.id.tv_submit);
        tv_mark = (TextView)findViewById(R.id.tv_mark);
        ll_alipay = (LinearLayout)findViewById(R.id.ll_alipay);
        ll_wechart = (LinearLayout)findViewById(R.id.ll_wechart);
        ll_local = (LinearLayout)findViewById(R.id.ll_local);
        rb_alipay = (RadioButton)findViewById(R.id.rb_alipay);
        rb_wehcart = (RadioButton)findViewById(R.id.rb_wehcart);
        rb_local = (RadioButton)findViewById(R.id.rb_local);
    }

    @Override
    public void initListener() {
        // The three rows act as one radio group by hand: each click sets payType and checks only
        // its own button, because the buttons are not grouped by a RadioGroup.
        ll_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 0;
                rb_alipay.setChecked(true);
                rb_wehcart.setChecked(false);
                rb_local.setChecked(false);
            }
        });
        ll_wechart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 1;
                rb_alipay.setChecked(false);
                rb_wehcart.setChecked(true);
                rb_local.setChecked(false);
            }
        });
        ll_local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 2;
                rb_alipay.setChecked(false);
                rb_wehcart.setChecked(false);
                rb_local.setChecked(true);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type passed to sendPayReq becomes the request flag that its callback
                // branches on: 2 for Alipay, 1 for WeChat.
                if(payType == 0){
                    sendPayReq(2);
                }else if(payType == 1){
                    sendPayReq(1);
                }else {
                    localPay();
                }
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("会员支付");

        mWxApi= WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");

        // Matches the initial payType of 0, so Alipay is preselected without a click.
        rb_alipay.setChecked(true);
        rb_wehcart.setChecked(false);
        rb_local.setChecked(false);

        tv_type.setText(type);
        tv_count.setText("¥"+count);
        // Coin payment is offered only when the balance covers spread_coin. For example, user_coin
        // 500 and spread_coin 300 enable the row, while user_coin 200 disables it, hides its
        // button and shows tv_mark, so payType can never become 2.
        if(user_coin >= spread_coin){
            tv_mark.setVisibility(View.GONE);
            rb_local.setVisibility(View.VISIBLE);
            tv_local.setText("使用家宝金兑换 余额"+user_coin);
            ll_local.setEnabled(true);
        }else{
            ll_local.setEnabled(false);
            tv_mark.setVisibility(View.VISIBLE);
            rb_local.setVisibility(View.GONE);
            tv_local.setText("使用家宝金兑换 余额"+user_coin);
        }
    }
    /**
     * Serves only the local coin payment, which uses flag 0; on code "2000" the server message is
     * shown and the screen closes, otherwise only the message is shown.
     */
    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject data, int requestFlag) {
            super.onSuccess(headers, data, requestFlag);
            String msg = data.getString("msg");
            String code = data.getString("code");
            if (requestFlag == 0) {
                if (code.equals("2000")) {
                    ToastUtil.showToast(msg);
                    finish();
                }else{
                    ToastUtil.showToast(msg);
                }
            }
        }

        @Override
        public void onFailure(int requestFlag, String msg, int statusCode) {
            super.onFailure(requestFlag, msg, statusCode);
        }
    };
    /**
     * The fee sent is spread from the check response, not the displayed count, and payKey travels
     * as order_time.
     */
    public void localPay(){
        LocalPayReq req = new LocalPayReq();
        req.setUid(SPUtil.getString(this,"uid"));
        req.setOrder_time(payKey);
        req.setOrder_fee(spread+"");

        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.LOCAL_CHARGE_VIP);
        request.setReqBean(req);
        request.setRequestFlag(0);
        request.start(callback);
    }

    /**
     * Shows a progress dialog that is dismissed only in the success callback below, then sends the
     * fee (spread) and payKey in the same fields that localPay uses.
     */
    private void sendPayReq(final int type){
        showProgressDialog(this);
        PayReqBean reqBean = new PayReqBean();
        reqBean.setUid(SPUtil.getString(this,"uid"));
        reqBean.setType(type+"");
        reqBean.setOrder_fee(spread+"");
        reqBean.setOrder_time(payKey+"");
        HttpRequest request = HttpRequest.getInstance();
        request.setReqBean(reqBean);
        request.setRequestFlag(type);
        request.setUrl(HttpAddress.VIP_RECHARGE);
        request.start(new HttpCallBack(this){
            @Override
            protected void onSuccess(Headers headers, JSONObject data, int requestFlag) {
                super.onSuccess(headers, data, requestFlag);
                dismissProgressDialog();
                String code = data.getString("code");
                // Only a "2000" code reaches the payment SDKs; any other code shows the server's
                // msg.
                if("2000".equals(code)) {
                    if (requestFlag == 1) {
                        try{
                            JSONObject rs = data.getJSONObject("data");
                            if(rs !=null){
                                // The WeChat payment fields are copied one by one from
                                // wx_parameters; the request goes out only if that object exists
                                // and mWxApi was created in initData.
                                JSONObject wx_json = rs.getJSONObject("wx_parameters");
                                if (wx_json != null&&mWxApi!=null){
                                    PayReq payReq = new PayReq();
                                    try{
                                        payReq.appId = wx_json.getString("appid");
                                        payReq.partnerId = wx_json.getString("partnerid");
                                        payReq.prepayId = wx_json.getString("prepayid");
                                        payReq.nonceStr = wx_json.getString("noncestr");
                                        payReq.timeStamp = wx_json.getString("timestamp");
                                        payReq.packageValue = wx_json.getString("package");
                                        payReq.sign = wx_json.getString("sign");
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    mWxApi.sendReq(payReq);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else if (requestFlag == 2) {
                        JSONObject obj = null;
                        try{
                            obj = data.getJSONObject("data");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if(obj!=null) {
                            // payV2 blocks until the payment ends, so it runs on its own thread;
                            // its result map is posted as message 1 to mHandler rather than
                            // handled on that thread.
                            final String  alipay_json = obj.getString("alipay_parameters");
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    PayTask alipay = new PayTask(VipPaysActivity.this);
                                    Map<String, String> result = alipay.payV2(alipay_json,true);
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = 1;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            thread.start();
                        }
                    }else {
                        // Reached only for flags other than 1 and 2, which sendPayReq never
                        // passes.
                        customviews.ToastUtil.showToast(FamilyApplication.myApplication,"未知支付方式");
                    }

                }else{
                    customviews.ToastUtil.showToast(FamilyApplication.myApplication,data.getString("msg"));
                }
            }
        });

    }

    @Override
    public void receiverDone() {
        finish();
    }
    private void payWaitConfirm() {
        customviews.ToastUtil.showToast(FamilyApplication.myApplication,"交易待确认");
    }

    private void payCanceled() {
        customviews.ToastUtil.showToast(FamilyApplication.myApplication,"订单已经取消");
    }
    /**
     * The only Alipay outcome that closes the screen; cancel, pending and error outcomes leave it
     * open so another method can be tried.
     */
    private void paySuccessed() {
        customviews.ToastUtil.showToast(FamilyApplication.myApplication,"支付成功");
        finish();
    }
    private void payFailed(String s) {
        customviews.ToastUtil.showToast(FamilyApplication.myApplication,"支付错误 : " + s);
    }

    /**
     * Static and holding the activity through a SoftReference, so queued messages do not hold a
     * strong reference to the activity.
     */
    static class AliPayHandler extends Handler {
        private final static String TAG = "app_alipay";
        private SoftReference<VipPaysActivity> activitySoftReference;

        public AliPayHandler(VipPaysActivity vipPaysActivity) {
            activitySoftReference = new SoftReference<>(vipPaysActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VipPaysActivity currentActivity = activitySoftReference.get();
            // Expects msg.obj to be the Map returned by payV2; AliPayResult reads the status code
            // from it.
            AliPayResult aliPayResult = new AliPayResult((Map<String, String>) msg.obj);
            String statusCode = aliPayResult.getResultStatus();
            Log.d(TAG, "statusCode = " + statusCode);
            // Compares the status code with the constants: "9000" succeeds, "6001" cancels, "6002"
            // reports a network error, "8000" waits for confirmation, and any other value,
            // including "4000", gives the unknown-error message.
            if (statusCode.equals(PAY_OK)) {
                currentActivity.paySuccessed();
            } else if (statusCode.equals(PAY_CANCLE)) {
                currentActivity.payCanceled();
            } else if (statusCode.equals(PAY_NET_ERR)) {
                currentActivity.payFailed(NETWORK_ERR);
            } else if (statusCode.equals(PAY_WAIT_CONFIRM)) {
                currentActivity.payWaitConfirm();
            } else {
                currentActivity.payFailed(UNKNOW_ERR);
            }
        }
    }
}
