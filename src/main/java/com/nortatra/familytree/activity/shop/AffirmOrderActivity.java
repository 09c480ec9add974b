/*
 * Drives a single-product order confirmation screen. It fetches a preview of the product and the
 * user's addresses, lets the user pick an address, a quantity and a payment channel, then submits
 * the order and hands payment to Alipay or WeChat Pay. All network replies come back through
 * onSucceed, told apart by request code 0 (preview) or 1 (order submission). Alipay runs on a
 * worker thread and posts its result map to AliPayHandler, which calls the activity's result
 * methods. WeChat outcomes arrive as broadcasts caught by the CommonReceiver registered in
 * initComponents and removed in onDestroy. goodsInfo, addressVO, addressId, count and type form
 * the order state that the submit step reads.
 */
package com.nortatra.familytree.activity.shop;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.pay.AliPayResult;
import com.nortatra.familytree.util.CommonReceiver;
import com.nortatra.familytree.vo.AddressVO;
import com.nortatra.familytree.vo.ShopBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.WrapListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import refreshframe.PullDownRefreshLayout;

/**
 * 功能描述：确认订单
 */
public class AffirmOrderActivity extends BaseActivity implements PullDownRefreshLayout.OnRefreshListener, HttpListener ,CommonReceiver.CommonReceiverIntentCallBack {
    private ImageView btn_jian ,btn_add;
    private TextView tv_add_address, tv_name, tv_phone, tv_address, tv_postage, tv_total, tv_pay ;

    private PullDownRefreshLayout refreshLayout;

    private CommonAdapter adapter;

    /**
     * Backing list for the adapter; onSucceed clears it and puts in only the previewed goods, so
     * it holds at most one entry.
     */
    private ArrayList<ShopBean> passList;
    private WrapListView lv_list ;

    /**
     * Product identifier taken from the launching Intent's "id" extra and sent with every preview
     * request.
     */
    private String id ;

    private RelativeLayout rl_address ;
    private ImageView iv_alipay ,iv_wx ;

    /**
     * addressVO is the address the order is submitted with. defAddress is the first entry flagged
     * is_default in the latest preview reply, or null when there is none.
     */
    private AddressVO addressVO ,defAddress;
    /**
     * Once this is non-empty, whether set from the default or from a picked address, later preview
     * refreshes leave the shown address alone, because onSucceed reads the address list only while
     * this is empty.
     */
    private String addressId ;
    /**
     * Order quantity, kept at 1 or more by the minus button; totalPrice multiplies by it and
     * sendPayRequest sends it as num.
     */
    private int count = 1 ;

    //接收广播
    private CommonReceiver commonReceiver ;

    private JSONObject productData;
    /**
     * Null until the first successful preview reply; the pay button refuses to submit while it is
     * null or has an empty id.
     */
    private ShopBean goodsInfo ;
    private LinearLayout ll_pay_layout;
    private EditText ed_beizhu ;

    @Override
    public void initComponents() {
        // Listens for the two WeChat pay broadcasts and forwards each action to receiverDone; the
        // matching unregister is in onDestroy.
        commonReceiver = new CommonReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.refresh.tuozhanpay");
        intentFilter.addAction("com.refresh.tuozhanpay_cancle");
        commonReceiver.setCallBackIntent(AffirmOrderActivity.this);
        registerReceiver(commonReceiver, intentFilter);

        id = getIntent().getStringExtra("id") ;
        passList = new ArrayList<>();
        adapter = new CommonAdapter<ShopBean>(this ,passList ,R.layout.item_affirm){
            @Override
            public void convert(AdapterViewHolder holder, ShopBean shopBean ,int position) {
                ImageView iv_product = (ImageView) holder.getView(R.id.iv_product);
                TextView tv_desc = (TextView) holder.getView(R.id.tv_desc);
                TextView tv_price = (TextView) holder.getView(R.id.tv_price);
                TextView tv_number = (TextView) holder.getView(R.id.tv_number);

                Glide.with(AffirmOrderActivity.this).load(shopBean.image).into(iv_product);
                tv_desc.setText(shopBean.name);
                String moneyDesc = "";
                // Builds the price label: a non-zero money part gives a ¥ prefix, a non-zero book
                // part adds the 账本 suffix, and the + joiner appears only when both parts are
                // present.
                if(shopBean.money.doubleValue() != 0){
                    moneyDesc = "¥" + shopBean.money;
                }
                if(shopBean.book.doubleValue() != 0){
                    // The + is appended only if a money part was already written, so book-only
                    // goods show just the book amount.
                    moneyDesc = StringUtil.isEmpty(moneyDesc) ? moneyDesc : moneyDesc + "+";
                    moneyDesc = moneyDesc + shopBean.book + "账本";
                }
                tv_price.setText(moneyDesc);
            }

        };
    }

    @Override
    public void initView() {
        // The layout must be inflated before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_affirm_order);
        refreshLayout = (PullDownRefreshLayout) findViewById(R.id.refresh_layout);

        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        tv_add_address = (TextView) findViewById(R.id.tv_add_address);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);

        tv_postage = (TextView) findViewById(R.id.tv_postage);
        tv_total = (TextView) findViewById(R.id.tv_total);

        tv_pay = (TextView) findViewById(R.id.tv_pay);
        lv_list = (WrapListView) findViewById(R.id.lv_list);

        iv_alipay = (ImageView) findViewById(R.id.iv_alipay);
        iv_wx = (ImageView) findViewById(R.id.iv_wx);
        //商品数量加减
        btn_jian = (ImageView) findViewById(R.id.btn_jian) ;
        btn_add = (ImageView) findViewById(R.id.btn_add) ;
        tv_count = (TextView) findViewById(R.id.tv_count) ;

        ll_pay_layout = (LinearLayout) findViewById(R.id.ll_pay_layout) ;
        ed_beizhu = (EditText) findViewById(R.id.ed_beizhu) ;
    }

    private TextView tv_count ;

    @Override
    public void initListener() {
        refreshLayout.setOnRefreshListener(AffirmOrderActivity.this);
        // Request code 0 here is the one onActivityResult matches to read back the chosen address.
        rl_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent() ;
                intent.putExtra("activityName" ,"AffirmOrderActivity");
                intent.setClass(AffirmOrderActivity.this ,SelectAddressActivity.class);
                startActivityForResult(intent ,0);
            }
        });

        //支付方式
        iv_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type 0 means Alipay and 1 means WeChat; the int field starts at 0, so Alipay is
                // the choice until the user taps WeChat.
                type = 0;
                iv_alipay.setImageResource(R.drawable.icon_select_pay_true);
                iv_wx.setImageResource(R.drawable.icon_select_pay);
            }
        });

        iv_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1 ;
                iv_alipay.setImageResource(R.drawable.icon_select_pay);
                iv_wx.setImageResource(R.drawable.icon_select_pay_true);
            }
        });

        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发起支付请求
                if(StringUtil.isEmpty(tv_name.getText().toString().trim())){
                    ToastUtil.showToast(AffirmOrderActivity.this ,"收货地址不能为空") ;
                }else if(goodsInfo == null || StringUtil.isEmpty(goodsInfo.id)){
                    ToastUtil.showToast(AffirmOrderActivity.this ,"商品不能为空") ;
                } else {
                    sendPayRequest();
                }

            }
        });

        btn_jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Clamps at 1 so the quantity never reaches zero or goes negative.
               if(count <= 1){
                   count = 1 ;
               } else {
                   count -- ;
               }

                tv_count.setText("" + count);
                totalPrice();
            }
        });

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-increment, so the label shows the new count before the total is recomputed.
                tv_count.setText("" + ++count);
                totalPrice();
            }
        });
    }

    /**
     * Submits the order under request code 1. It relies on addressVO being set, which the tv_name
     * check in the pay button guarantees. The address is sent as province, city, area and detail
     * joined with no separators, exactly as it is displayed.
     */
    private void sendPayRequest(){
        Request request = new FastJsonRequest(HttpAddress.GOODS_GOODS_ORDER);
        request.add("uid" ,SPUtil.getString(this ,"uid"));
        request.add("goods_id" ,goodsInfo.id);
        request.add("consignee" ,addressVO.consignee);
        request.add("mobile" ,addressVO.mobile);
        request.add("address" ,addressVO.province + addressVO.city + addressVO.area + addressVO.address);
        request.add("address_id" ,addressId);
        request.add("num" ,count);
        request.add("remark" ,ed_beizhu.getText().toString().trim());
        request(1 ,request ,this ,false ,true);
    }

    private int type ;

    /**
     * Recomputes the total from the unit prices and count. For example, money 10 and book 2 with
     * count 3 become 30 and 6, written as the ¥ part, a +, and the 账本 part. It runs after each
     * quantity change and after each preview reply.
     */
    private void totalPrice(){
        String total = "" ;
        try {
            if(goodsInfo.money.doubleValue() != 0){
                total = "¥" + goodsInfo.money * count;
            }
            if(goodsInfo.book.doubleValue() != 0){
                total = StringUtil.isEmpty(total) ? total : total +"+";
                total = total + goodsInfo.book * count + "账本";
            }
        } catch (Exception e) {
            // goods info not loaded yet: show whatever was built so far
        }
        tv_total.setText(total);
    }

    @Override
    public void initData() {
        // The adapter is attached before the first load, so the preview reply can fill the list
        // straight away.
        titleLeftAndCenter("订单详情");
        lv_list.setAdapter(adapter);

        loadData(true);

        // The WeChat API instance lives in the static FamilyApplication.mWxApi; the WeChat branch
        // of onSucceed skips payment if it is still null.
        FamilyApplication.mWxApi = WXAPIFactory.createWXAPI(this ,"WX_APP_ID_PLACEHOLDER" ,true) ;
        FamilyApplication.mWxApi.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    @Override
    public void onRefresh(PullDownRefreshLayout ref) {
       // Pull-to-refresh reloads the preview with the last request flag false, while initData
       // passes true.
       loadData(false);
    }

    /**
     * Always asks for goods_num 1; the chosen quantity enters only through totalPrice and the
     * submitted num.
     */
    private void loadData(boolean isLoad){
        Request request = new FastJsonRequest(HttpAddress.PREV_ORDER);
        request.add("uid" ,SPUtil.getString(this ,"uid"));
        request.add("id" ,id);
        request.add("goods_num" ,1);
        request(0 ,request ,this ,false ,isLoad);
    }

    @Override
    public void onSucceed(int what, Response response) {
        JSONObject jsonObject = (JSONObject) response.get();
        if("2000".equals(jsonObject.getString("code"))){
            if(what == 0){
                JSONObject dataJson = jsonObject.getJSONObject("data") ;
                goodsInfo = JSON.parseObject(dataJson.getString("goods_info") ,ShopBean.class) ;

                // Goods with no money part need no payment channel, so the Alipay and WeChat
                // choice row is hidden.
                if(goodsInfo.money.doubleValue() == 0){
                    ll_pay_layout.setVisibility(View.GONE);
                } else {
                    ll_pay_layout.setVisibility(View.VISIBLE);
                }
                passList.clear();
                passList.add(goodsInfo) ;
                adapter.notifyDataSetChanged();
                totalPrice();

                // The address list is read only while no address has been chosen, so a refresh
                // cannot overwrite a picked address.
                if(StringUtil.isEmpty(addressId)){
                    List<AddressVO> addressList = JSONObject.parseArray(dataJson.getString("address_list") ,AddressVO.class);
                    defAddress = null ;
                    // If the reply has no address_list, the current address display is left
                    // untouched.
                    if(addressList != null){
                        for(AddressVO addressVO : addressList){
                            if(addressVO.is_default == 1){
                                defAddress = addressVO ;
                                break ;
                            }
                        }
                        if(defAddress != null){
                            addressVO = defAddress ;
                            tv_add_address.setVisibility(View.GONE);
                            tv_name.setText("收货人：" + defAddress.consignee);
                            tv_phone.setText(defAddress.mobile);
                            tv_address.setVisibility(View.VISIBLE);
                            tv_address.setText(defAddress.province + defAddress.city + defAddress.area + defAddress.address);
                            addressId = defAddress.id ;
                        } else {
                            tv_add_address.setVisibility(View.VISIBLE);
                            tv_name.setText("");
                            tv_phone.setText("");
                            tv_address.setText("");
                            tv_address.setVisibility(View.GONE);
                        }
                    }
                }
            } else if(what == 1){
               JSONObject dataJson = jsonObject.getJSONObject("data") ;
               // When is_book_pay is 1, no external payment is started: the server message is
               // shown and the user goes straight to PayResultActivity.
               Integer isFinsh = dataJson.getInteger("is_book_pay") ;
               if(isFinsh != null && isFinsh == 1){
                   com.nortatra.familytree.nohttp.ToastUtil.showToast(jsonObject.getString("msg")) ;
                   startActivity(new Intent(AffirmOrderActivity.this ,PayResultActivity.class));
                   finish();
               } else if(type == 0){
                   //支付宝支付
                   final String alipayParam = dataJson.getString("alipay_parameters");

                   // PayTask.payV2 blocks until the Alipay flow ends. Its result map is then
                   // posted to mHandler with what 1, so the UI is updated on the handler's thread.
                   Runnable payRunnable = new Runnable() {
                       @Override
                       public void run() {
                           PayTask alipay = new PayTask(AffirmOrderActivity.this);
                           Map<String, String> result = alipay.payV2(alipayParam, true);
                           Message msg = mHandler.obtainMessage();
                           msg.what = 1;
                           msg.obj = result;
                           mHandler.sendMessage(msg);
                       }
                   };

                   // 必须异步调用
                   Thread payThread = new Thread(payRunnable);
                   payThread.start();
               } else {
                   //微信支付
                   JSONObject wxparamsJson = dataJson.getJSONObject("wx_parameters") ;
                   if(wxparamsJson != null && FamilyApplication.mWxApi != null){
                       PayReq req = new PayReq();
                       try {
                           req.appId = wxparamsJson.getString("appid");
                           req.partnerId = wxparamsJson.getString("partnerid");
                           req.prepayId = wxparamsJson.getString("prepayid");
                           req.nonceStr = wxparamsJson.getString("noncestr");
                           req.timeStamp = wxparamsJson.getString("timestamp");
                           req.packageValue = wxparamsJson.getString("package");
                           req.sign = wxparamsJson.getString("sign");
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                       FamilyApplication.mWxApi.sendReq(req);
                   }
               }
            }

        } else {
            com.nortatra.familytree.nohttp.ToastUtil.showToast(jsonObject.getString("msg")) ;
        }
        refreshLayout.refreshFinish(0);
    }

    @Override
    public void onFailed(int what, Response response) {
        refreshLayout.refreshFinish(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0 && resultCode == RESULT_OK){
            if(data != null){
                Bundle bundle = data.getBundleExtra("bundle") ;
                addressVO = (AddressVO) bundle.getSerializable("addressVO") ;
                tv_add_address.setVisibility(View.GONE);
                tv_name.setText("收货人：" + addressVO.consignee);
                tv_phone.setText(addressVO.mobile);
                tv_address.setVisibility(View.VISIBLE);
                tv_address.setText(addressVO.province + addressVO.city + addressVO.area + addressVO.address);
                tv_add_address.setVisibility(View.GONE);
                addressId = addressVO.id ;
            }

        }
    }

    /**
     * Compared against AliPayResult.getResultStatus() in AliPayHandler to choose the outcome
     * method.
     */
    private static final String PAY_OK = "9000";//表示支付成功。
    private static final String PAY_WAIT_CONFIRM = "8000";//表示正在处理中，支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态。
    private static final String PAY_CANCLE = "6001";//表示用户中途取消。
    private static final String PAY_NET_ERR = "6002";//表示网络连接出错。
    private static final String PAY_FAILED = "4000";//表示订单支付失败。


    /**
     * Created during field initialisation, so the Handler binds to the looper of the thread that
     * constructs the activity.
     */
    private AliPayHandler mHandler = new AliPayHandler(this);
     /**
      * A static nested class holding only a SoftReference, so queued pay results do not keep the
      * activity strongly reachable.
      */
     static class AliPayHandler extends Handler {
        private SoftReference<AffirmOrderActivity> activitySoftReference ;
        private static final String TAG = "zyx_alipay" ;

         public AliPayHandler(AffirmOrderActivity activity) {
             activitySoftReference = new SoftReference<AffirmOrderActivity>(activity) ;
         }

         @Override
         public void handleMessage(Message msg) {
             super.handleMessage(msg);
             AffirmOrderActivity activity = activitySoftReference.get() ;

             // Maps the result status to an outcome: 9000 goes to paySuccessed, 6001 to
             // payCanceled, 6002 to payFailed with the network text, 8000 to payWaitConfirm, and
             // any other status to payFailed with the unknown-error text.
             AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
             String statusCode = payResult.getResultStatus() ;//支付状态码
             Log.d(TAG ,"statusCode = " + statusCode) ;

             if(statusCode.equals(PAY_OK)){
                 activity.paySuccessed();
             } else if(statusCode.equals(PAY_CANCLE)){
                 activity.payCanceled();
             } else if(statusCode.equals(PAY_NET_ERR)){
                 activity.payFailed(NETWORK_ERR) ;
             } else if(statusCode.equals(PAY_WAIT_CONFIRM)){
                 activity.payWaitConfirm();
             } else {
                 activity.payFailed(UNKNOW_ERR) ;
             }
         }
     }

    @Override
    public void receiverDone(String action) {
         if("com.refresh.tuozhanpay".equals(action)){
             //支付成功
             ToastUtil.showToast(this ,"支付成功") ;
             startActivity(new Intent(AffirmOrderActivity.this ,PayResultActivity.class));
             finish();
         } else if("com.refresh.tuozhanpay_cancle".equals(action)){
             //取消支付
             ToastUtil.showToast(this ,"已取消支付");
             Intent intent = new Intent() ;
             intent.setClass(AffirmOrderActivity.this ,MyOrderActivity.class);
             intent.putExtra("flag" ,"0") ;
             startActivity(intent);
             finish();
         }
    }

    /**
     * Appended to the failure toast by payFailed; AliPayHandler chooses which one.
     */
    public static final String UNKNOW_ERR = "未知错误";
    public static final String NETWORK_ERR = "网络错误";

    /**
     * Only informs the user; the screen stays open and no navigation happens.
     */
    private void payWaitConfirm(){
         ToastUtil.showToast(this ,"交易待确认") ;
    }

    /**
     * Sends the user to MyOrderActivity with flag "0", and finish() takes this screen off the back
     * stack.
     */
    private void payCanceled(){
        ToastUtil.showToast(this ,"已取消支付") ;
        Intent intent = new Intent() ;
        intent.setClass(AffirmOrderActivity.this ,MyOrderActivity.class);
        intent.putExtra("flag" ,"0") ;
        startActivity(intent);
        finish();
    }

    /**
     * Shared success path for Alipay; receiverDone repeats the same steps for WeChat.
     */
    private void paySuccessed(){
        ToastUtil.showToast(this ,"支付成功") ;
        startActivity(new Intent(AffirmOrderActivity.this ,PayResultActivity.class));
        finish();
    }

    /**
     * Leaves the user on this screen with the same order state, so the pay button can be pressed
     * again.
     */
    private void payFailed(String note){
        ToastUtil.showToast(this ,"支付错误 : " + note) ;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(commonReceiver);
    }


}
