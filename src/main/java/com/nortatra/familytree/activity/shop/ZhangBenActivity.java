/*
 * Shows the user's book balance and a paged list of coin records, and lets the user pay to open
 * the book through WeChat Pay or Alipay. The list is fetched through the HttpRequest singleton
 * with callback. downRefresh and upRefresh record which pull gesture started a request, so the
 * callback closes the right indicator, and currentPage decides whether parseData replaces or
 * appends rows. The fee openPayNum comes from the list response, so the confirm dialog and the
 * recharge request depend on that load. Confirming the dialog opens a payment popup, and the
 * chosen channel posts BOOK_RECHARGE; onSucceed then hands the returned parameters to the matching
 * SDK, and Alipay results come back through AliPayHandler.
 */
package com.nortatra.familytree.activity.shop;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.adapter.MyFamilyCoinAdapter;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.pay.AliPayResult;
import com.nortatra.familytree.vo.request.CoinReqBean;
import com.nortatra.familytree.vo.response.FamilyCoinRspBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;

import customviews.CstWarnDialog;
import customviews.ToastUtil;
import customviews.WrapListView;
import customviews.cstview.MyTextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import refreshframe.PullToRefreshLayout;

public class ZhangBenActivity extends BaseActivity implements View.OnClickListener
        ,PullToRefreshLayout.OnRefreshListener,CstWarnDialog.DialogAction,HttpListener<JSONObject>{
    private int currentPage =1;
    private MyTextView tv_right,tv_money;
    private ImageView iv_desc;
    private WrapListView lv_coin;
    private MyFamilyCoinAdapter adapter;
    private List<FamilyCoinRspBean> arrayList;
    /**
     * True during a pull-down refresh; it also keeps getList from showing the progress dialog.
     */
    private boolean downRefresh;
    /**
     * True during a load-more; parseData uses it to show the no-more-data toast.
     */
    private boolean upRefresh;
    private int totalPage;
    private int rate;
    private PullToRefreshLayout refresh_layout;
    private Double take_money;
    private Double take_rate;
    private TextView tv_tixian;
    private CstWarnDialog cstWarnDialog;
    /**
     * Fee string taken from "book_vip_money". It is null until the first list response arrives,
     * and it is both shown in the dialog and sent as order_fee.
     */
    private String openPayNum;

    private PopupWindow payPop;
    private View pay_view;
    private ImageView iv_exit;
    private LinearLayout ll_wx, ll_alipay;
    private String mUid;
    @Override
    public void initComponents() {
        pay_view = View.inflate(this, R.layout.pop_pay,null);
        // The popup view is inflated here, before initView, because initView looks up the payment
        // buttons inside pay_view.
        payPop = getPopupWindow(pay_view);

        mUid = SPUtil.getString(this,"uid");
        arrayList = new ArrayList<>();
        adapter = new MyFamilyCoinAdapter(this,arrayList,R.layout.item_coin_list);
        cstWarnDialog = new CstWarnDialog(this);

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_zhang_ben);
        tv_right = (MyTextView) findViewById(R.id.tv_right);
        tv_money = (MyTextView) findViewById(R.id.tv_money);
        iv_desc = (ImageView) findViewById(R.id.iv_desc);
        lv_coin = (WrapListView) findViewById(R.id.lv_coin);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        tv_tixian = (TextView) findViewById(R.id.tv_tixian);

        iv_exit = pay_view.findViewById(R.id.iv_exit);
        ll_wx = pay_view.findViewById(R.id.ll_wx);
        ll_alipay = pay_view.findViewById(R.id.ll_alipay);

    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(this);
        iv_desc.setOnClickListener(this);
        refresh_layout.setOnRefreshListener(this);
        tv_tixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FamilyApplication.isOpenBook){
                    //开启账本
                    cstWarnDialog.showDialogAndSureOrCancel("开通宗室账本需支付 ¥" +openPayNum+"元,确认开通吗?",0,null,null,ZhangBenActivity.this);
                    return;
                }
                Intent intent = new Intent(ZhangBenActivity.this,ZhangBenTiXianActivity.class);
                startActivity(intent);
            }
        });

        iv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payPop.dismiss();
            }
        });

        ll_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup closes as soon as the request is queued, and the result arrives later
                // in onSucceed.
                requestPay(true);
                payPop.dismiss();
            }
        });

        ll_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPay(false);
                payPop.dismiss();
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("宗室账本");
        tv_right.setText("开通账本");
        tv_right.setVisibility(View.VISIBLE);
        lv_coin.setAdapter(adapter);
        loadData();

        // Stored in a static field on FamilyApplication; onSucceed checks it for null before
        // sending a WeChat pay request.
        FamilyApplication.mWxApi = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID",true);
        FamilyApplication.mWxApi.registerApp("YOUR_WX_APP_ID");
    }

    private void loadData() {
        getList();
    }

    private void getList() {
        // Only a plain load, such as the first open or the reload in onResume, shows the progress
        // dialog; pull gestures show their own indicator.
        if (!downRefresh && !upRefresh){
            showProgressDialog(this);
        }
        CoinReqBean reqBean = new CoinReqBean();
        reqBean.setUid(mUid);
        reqBean.setP(currentPage+"");
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setReqBean(reqBean);
        // Flag 0 marks this as the list request for callback.
        httpRequest.setRequestFlag(0);
        httpRequest.setUrl(HttpAddress.MY_BOOK);
        httpRequest.start(callback);
    }

    /**
     * Handles the list request; after a success it clears both gesture flags so the next plain
     * load shows the dialog again.
     */
    HttpCallBack callback = new HttpCallBack(this){

        @Override
        protected void onSuccess(Headers headers, JSONObject bodyJson, final int requestFlag) {
            super.onSuccess(headers, bodyJson, requestFlag);
            String code = bodyJson.getString("code");
            String msg = bodyJson.getString("msg");

            if ("2000".equals(code)){
                JSONObject data = bodyJson.getJSONObject("data");
                // The fee is saved before the list is parsed, so it is set even when the list is
                // empty.
                openPayNum = data.getString("book_vip_money");
                tv_money.setMyText(data.getString("book"));
                JSONArray jsonArray = data.getJSONArray("list");
                parseData(jsonArray);

            }else {
                ToastUtil.showToast(ZhangBenActivity.this,msg);
            }
            // The indicator reports SUCCEED whenever a response arrives, even when code is not
            // "2000"; only onFailure reports FAIL.
            if (downRefresh){//刷新
                downFinsh(PullToRefreshLayout.SUCCEED);
            }
            if (upRefresh){//加载
                upFinsh( PullToRefreshLayout.SUCCEED);
            }

            downRefresh = false;
            upRefresh = false;
        }

        @Override
        public void onFailure(int requestFlag, String message, int errorCode) {
            super.onFailure(requestFlag, message, errorCode);
            if (downRefresh){//刷新
                downFinsh(PullToRefreshLayout.FAIL);
            }
            if (upRefresh){//加载
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again.
                currentPage--;
                upFinsh( PullToRefreshLayout.FAIL);
            }
        }
    };

    private void parseData(JSONArray jsonArray) {
        // Page 1 replaces the list, and later pages append, so page 2's rows follow page 1's.
        if (currentPage == 1){
            arrayList.clear();
        }
        if (jsonArray!=null&&jsonArray.size()==0&&upRefresh){
            ToastUtil.showToast(this,"没有更多数据了");

        }
        if(jsonArray!=null){
            for (int i = 0; i < jsonArray.size(); i++) {
                // Each element is turned back into a JSON string and parsed into a
                // FamilyCoinRspBean.
                FamilyCoinRspBean familyCoinRspBean = JSON.parseObject(jsonArray.get(i).toString(),FamilyCoinRspBean.class);
                arrayList.add(familyCoinRspBean);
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
        currentPage = currentPage+1;
        loadData();
    }

    /*结束刷新*/
    public  void downFinsh(int state){
        refresh_layout.refreshFinish(state);

    }

    /*结束加载*/
    public  void upFinsh(int state){
        refresh_layout.loadmoreFinish(state);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.iv_desc) {
            if (id == R.id.tv_right) {
                cstWarnDialog.showDialogAndSureOrCancel("开通宗室账本需支付 ¥" + openPayNum + "元,确认开通吗?", 0, null, null, this);

            }
        } else {
            startActivity(new Intent(this, ZongshiZhangbenHelpActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
       // A "chongzhi_book" value of "1" forces one reload from page 1; it is then set to "0" so
       // the reload runs once each time the value is set.
       if ("1".equals(SPUtil.getString(FamilyApplication.myApplication,"chongzhi_book"))){
           currentPage = 1;
           loadData();
           SPUtil.putString(FamilyApplication.myApplication,"chongzhi_book","0");
       }
        // Hides the open-book button once FamilyApplication.isOpenBook is true, whether
        // paySuccessed or other code set it.
        tv_right.setVisibility(FamilyApplication.isOpenBook?View.GONE:View.VISIBLE);
    }


    @Override
    public void sureAction() {

    }

    @Override
    public void cancelAction() {

    }

    @Override
    public void sureAndCancleAction(int code) {
        // The popup sits at the bottom of the window; tv_money only provides the window token.
        payPop.showAtLocation(tv_money, Gravity.BOTTOM, 0, 0);
    }


    private static final String PAY_OK = "9000"; // 支付宝回调成功
    private static final String PAY_FAILED = "4000";
    private static final String PAY_CANCLE = "6001"; // 取消支付
    private static final String PAY_NET_ERR = "6002";
    private static final String PAY_WAIT_CONFIRM = "8000";
    public static final String NETWORK_ERR = "网络错误";
    public static final String UNKNOW_ERR = "未知错误";
    /**
     * Static and holds the activity through a SoftReference, so it keeps no strong reference to
     * it. Its messages come from the Alipay pay thread.
     */
    static class AliPayHandler extends Handler {
        private SoftReference<ZhangBenActivity> activitySoftReference;
        private static final String TAG = "zyx_alipay";

        public AliPayHandler(ZhangBenActivity activity) {
            activitySoftReference = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ZhangBenActivity activity = activitySoftReference.get();
            // 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
            AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
            // The status maps as follows: "9000" means success, "6001" means canceled, "6002"
            // gives the network-error text, "8000" means waiting for confirmation, and any other
            // value, including "4000", gives the unknown-error text.
            String statusCode = payResult.getResultStatus();
            Log.d(TAG,"statusCode = " + statusCode);

            // 判断resultStatus 为9000则代表支付成功
            if (statusCode.equals(PAY_OK)) {
                activity.paySuccessed();
            } else{
                if (statusCode.equals(PAY_CANCLE)) {
                    activity.payCanceled();
                } else if (statusCode.equals(PAY_NET_ERR)) {
                    activity.payFailed(NETWORK_ERR);
                } else if(statusCode.equals(PAY_WAIT_CONFIRM)){
                    activity.payWaitConfirm();
                } else {
                    activity.payFailed(UNKNOW_ERR);
                }

            }
        }
    }


    private void requestPay(boolean isWx) {
        FastJsonRequest request = new FastJsonRequest(HttpAddress.BOOK_RECHARGE);
        request.add("uid", mUid);
        request.add("order_fee", openPayNum);
        // The type and the request id are both 1 for WeChat and 2 for Alipay, so onSucceed
        // branches on what.
        request.add("type", isWx ? 1 : 2);
        request(isWx ? 1 : 2, request, this, false, true);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();
        String code = jsonObject.getString("code");
        String msg = jsonObject.getString("msg");
        if ("2000".equals(code)) {
            if (what == 1) {//微信
                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject wx_parameters = data.getJSONObject("wx_parameters");
                // If the parameters or the API object are missing, nothing is sent and no message
                // is shown.
                if (wx_parameters != null && FamilyApplication.mWxApi != null) {
                    PayReq payReq = new PayReq();
                    try {
                        payReq.appId = wx_parameters.getString("appid");
                        payReq.partnerId = wx_parameters.getString("partnerid");
                        payReq.prepayId = wx_parameters.getString("prepayid");
                        payReq.nonceStr = wx_parameters.getString("noncestr");
                        payReq.timeStamp = wx_parameters.getString("timestamp");
                        payReq.packageValue = wx_parameters.getString("package");
                        payReq.sign = wx_parameters.getString("sign");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FamilyApplication.wxPayType = 1;
                    FamilyApplication.mWxApi.sendReq(payReq);
                }
            }
            if (what == 2) {//支付宝
                JSONObject data = jsonObject.getJSONObject("data");
                final String alipay_parameters = data.getString("alipay_parameters");
                // payV2 blocks until the Alipay flow ends, so it runs on a new thread, and the
                // result map is posted to mHandler.
                Thread payThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        PayTask alipay = new PayTask(ZhangBenActivity.this);
                        Map<String, String> result = alipay.payV2(alipay_parameters, true);
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                payThread.start();

            }
        } else {
            ToastUtil.showToast(ZhangBenActivity.this, msg);

        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }

    /**
     * Built during the activity's construction on the main thread, so handleMessage and the toasts
     * it triggers run on that thread.
     */
    private AliPayHandler mHandler = new AliPayHandler(this);

    private void payWaitConfirm() {
        ToastUtil.showToast(this, "交易待确认");
    }
    private void payCanceled() {
        ToastUtil.showToast(this, "已取消支付");
    }
    private void paySuccessed() {
        ToastUtil.showToast(this, "支付成功");
        // Sets the global open flag, which onResume and the withdraw button check to treat the
        // book as opened.
        FamilyApplication.isOpenBook = true;
        tv_right.setVisibility(View.GONE);
    }
    private void payFailed(String msg) {
        ToastUtil.showToast(this, "支付错误 : " + msg);
    }


}
