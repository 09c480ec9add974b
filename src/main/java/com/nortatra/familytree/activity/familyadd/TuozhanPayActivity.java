/*
 * Lets a user open or upgrade a membership tier and pay for it through WeChat Pay or Alipay. On
 * start it fetches the tier list with request code 0. The reply sets rnumber, which picks between
 * an "open" layout that needs a typed ID and an "upgrade" layout that shows the existing number,
 * and it greys out tiers at or below distribute_vip_type. Tapping a tier stores its vip_type and
 * price, and tapping a payment row stores currentype. The pay button then sends an order request
 * whose request code equals currentype, so onSucceed can tell the WeChat and Alipay replies apart.
 * Alipay results return through AliPayHandler on the main thread, and a "com.refresh.tuozhanpay"
 * broadcast closes the screen.
 */
package com.nortatra.familytree.activity.familyadd;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.pay.AliPayResult;
import com.nortatra.familytree.util.CommonReceiver;
import com.nortatra.familytree.vo.response.TuozhanPayVo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;
import commonutils.StringUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TuozhanPayActivity extends BaseActivity implements HttpListener,CommonReceiver.CommonReceiverCallBack {

    /**
     * Text appended to the payment error toast when Alipay reports a network failure.
     */
    public static final String NETWORK_ERR = "网络错误";
    private ListView lv_list;
    private LinearLayout ll_open,ll_xufei,ll_wx,ll_alipay;
    private TextView tv_bianhao,tv_wechart,tv_alipay,tv_pay,tv_right;
    private EditText et_bianhao;
    private TuozhanPayAdapter adapter;
    private ArrayList<TuozhanPayVo> arrayList;
    private CommonReceiver commonReceiver;
    private IWXAPI mWxApi;
    /**
     * rnumber 0 means the user has no existing number (open mode). currentype 0 means no payment
     * method is chosen, 1 is WeChat and 2 is Alipay. distribute_vip_type is the user's current
     * tier from the server, and is_free 1 shows the free-open link.
     */
    private int rnumber = 0,currentype = 0,distribute_vip_type,is_free;
    /**
     * Both stay empty until a selectable tier row is tapped, and sendPayRequest refuses to send
     * while currentvip_type is empty.
     */
    private String currentvip_type = "",currentorder_fee = "";

    /**
     * Alipay resultStatus strings that AliPayHandler compares against.
     */
    private static final String PAY_WAIT_CONFIRM = "8000";
    private static final String PAY_OK = "9000";
    private static final String PAY_FAILED = "4000";
    private static final String PAY_CANCLE = "6001";
    private static final String PAY_NET_ERR = "6002";
    public static final String UNKNOW_ERR = "未知错误";

    @Override
    public void initComponents() {
        // 通用的receiver，收到广播后关闭页面
        commonReceiver = new CommonReceiver();
        // The receiver stays registered until onDestroy, and its callback is receiverDone, which
        // finishes this screen.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.refresh.tuozhanpay");
        registerReceiver(commonReceiver, filter);
        commonReceiver.setCallBack(this);
        arrayList = new ArrayList<TuozhanPayVo>();
        // The adapter wraps the same arrayList instance that onSucceed later refills, so
        // notifyDataSetChanged picks up the new rows.
        adapter = new TuozhanPayAdapter(TuozhanPayActivity.this,arrayList,R.layout.item_tuozhanpay);
        // A missing extra defaults to 0, which hides the free-open link in initData.
        is_free = getIntent().getIntExtra("is_free",0);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in initComponents, so the receiver does not outlive
        // the activity.
        unregisterReceiver(commonReceiver);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_tuzhan_pay);
        ll_open = (LinearLayout) findViewById(R.id.ll_open);
        ll_xufei = (LinearLayout) findViewById(R.id.ll_xufei);
        ll_wx = (LinearLayout) findViewById(R.id.ll_wx);
        ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
        tv_wechart = (TextView) findViewById(R.id.tv_wechart);
        tv_alipay = (TextView) findViewById(R.id.tv_alipay);
        tv_bianhao = (TextView) findViewById(R.id.tv_bianhao);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        et_bianhao = (EditText) findViewById(R.id.et_bianhao);
        lv_list = (ListView) findViewById(R.id.lv_list);
        tv_right = (TextView) findViewById(R.id.tv_right);
    }

    @Override
    public void initListener() {
        ll_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides marking WeChat, this value is sent as the order "type" and reused as the
                // request code, so the reply lands in the what == 1 branch.
                currentype = 1;
                tv_wechart.setSelected(true);
                tv_alipay.setSelected(false);
            }
        });
        ll_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Value 2 routes the order reply to the what == 2 branch, which starts the Alipay
                // flow.
                currentype = 2;
                tv_wechart.setSelected(false);
                tv_alipay.setSelected(true);
            }
        });
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tier, payment method and ID are all checked inside sendPayRequest, so taps with
                // missing choices only show a toast.
                sendPayRequest(currentype);
            }
        });
    }

    @Override
    public void initData() {
        //初始化微信支付
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // Registering the app id is what allows mWxApi.sendReq in onSucceed to hand the order to
        // WeChat.
        mWxApi.registerApp("YOUR_WX_APP_ID");

        lv_list.setAdapter(adapter);
        // Request code 0 sends the tier list reply to the what == 0 branch of onSucceed.
        getList();
        tv_right.setVisibility(is_free == 1 ? View.VISIBLE : View.GONE);
        tv_right.setText("免费开通");
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The free-open path lives in another screen; onResume hides this link once the
                // 365SuccessSP flag reads "1".
                startActivity(new Intent(TuozhanPayActivity.this,Tuozhan365PayActivity.class));
            }
        });
    }

    private void getList(){
        Request request = new FastJsonRequest(HttpAddress.FENXIAO_OPEN_TYPE);
        request.add("uid", SPUtil.getString(this,"uid"));
        request(0,request,this,false,true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A "1" flag hides the free-open link and resets the flag to "0", so the flag takes effect
        // once per success.
        String str = SPUtil.getString(this,"365SuccessSP");
        if(!StringUtil.isEmpty(str) && "1".equals(str)){
            is_free = 0;
            tv_right.setVisibility(View.GONE);
            SPUtil.putString(this,"365SuccessSP","0");
        }
    }

    /**
     * Checks run in this order: tier chosen, payment method chosen, then the ID in open mode. Each
     * failed check shows a toast and sends nothing. In upgrade mode rnumber is sent unchanged and
     * the text field is ignored.
     */
    private void sendPayRequest(int state){
        Request request = new FastJsonRequest(HttpAddress.FENXIAO_OPEN);
        request.add("uid", SPUtil.getString(this,"uid"));
        if(StringUtil.isEmpty(currentvip_type)){
            ToastUtil.showToast(this,"您还没有选择开通的会员等级");
            return;
        }
        request.add("vip_type",currentvip_type);
        if(currentype == 0){
            ToastUtil.showToast(this,"您还没有选择支付方式");
            return;
        }
        request.add("type",currentype);
        request.add("order_fee",currentorder_fee);
        int sendnumber = rnumber;
        if(rnumber == 0) {
            // Open mode needs a positive-looking numeric ID. For example, "12345" sends 12345,
            // while "", "abc", "0", or a value too large for int shows the same toast.
            if (StringUtil.isEmpty(et_bianhao.getText().toString())) {
                ToastUtil.showToast(this, "请输入姓氏传承ID");
                return;
            }
            int bainumber;
            try {
                bainumber = Integer.parseInt(et_bianhao.getText().toString());
            } catch (NumberFormatException e) {
                ToastUtil.showToast(this, "请输入姓氏传承ID");
                return;
            }
            if(bainumber == 0){
                ToastUtil.showToast(this, "请输入姓氏传承ID");
                return;
            }
            sendnumber = bainumber;
        }
        request.add("rnumber",sendnumber);
        // state equals currentype (1 or 2), so the reply is dispatched to the matching payment
        // branch.
        request(state,request,this,false,true);
    }

    @Override
    public void onSucceed(int what, Response response) {
        JSONObject result = (JSONObject) response.get();
        // Only replies with code "2000" are acted on; any other code leaves the screen unchanged.
        if("2000".equals(result.getString("code"))){
            if(what == 0){
                JSONObject data = result.getJSONObject("data");
                if(data != null){
                    // Zero switches to the "开通会员" layout with the editable ID. Any other value
                    // switches to "升级会员", shows the number, and makes sendPayRequest reuse it.
                    rnumber = data.getInteger("rnumber");
                    if(rnumber == 0){
                        titleLeftAndCenter("开通会员");
                        ll_open.setVisibility(View.VISIBLE);
                        ll_xufei.setVisibility(View.GONE);
                    }else{
                        titleLeftAndCenter("升级会员");
                        tv_bianhao.setText(rnumber+"");
                        ll_open.setVisibility(View.GONE);
                        ll_xufei.setVisibility(View.VISIBLE);
                    }
                    distribute_vip_type = data.getInteger("distribute_vip_type");
                    List<TuozhanPayVo> templist = JSON.parseArray(data.getJSONArray("vip_data").toJSONString(),TuozhanPayVo.class);
                    // A tier is selectable only if it is strictly above the current one. For
                    // example, with distribute_vip_type 2, tiers 1 and 2 are greyed out and tier 3
                    // can be chosen.
                    for(TuozhanPayVo vo:templist){
                        if(vo.vip_type > distribute_vip_type){
                            vo.canNotSelect = false;
                        }else{
                            vo.canNotSelect = true;
                        }
                    }
                    // The list is refilled in place rather than replaced, because the adapter
                    // keeps a reference to this exact list.
                    arrayList.clear();
                    arrayList.addAll(templist);
                    adapter.notifyDataSetChanged();
                }
            }else if(what == 1){
                JSONObject data = result.getJSONObject("data");
                if(data != null){
                    JSONObject wxpayinfo = data.getJSONObject("wx_parameters");
                    if(wxpayinfo != null) {
                        if (mWxApi != null) {
                            // The server's wx_parameters keys map one to one onto the PayReq
                            // fields that WeChat needs to open its payment sheet.
                            PayReq req = new PayReq();
                            try {
                                req.appId = wxpayinfo.getString("appid");
                                req.partnerId = wxpayinfo.getString("partnerid");
                                req.prepayId = wxpayinfo.getString("prepayid");
                                req.nonceStr = wxpayinfo.getString("noncestr");
                                req.timeStamp = wxpayinfo.getString("timestamp");
                                req.packageValue = wxpayinfo.getString("package");
                                req.sign = wxpayinfo.getString("sign");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mWxApi.sendReq(req);
                        }
                    }
                }
            }else if(what == 2){
                JSONObject data = result.getJSONObject("data");
                // alipay_parameters is the order string handed straight to the Alipay SDK.
                final String alipay_parameters = data.getString("alipay_parameters");
                // payV2 blocks until the user finishes in Alipay, so it runs on a worker thread.
                // Its result map is posted to mHandler as message what 1 and handled on the main
                // thread.
                Thread payThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        PayTask alipay = new PayTask(TuozhanPayActivity.this);
                        Map<String, String> payResultMap = alipay.payV2(alipay_parameters, true);
                        Message payResultMsg = mHandler.obtainMessage();
                        payResultMsg.what = 1;
                        payResultMsg.obj = payResultMap;
                        mHandler.sendMessage(payResultMsg);
                    }
                };
                payThread.start();
            }
        }
    }

    @Override
    public void onFailed(int what, Response response) {

    }

    @Override
    public void receiverDone() {
        // Invoked through the CommonReceiver callback when the "com.refresh.tuozhanpay" broadcast
        // arrives.
        finish();
    }

    /**
     * 支付宝回调的Handler
     */
    static class AliPayHandler extends Handler {
        private static final String TAG = "zyx_alipay";
        /**
         * A SoftReference keeps the handler from holding a strong reference to the activity.
         */
        private SoftReference<TuozhanPayActivity> activitySoftReference;

        public AliPayHandler(TuozhanPayActivity activity) {
            activitySoftReference = new SoftReference<TuozhanPayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TuozhanPayActivity activity = activitySoftReference.get();
            // msg.obj is the map returned by payV2, and AliPayResult reads its resultStatus.
            AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
            String statusCode = payResult.getResultStatus();
            Log.d(TAG, "statusCode = " + statusCode);
            // "9000" means success, "6001" cancellation, "6002" network error and "8000" pending
            // confirmation. Every other status, including "4000", shows the unknown-error toast.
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

    private void payWaitConfirm() {
        customviews.ToastUtil.showToast(FamilyApplication.myApplication, "交易待确认");
    }

    private void payCanceled() {
        customviews.ToastUtil.showToast(FamilyApplication.myApplication, "订单已经取消");
    }

    private void paySuccessed() {
        customviews.ToastUtil.showToast(FamilyApplication.myApplication, "支付成功");
        // Only a confirmed payment closes the screen; the cancelled, pending and failed outcomes
        // leave it open so the user can retry.
        finish();
    }

    private void payFailed(String message) {
        customviews.ToastUtil.showToast(FamilyApplication.myApplication, "支付错误 : " + message);
    }

    //支付宝相关
    private AliPayHandler mHandler = new AliPayHandler(this);

    /**
     * An inner class, so row taps write straight into the activity's selection fields and
     * arrayList.
     */
    class TuozhanPayAdapter extends CommonAdapter<TuozhanPayVo>{

        public TuozhanPayAdapter(Context context, List<TuozhanPayVo> mDatas, int layoutResId) {
            super(context, mDatas, layoutResId);
        }

        @Override
        public void convert(AdapterViewHolder holder, final TuozhanPayVo item, final int position) {
            LinearLayout ll_item = holder.getView(R.id.ll_item);
            TextView tv_levelname = holder.getView(R.id.tv_levelname);
            TextView tv_money = holder.getView(R.id.tv_money);
            TextView tv_select = holder.getView(R.id.tv_select);
            tv_levelname.setText(item.vip_name);
            tv_money.setText("¥"+item.money);
            // Tiers at or below the user's current one are greyed out and lose their selection
            // marker.
            if(item.canNotSelect) {
                tv_levelname.setTextColor(getResources().getColor(R.color.colorTextHint));
                tv_select.setVisibility(View.GONE);
            }else{
                tv_levelname.setTextColor(getResources().getColor(R.color.colorTextMain));
                tv_select.setVisibility(View.VISIBLE);
            }
            if(item.isSelcted){
                tv_select.setSelected(true);
            }else{
                tv_select.setSelected(false);
            }
            ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is single-choice: every flag is cleared, then this row is marked,
                    // and taps on greyed-out rows do nothing.
                    if(!item.canNotSelect) {
                        for(TuozhanPayVo vo:arrayList){
                            vo.isSelcted = false;
                        }
                        // These two values become the vip_type and order_fee that sendPayRequest
                        // sends.
                        currentvip_type = item.vip_type+"";
                        currentorder_fee = item.money;
                        arrayList.get(position).isSelcted = true;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
