/*
 * Shows a membership offer and takes payment for it through the WeChat or Alipay SDK. On setup it
 * registers a WeChat API handle and asks the server for the plan with request id 0, then keeps the
 * returned vip_type and money for the pay request. Tapping a payment row sets currentype to 1
 * (WeChat) or 2 (Alipay), and that same value is sent as the request id, so onSucceed uses it to
 * pick how to launch the payment. Alipay results come back through AliPayHandler to the toast
 * methods at the end. The screen closes on Alipay success, on receiverDone, or on a resume that
 * finds the stored WeChat flag set to "1".
 */
package com.nortatra.familytree.activity.familyadd;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.pay.AliPayResult;
import com.nortatra.familytree.util.CommonReceiver;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;

import java.lang.ref.SoftReference;
import java.util.Map;

public class OpenFamilyIntroActivity extends BaseActivity implements HttpListener, CommonReceiver.CommonReceiverCallBack {
    /**
     * These codes are compared against AliPayResult.getResultStatus() in AliPayHandler; "4000" has
     * no branch of its own there, so it falls to the unknown-error case.
     */
    private static final String PAY_CANCLE = "6001"; //取消支付
    private static final String PAY_NET_ERR = "6002"; //网络错误
    private static final String PAY_FAILED = "4000"; //支付失败
    private static final String PAY_WAIT_CONFIRM = "8000"; //待确认状态
    /**
     * Text appended after "支付错误 : " in the failure toast that payFailed shows.
     */
    public static final String UNKNOW_ERR = "未知错误";
    public static final String NETWORK_ERR = "网络错误";
    private static final String PAY_OK = "9000"; //支付成功

    private CommonReceiver commonReceiver;

    /**
     * 0 means no method is chosen, and sendPayRequest then stops with a toast; the value is also
     * the request id that onSucceed branches on.
     */
    private int currentype = 0;//当前支付方式
    private IWXAPI mWxApi;

    /**
     * Filled from the plan reply and sent as order_fee; it stays 0 until that reply has arrived.
     */
    private double currentorder_fee;
    private int rnumber = 0;
    /**
     * Created together with the activity so the Alipay worker thread can post its result back to
     * the thread that owns this handler.
     */
    private AliPayHandler mHandler = new AliPayHandler(this);

    private LinearLayout ll_open;
    private LinearLayout ll_wx;
    private LinearLayout ll_alipay;
    private TextView tv_wechart;
    private TextView tv_alipay;
    private TextView tv_pay;
    private EditText et_bianhao;
    private TextView tv_levelname;
    private TextView tv_money;
    private TextView tv_select;

    /**
     * Filled from the plan reply and sent as vip_type, so the server is charged for the plan shown
     * on screen.
     */
    private int currentvip_type;

    @Override
    public void initComponents() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_open_family_intro);
        ll_open = (LinearLayout) findViewById(R.id.ll_open);
        ll_wx = (LinearLayout) findViewById(R.id.ll_wx);
        ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
        tv_wechart = (TextView) findViewById(R.id.tv_wechart);
        tv_alipay = (TextView) findViewById(R.id.tv_alipay);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        et_bianhao = (EditText) findViewById(R.id.et_bianhao);
        tv_levelname = (TextView) findViewById(R.id.tv_levelname);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_select = (TextView) findViewById(R.id.tv_select);
    }

    @Override
    public void initListener() {
        // Each row selects its own label and clears the other, so only one method shows as chosen.
        ll_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentype = 1;
                tv_wechart.setSelected(true);
                tv_alipay.setSelected(false);
            }
        });

        ll_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentype = 2;
                tv_wechart.setSelected(false);
                tv_alipay.setSelected(true);
            }
        });

        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               sendPayRequest(currentype);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("开通会员");
        // The same app id is used to create and to register the handle, and registration must
        // happen before sendReq can pass a payment to WeChat.
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",
                true);
        mWxApi.registerApp("YOUR_WX_APP_ID");
        // Request id 0 routes the reply to the plan branch of onSucceed.
        getInfo();
    }

    private void getInfo() {
        Request infoRequest = new FastJsonRequest(HttpAddress.PAY_INFO);
        request(0, infoRequest, this, false, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag lives in application-wide preferences. It is reset to "0" before finishing, so
        // a later resume of a new instance does not close it straight away.
        if ("1".equals(SPUtil.getString(FamilyApplication.myApplication, "jiapu_wx_flag"))) {
            SPUtil.putString(FamilyApplication.myApplication, "jiapu_wx_flag", "0");
            finish();
        }
    }

    /**
     * From the pay button, type equals currentype and becomes the request id, so the reply reaches
     * the WeChat (1) or Alipay (2) branch.
     */
    private void sendPayRequest(int type){
        Request payRequest = new FastJsonRequest(HttpAddress.RECHARGE_VIP);
        payRequest.add("uid", SPUtil.getString(OpenFamilyIntroActivity.this, "uid"));
        payRequest.add("vip_type", currentvip_type);
        if(currentype == 0){
            ToastUtil.showToast(OpenFamilyIntroActivity.this, "您还没有选择支付方式");
            return;
        }
        payRequest.add("type", currentype);
        payRequest.add("order_fee", currentorder_fee);
        // The typed number is sent exactly as entered, so an empty field goes out as an empty
        // string.
        payRequest.add("rnumber", et_bianhao.getText().toString());

        request(type, payRequest, this, false, true);
    }



    @Override
    public void onSucceed(int what, Response response) {
        JSONObject jsonObject = (JSONObject) response.get();
        String str = jsonObject.getString("code");
        // Replies with any code other than "2000" are ignored, and so are request ids other than
        // 0, 1 and 2.
        if("2000".equals(str)){
            if(what == 0){
                JSONObject dataObject = jsonObject.getJSONObject("data");
                if(dataObject != null){
                    tv_levelname.setText(dataObject.getString("vip_name"));
                    tv_money.setText("¥"+dataObject.getString("money"));
                    tv_select.setSelected(true);
                    currentvip_type = dataObject.getInteger("vip_type");
                    currentorder_fee = dataObject.getDouble("money");
                }
            }
            else if(what == 1){
                JSONObject dataObject = jsonObject.getJSONObject("data");
                if(dataObject != null){
                    JSONObject appObject = dataObject.getJSONObject("wx_parameters");
                    if(appObject != null && mWxApi != null){
                            PayReq req = new PayReq();
                            // Any failure while copying fields is only printed. sendReq still runs
                            // with whatever fields were set before the failure.
                            try {
                                req.appId = appObject.getString("appid");
                                req.partnerId = appObject.getString("partnerid");
                                req.prepayId = appObject.getString("prepayid");
                                req.nonceStr = appObject.getString("noncestr");
                                req.timeStamp = appObject.getString("timestamp");
                                req.packageValue = appObject.getString("package");
                                req.sign = appObject.getString("sign");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The application-wide field is written before sendReq, so it already
                            // holds 2 when WeChat opens.
                            FamilyApplication.wxPayType = 2;
                            mWxApi.sendReq(req);
                    }
                }
            }
            else if(what == 2){//支付宝
                JSONObject dataObject = jsonObject.getJSONObject("data");
                final String alipay_parameters = dataObject.getString("alipay_parameters");
                // payV2 blocks until the Alipay flow ends, so it runs on a new thread. The true
                // argument asks the SDK to show its loading view.
                Thread payThread = new Thread() {
                    public void run() {
                        super.run();
                        PayTask alipay = new PayTask(OpenFamilyIntroActivity.this);
                        Map<String, String> result = alipay.payV2(alipay_parameters, true);

                        // Views cannot be touched from this thread, so the result map is posted
                        // with what = 1 to mHandler, which handles it on the thread that created
                        // the handler.
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };

                payThread.start();
            }
        }
    }

    @Override
    public void onFailed(int what, Response response) {

    }


    /**
     * CommonReceiver calls this back, and the screen closes.
     */
    @Override
    public void receiverDone() {
        finish();
    }

    /**
     * Keeps the activity only through a SoftReference, so a pending message does not hold it
     * strongly.
     */
    static class AliPayHandler extends Handler {
        private SoftReference<OpenFamilyIntroActivity> activitySoftReference;
        private static final String TAG = "zyx_alipay";

        public AliPayHandler(OpenFamilyIntroActivity activity){
            activitySoftReference = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OpenFamilyIntroActivity activity = activitySoftReference.get();
            AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
            String statusCode = payResult.getResultStatus();
            Log.d(TAG, "statusCode = " + statusCode);
            // For example, "6002" calls payFailed(NETWORK_ERR), which toasts "支付错误 : 网络错误", while
            // "4000" or any unlisted code shows the unknown-error text.
            if(statusCode.equals(PAY_OK)){
                activity.paySuccessed();
            }else if (statusCode.equals(PAY_CANCLE)){
                activity.payCanceled();
            }else if(statusCode.equals(PAY_NET_ERR)){
                activity.payFailed(NETWORK_ERR);
            }else if(statusCode.equals(PAY_WAIT_CONFIRM)){
                activity.payWaitConfirm();
            }else{
                activity.payFailed(UNKNOW_ERR);
            }
        }
    }



    private void payWaitConfirm(){
        customviews.ToastUtil.showToast(FamilyApplication.myApplication, "交易待确认");
    }
    private void payCanceled(){
        //取消支付
        customviews.ToastUtil.showToast(FamilyApplication.myApplication, "订单已经取消");
    }
    /**
     * Only success closes the screen; cancel, pending and failure keep it open so the user can try
     * again.
     */
    private void paySuccessed(){
        //支付成功
        customviews.ToastUtil.showToast(FamilyApplication.myApplication, "支付成功");
        finish();
    }
    private void payFailed(String errMsg){
        //支付失败
        customviews.ToastUtil.showToast(FamilyApplication.myApplication, "支付错误 : " + errMsg);
    }
}
