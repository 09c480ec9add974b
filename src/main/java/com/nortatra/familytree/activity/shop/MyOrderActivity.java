/*
 * Lists the signed-in user's shop orders in a pull-to-refresh list and lets the user open, cancel,
 * confirm receipt of, or pay for an order through WeChat or Alipay. Every server call goes through
 * request() with a numeric code (0 list, 1 cancel, 2 confirm receipt, 3 WeChat pay, 4 Alipay), and
 * onSucceed branches on that code to handle the reply. initComponents builds the receiver, pay
 * popup and adapter that initView later binds, so it has to run first. Paying stores the tapped
 * order in payItem, and the popup's choice sends the pay request. An Alipay result comes back from
 * a worker thread through AliPayHandler, and a success reloads the list, as does a broadcast
 * received by the registered receiver.
 */
package com.nortatra.familytree.activity.shop;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.pay.AliPayResult;
import com.nortatra.familytree.util.CommonReceiver;
import com.nortatra.familytree.vo.MyOrderItem;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CstWarnDialog;
import customviews.cstview.MyTextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

/**
 * The activity is its own listener for the tab clicks, pull-to-refresh, HTTP results, the
 * cancel-order dialog and the broadcast callback, so these callbacks share the fields below.
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, HttpListener<JSONObject>, CstWarnDialog.DialogAction, CommonReceiver.CommonReceiverIntentCallBack {

    private RelativeLayout rl_nodata;
    private TextView tv_all, tv_wait_pay, tv_wait_send, tv_wait_receive, tv_done;
    private PullToRefreshLayout refresh_layout;
    private PullableListView lv_list;
    /**
     * The adapter is built over this same list object, so reloads clear it and refill it in place
     * instead of assigning a new list.
     */
    private ArrayList<MyOrderItem> arrayList;
    private CommonAdapter<MyOrderItem> adapter;
    private CstWarnDialog cstWarnDialog,cstWarnDialog2;

    private PopupWindow payPop;
    private View pay_view;
    private ImageView iv_exit ;
    private LinearLayout ll_wx, ll_alipay;
    /**
     * Set only by a row's pay button just before the popup opens; payOrder reads its id, so it
     * must be set before either popup choice is tapped.
     */
    private MyOrderItem payItem;
    private CommonReceiver commonReceiver;
    /**
     * Created during field setup of the activity, so the Handler binds to the looper of the thread
     * building the activity, and the Alipay worker thread can hand results back to it.
     */
    private AliPayHandler mHandler = new AliPayHandler(this);
    /**
     * The result status from AliPayResult is matched against these constants in AliPayHandler, and
     * any value not listed here is reported as an unknown error.
     */
    private static final String PAY_OK = "9000";
    private static final String PAY_WAIT_CONFIRM = "8000";
    private static final String PAY_CANCLE = "6001";
    private static final String PAY_FAILED = "4000";
    private static final String PAY_NET_ERR = "6002";

    public static final String NETWORK_ERR = "网络错误";
    public static final String UNKNOW_ERR = "未知错误";

    @Override
    public void initComponents() {
        // The receiver is registered here and unregistered in onDestroy; each matching broadcast
        // reaches receiverDone, which reloads the list.
        commonReceiver = new CommonReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.refresh.tuozhanpay");
        registerReceiver(commonReceiver, filter);
        commonReceiver.setCallBackIntent(this);

        // One popup is inflated and reused for every order; which order it pays for comes from
        // payItem.
        pay_view = View.inflate(this, R.layout.pop_pay, null);
        payPop = getPopupWindow(pay_view);

        arrayList = new ArrayList<>();
        cstWarnDialog =new CstWarnDialog(this);
        cstWarnDialog2 =new CstWarnDialog(this);
        adapter = new CommonAdapter<MyOrderItem>(MyOrderActivity.this, arrayList, R.layout.item_order) {
            @Override
            public void convert(AdapterViewHolder holder, final MyOrderItem item, final int position) {
                MyTextView tv_shop_name=holder.getView(R.id.tv_shop_name);
                MyTextView tv_status=holder.getView(R.id.tv_status);
                MyTextView tv_count=holder.getView(R.id.tv_count);
                MyTextView tv_price=holder.getView(R.id.tv_price);
                MyTextView tv_score=holder.getView(R.id.tv_score);
                MyTextView tv_left=holder.getView(R.id.tv_left);
                MyTextView tv_middle=holder.getView(R.id.tv_middle);
                MyTextView tv_right=holder.getView(R.id.tv_right);
                LinearLayout layout_add=holder.getView(R.id.layout_add);
                LinearLayout layout_btn=holder.getView(R.id.layout_btn);

                ImageView iv_pic=holder.getView(R.id.iv_pic);
                MyTextView tv_name_product=holder.getView(R.id.tv_name_product);
                MyTextView tv_price_product=holder.getView(R.id.tv_price_product);
                MyTextView tv_score_product=holder.getView(R.id.tv_score_product);
                MyTextView tv_count_product=holder.getView(R.id.tv_count_product);

                // Rows are recycled, so all three action buttons are hidden first and each status
                // branch below shows only its own buttons.
                tv_middle.setVisibility(View.GONE);
                tv_right.setVisibility(View.GONE);
                tv_left.setVisibility(View.GONE);

                // Checks run in order, so status 3 or 2 wins over the payment flags. For example
                // status 1, pay_status 1, is_ship 1, is_receipt 0 fails the first four tests and
                // lands on the shipped label with only the right button shown.
                if(item.status == 3){
                    tv_status.setText("已取消");
                }else if (item.status == 2){
                    tv_status.setText("已完成");
                }else if (item.pay_status == 0) {
                    tv_left.setVisibility(View.VISIBLE);
                    tv_middle.setVisibility(View.VISIBLE);
                    tv_status.setText("待付款");
                } else if (item.is_ship == 0) {
                    tv_status.setText("待发货");
                } else if (item.is_receipt == 0) {
                    tv_status.setText("已发货");
                    tv_right.setVisibility(View.VISIBLE);
                }else {
                    tv_status.setText("已完成");
                }
                // Builds the price from the two amounts: money M and book B give the yuan sign
                // with M, a plus sign, then B with the book unit; a zero amount is left out, and
                // the plus appears only when both parts exist.
                String tv_prices ="";
                if (item.money != 0){
                    tv_prices +="\u00a5"+item.money;
                }
                if (item.book !=0){
                    if (!StringUtil.isEmpty(tv_prices)){
                        tv_prices +="+";
                    }
                    tv_prices +=item.book+"账本";
                }

                tv_price.setText(tv_prices);
                tv_shop_name.setMyText(item.goods_name);
                tv_name_product.setMyText(item.goods_name);
                tv_count.setMyText(item.num);
                tv_count_product.setMyText(item.num);
                Glide.with(MyOrderActivity.this).load(item.goods_image).into(iv_pic);

                // Tapping the row opens the detail screen, passing the order id as a string extra.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(MyOrderActivity.this,MyOrderDetailActivity.class);
                        intent.putExtra("id",item.id+"");
                        startActivity(intent);
                    }
                });

                tv_middle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row position goes into the dialog, which calls back
                        // sureAndCancleAction on this activity; that looks up arrayList by
                        // position, so it relies on the list not being reloaded while the dialog
                        // is open.
                        cstWarnDialog.showDialogAndSureOrCancel("您确认要取消订单吗？",position,null,null,MyOrderActivity.this);
                    }
                });

                tv_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This dialog gets its own inline callback that captures the item itself,
                        // not the position; only sureAndCancleAction acts, and it sends the
                        // receipt confirmation.
                        cstWarnDialog2.showDialogAndSureOrCancel("您确认要确认收货吗？", position, null, null, new CstWarnDialog.DialogAction() {
                            @Override
                            public void sureAction() {
                            }
                            @Override
                            public void cancelAction() {
                            }
                            @Override
                            public void sureAndCancleAction(int position) {
                               shouhuo(item);
                            }
                        });
                    }
                });

                tv_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remembers which order the popup is for, then shows the popup anchored to
                        // the bottom over the list.
                        payItem = item;
                        payPop.showAtLocation(lv_list, Gravity.BOTTOM, 0, 0);
                    }
                });


            }
        };
    }

    /**
     * Sends the receipt confirmation under code 2; on success onSucceed shows the server message
     * and reloads the list.
     */
    private void shouhuo(MyOrderItem item) {
        FastJsonRequest fastJsonRequest =new FastJsonRequest(HttpAddress.CONFIRM_RECEIPT);
        fastJsonRequest.add("uid",SPUtil.getString(this,"uid"));
        fastJsonRequest.add("id",item.id);
        request(2,fastJsonRequest,this,false,true);
    }

    /**
     * Sends the cancellation under code 1, which onSucceed handles the same way as code 2.
     */
    private void cancleOrder(MyOrderItem myOrderItem) {
        FastJsonRequest fastJsonRequest =new FastJsonRequest(HttpAddress.CANCEL_ORDER);
        fastJsonRequest.add("uid",SPUtil.getString(this,"uid"));
        fastJsonRequest.add("id",myOrderItem.id);
        request(1,fastJsonRequest,this,false,true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call made in initComponents.
        unregisterReceiver(commonReceiver);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_order);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);

        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_wait_pay = (TextView) findViewById(R.id.tv_wait_pay);
        tv_wait_send = (TextView) findViewById(R.id.tv_wait_send);
        tv_wait_receive = (TextView) findViewById(R.id.tv_wait_receive);
        tv_done = (TextView) findViewById(R.id.tv_done);

        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        lv_list = (PullableListView) findViewById(R.id.lv_list);
        lv_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The adapter was created in initComponents, so that step has to come before this one.
        lv_list.setAdapter(adapter);

        // These views are looked up in the popup's own inflated layout, not in the activity
        // layout.
        iv_exit = (ImageView) pay_view.findViewById(R.id.iv_exit);
        ll_wx = (LinearLayout) pay_view.findViewById(R.id.ll_wx);
        ll_alipay = (LinearLayout) pay_view.findViewById(R.id.ll_alipay);
    }

    @Override
    public void initListener() {
        rl_nodata.setOnClickListener(this);
        refresh_layout.setOnRefreshListener(this);

        tv_all.setOnClickListener(this);
        tv_wait_pay.setOnClickListener(this);
        tv_wait_send.setOnClickListener(this);
        tv_wait_receive.setOnClickListener(this);
        tv_done.setOnClickListener(this);

        iv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payPop.dismiss();
            }
        });
        ll_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the request is sent here; the popup closes right away, and the payment
                // itself starts later from onSucceed.
                payOrder(true);
                payPop.dismiss();
            }
        });
        ll_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payOrder(false);
                payPop.dismiss();
            }
        });
    }

    /**
     * Both methods call the same endpoint with the same fields; only the request code differs, and
     * that code tells onSucceed whether to read wx_parameters or alipay_parameters from the reply.
     */
    public void payOrder(boolean isWeChat) {
        FastJsonRequest fastJsonRequest = new FastJsonRequest(HttpAddress.ORDER_PAY);
        fastJsonRequest.add("order_id", payItem.id);
        fastJsonRequest.add("uid", SPUtil.getString(this, "uid"));
        if (isWeChat) {
            request(3, fastJsonRequest, this, false, true);
        } else {
            request(4, fastJsonRequest, this, false, true);
        }
    }


    @Override
    public void initData() {
        titleLeftAndCenter("我的订单");
        getList(true);
        // The WeChat API object is kept in a static field on FamilyApplication; the code 3 branch
        // of onSucceed sends the pay request through it only when it is not null.
        FamilyApplication.mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",true);
        FamilyApplication.mWxApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Fetches the whole order list in one call with no paging; the flag is passed on to request as
     * its last argument.
     */
    private void getList(boolean isLoading) {
        FastJsonRequest fastJsonRequest = new FastJsonRequest(HttpAddress.ORDER_LIST);
        fastJsonRequest.add("uid", SPUtil.getString(this, "uid"));
        request(0, fastJsonRequest, this, true, isLoading);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_all:
            case R.id.tv_done:
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pulling down reloads with false as the last argument, while other reloads pass true.
        getList(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // There is no paging, so loading more just ends the gesture with result 0 and shows a
        // no-more-data toast.
        refresh_layout.refreshFinish(0);
        ToastUtil.showToast("没有更多数据了");
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();

        // Only a code of "2000" counts as success; any other code shows the server message and
        // ends the refresh with result 1.
        if ("2000".equals(jsonObject.getString("code"))) {
            try {
                if (what == 0) {
                    // Replaces the list contents with the parsed data and notifies the adapter so
                    // the rows are rebuilt.
                    List<MyOrderItem> list = JSON.parseArray(jsonObject.getString("data"), MyOrderItem.class);
                    arrayList.clear();
                    arrayList.addAll(list);
                    adapter.notifyDataSetChanged();
                    refresh_layout.refreshFinish(0);

                }else if (what == 1 || what == 2){
                    ToastUtil.showToast(jsonObject.getString("msg"));
                    getList(true);
                } else if (what == 3) {
                    // Copies the server-signed WeChat fields into a PayReq and hands it to the
                    // WeChat API to start the payment.
                    JSONObject object = jsonObject.getJSONObject("data").getJSONObject("wx_parameters");
                    if (object != null && FamilyApplication.mWxApi !=null) {
                        PayReq request = new PayReq();
                        try {
                            request.appId = object.getString("appid");
                            request.partnerId = object.getString("partnerid");
                            request.prepayId = object.getString("prepayid");
                            request.nonceStr = object.getString("noncestr");
                            request.timeStamp = object.getString("timestamp");
                            request.packageValue = object.getString("package");
                            request.sign = object.getString("sign");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        FamilyApplication.mWxApi.sendReq(request);
                    }
                }else if(what ==4){
                        final String alipay_parameters = jsonObject.getJSONObject("data").getString("alipay_parameters");
                        // payV2 blocks until the user finishes in the Alipay flow, so it runs on a
                        // new thread; the result map goes back as message 1 to mHandler, which
                        // handles it on the activity's looper.
                        Thread payThread = new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                PayTask payTask = new PayTask(MyOrderActivity.this);
                                Map<String, String> result = payTask.payV2(alipay_parameters, true);
                                Message msg = mHandler.obtainMessage();
                                msg.what = 1;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        payThread.start();
                    }
            } catch (Exception e) {
            }
            // Any successful reply, not only the list reply, ends the refresh with result 0.
            refresh_layout.refreshFinish(0);
        } else {
            ToastUtil.showToast(jsonObject.getString("msg"));
            refresh_layout.refreshFinish(1);
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        // A transport failure only ends the refresh with result 1, and the list keeps its old
        // rows.
        refresh_layout.refreshFinish(1);
    }

    @Override
    public void sureAndCancleAction(int position) {
        // Called from the cancel dialog with the row position it was given, which is used to index
        // the current list.
        cancleOrder(arrayList.get(position));
    }

    @Override
    public void receiverDone(String action) {
        // Any broadcast action the receiver delivers triggers a full reload.
        getList(true);
    }

    /**
     * Holds the activity through a SoftReference, so a pending payment message does not keep the
     * activity strongly reachable.
     */
    static class AliPayHandler extends Handler {
        private static final String TAG = "zyx_alipay";
        private SoftReference<MyOrderActivity> activitySoftReference;

        public AliPayHandler(MyOrderActivity activity) {
            activitySoftReference = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyOrderActivity activity = activitySoftReference.get();
            // msg.obj is the map returned by payV2 on the worker thread; AliPayResult reads the
            // status string from it.
            Map<String, String> resultMap = (Map<String, String>) msg.obj;
            AliPayResult aliPayResult = new AliPayResult(resultMap);
            String statusCode = aliPayResult.getResultStatus();
            Log.d(TAG, "statusCode = " + statusCode);

            // Success refreshes orders; cancel, wait-for-confirmation and network-error statuses
            // each get their own toast, and any other status is reported with the unknown-error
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

    private void payWaitConfirm() {
        customviews.ToastUtil.showToast(this, "交易待确认");
    }

    private void payCanceled() {
        customviews.ToastUtil.showToast(this, "已取消支付");
    }

    /**
     * This is the only payment result that reloads the list, so the paid order's status updates.
     */
    private void paySuccessed() {
        customviews.ToastUtil.showToast(this, "支付成功");
        getList(true);
    }

    private void payFailed(String msg) {
        customviews.ToastUtil.showToast(this, "支付错误 : " + msg);
    }

    /**
     * Both dialog callbacks are empty, so only sureAndCancleAction is acted on.
     */
    @Override
    public void sureAction() {

    }

    @Override
    public void cancelAction() {

    }
}
