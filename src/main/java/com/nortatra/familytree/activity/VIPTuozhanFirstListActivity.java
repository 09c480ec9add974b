/*
 * Shows the signed-in user's header info and a paged list of members, and starts a WeChat or
 * Alipay payment for the xufei request. onResume sends the header request (what 0) and resets to
 * page 1 for the list request (what 1); pull-to-refresh and load-more reuse getList, and onSucceed
 * reads currentPage and loadMore to decide whether to replace or append. The header response
 * stores myFenxiaoInfo and switches between ll_main and rl_open, while the list response sets
 * is_show_next, which the adapter and item clicks both read to decide whether drilling down to
 * VIPTuozhanSecondListActivity is offered. Picking a method in the pay popup sends xufeiReq with
 * what 2 (WeChat, a PayReq sent through mWxApi) or what 3 (Alipay, run on a worker thread whose
 * result AliPayHandler turns into a toast).
 */
package com.nortatra.familytree.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.familyadd.TuozhanPayActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.pay.AliPayResult;
import com.nortatra.familytree.vo.VIPTuozhanBean;
import com.nortatra.familytree.vo.response.MyFenxiaoInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.DateUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

public class VIPTuozhanFirstListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener,HttpListener<JSONObject>{

    private TextView tv_right;
    private TextView tv_xufei;
    private TextView tv_open;
    private TextView tv_vip_level;
    private TextView tv_endtime;
    private TextView tv_recomment_name;
    private TextView tv_recomment_number;
    private PullableListView lv_list;
    private LinearLayout ll_main;
    private RelativeLayout rl_open;
    private PullToRefreshLayout refresh_layout;
    private ArrayList<VIPTuozhanBean> arrayList;
    private FistListAdapter adapter;
    /**
     * True only while a load-more request is in flight, so onSucceed appends instead of replacing
     * and refreshFinsh closes the bottom indicator instead of the top one.
     */
    private boolean loadMore;
    /**
     * One-based page sent as "p"; onResume and onRefresh reset it to 1, and onLoadMore increments
     * it before the request.
     */
    private int currentPage = 1;
    /**
     * Server flag from the latest list response; only "1" enables the row arrow and the drill-down
     * click.
     */
    private String is_show_next = "";
    /**
     * Null until the header response arrives; the item click checks it, but the tv_open click
     * reads it directly.
     */
    private MyFenxiaoInfo myFenxiaoInfo;
    private PopupWindow pop_pay;
    private RelativeLayout pop_pay_view;
    private ImageView iv_exit;
    private LinearLayout ll_wx,ll_alipay;
    /**
     * 0 until a pay method is picked, then 1 for WeChat or 2 for Alipay; it is sent as "type",
     * separately from the what code (2 or 3) that routes the response.
     */
    private int currentPayType = 0;

    @Override
    public void initComponents() {
        arrayList = new ArrayList<>();
        adapter = new FistListAdapter(this,arrayList,R.layout.item_vip_tuozhan);
        // The popup is inflated here because initView looks up iv_exit, ll_wx and ll_alipay inside
        // pop_pay_view, so it must exist before initView runs.
        pop_pay_view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.pop_pay, null);
        pop_pay = getPopupWindow(pop_pay_view);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_viptuozhan);
        tv_right = findViewById(R.id.tv_right);
        tv_xufei = findViewById(R.id.tv_xufei);
        tv_open = findViewById(R.id.tv_open);
        tv_vip_level = findViewById(R.id.tv_vip_level);
        tv_endtime = findViewById(R.id.tv_endtime);
        tv_recomment_number = findViewById(R.id.tv_recomment_number);
        tv_recomment_name = findViewById(R.id.tv_recomment_name);
        lv_list = findViewById(R.id.lv_list);
        ll_main = findViewById(R.id.ll_main);
        rl_open = findViewById(R.id.rl_open);
        refresh_layout = findViewById(R.id.refresh_layout);

        iv_exit = pop_pay_view.findViewById(R.id.iv_exit);
        ll_wx = pop_pay_view.findViewById(R.id.ll_wx);
        ll_alipay = pop_pay_view.findViewById(R.id.ll_alipay);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("type",0);
                intent.setClass(VIPTuozhanFirstListActivity.this,TuozhanPayActivity.class);
                startActivity(intent);
            }
        });

        tv_xufei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop_pay.showAtLocation(tv_xufei, Gravity.BOTTOM,0,0);
            }
        });

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position i indexes arrayList directly, and the tapped member's id becomes
                // the "uid" the second screen queries.
                if(is_show_next.equals("1") && myFenxiaoInfo != null){
                    Intent intent = new Intent();
                    intent.putExtra("uid",arrayList.get(i).id);
                    intent.putExtra("is_free",myFenxiaoInfo.is_free);
                    intent.setClass(VIPTuozhanFirstListActivity.this,VIPTuozhanSecondListActivity.class);
                    startActivity(intent);
                }
            }
        });

        iv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop_pay.dismiss();
            }
        });
        ll_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentPayType must be set before xufeiReq, which reads it into the request;
                // what 2 sends the response to the WeChat branch of onSucceed.
                currentPayType = 1;
                pop_pay.dismiss();
                xufeiReq(2);
            }
        });
        ll_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the WeChat button, but type 2 and what 3 send the response to the Alipay
                // branch.
                currentPayType = 2;
                pop_pay.dismiss();
                xufeiReq(3);
            }
        });

        tv_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("is_free",myFenxiaoInfo.is_free);
                intent.setClass(VIPTuozhanFirstListActivity.this,TuozhanPayActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("营销列表");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("开通/升级团队");

        // mWxApi must exist before a what-2 response arrives; onSucceed skips the WeChat request
        // when it is null.
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        mWxApi.registerApp("YOUR_WX_APP_ID");

        lv_list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header and page 1 reload on every resume, so the screen is current after returning
        // from the pay screens or a drill-down; loadMore is cleared so the response replaces the
        // list.
        getHeadInfo();
        loadMore = false;
        currentPage = 1;
        getList(true);
    }

    //获取头部信息
    private void getHeadInfo(){
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.FENXIAO_FIRST_HEAD);
        request.add("uid", SPUtil.getString(this, "uid"));
        // what 0 sends this response to the header branch of onSucceed.
        request(0, request,this, false, false);
    }
    //获取列表
    private void getList(boolean isShowDielog){
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.FENXIAO_FIRST_LSIT);
        request.add("login_uid", SPUtil.getString(this, "uid"));
        request.add("uid", SPUtil.getString(this, "uid"));
        // The page goes as a string; for the second load-more after a refresh, currentPage is 3
        // and "3" is sent.
        request.add("p", currentPage+"");
        request(1, request,this, false, isShowDielog);
    }

    //续费请求
    private void xufeiReq(int what){
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.FENXIAO_XUFEI);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("type", currentPayType);
        request(what, request,this, false, true);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = false;
        currentPage = 1;
        getList(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = true;
        // The page is incremented before the request; listFailed undoes it when the load fails.
        currentPage++;
        getList(false);
    }

    public void downFinsh(int resultCode) {
        refresh_layout.refreshFinish(resultCode);
    }
    public void upFinsh(int resultCode) {
        refresh_layout.loadmoreFinish(resultCode);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject json = response.get();
        // Only code "2000" is handled; other codes end the list indicator, and the what values
        // not listed below are ignored.
        if ("2000".equals(json.getString("code"))) {
            if(what==0){
                String objInfo = json.getString("data");
                if(!StringUtil.isEmpty(objInfo)){
                    myFenxiaoInfo = JSON.parseObject(objInfo, MyFenxiaoInfo.class);
                    // A distribute_vip_type of "0" shows the rl_open panel and hides the list area
                    // and the right-hand button; any other value shows the VIP level and the list.
                    if(myFenxiaoInfo.distribute_vip_type.equals("0")){
                        ll_main.setVisibility(View.GONE);
                        rl_open.setVisibility(View.VISIBLE);
                        tv_right.setVisibility(View.GONE);
                    }else{
                        tv_right.setVisibility(View.VISIBLE);
                        ll_main.setVisibility(View.VISIBLE);
                        rl_open.setVisibility(View.GONE);
                        tv_vip_level.setText(myFenxiaoInfo.vip_name);
                    }
                    tv_recomment_number.setText("姓氏传承ID："+myFenxiaoInfo.rnumber);
                    tv_recomment_name.setText("推荐人名称："+myFenxiaoInfo.recommend_name);
                    // Three zeros are appended to scale a seconds value to milliseconds before
                    // formatting, so 86400 becomes "86400000".
                    tv_endtime.setText("会员到期时间："+DateUtil.starmpToData(myFenxiaoInfo.vip_stop_time+"000","yyyy-MM-dd"));
                }
            }else if(what==1){
                String array = json.getJSONObject("data").getString("list");
                // is_show_next is stored before notifyDataSetChanged so convert reads the new
                // value for every row.
                is_show_next = json.getJSONObject("data").getString("is_show_next");
                List<VIPTuozhanBean> list = null;
                try{
                    // If parsing throws, list stays null: a refresh still clears the old rows, but
                    // nothing is added.
                    list = JSON.parseArray(array, VIPTuozhanBean.class);
                }catch (Exception e){}
                // A refresh or first page replaces the rows; a load-more appends the new page
                // after them.
                if(!loadMore){
                    arrayList.clear();
                }
                if(list!=null){
                    arrayList.addAll(list);
                }
                adapter.notifyDataSetChanged();
                refreshFinsh();
            }else if(what==2){  //微信支付
                JSONObject objInfo = json.getJSONObject("data");
                if(objInfo!=null){ //微信支付
                    // The signed parameters returned by the server are copied into the PayReq
                    // field by field; no WeChat payment result is handled in this class.
                    final JSONObject wxInfo = objInfo.getJSONObject("wx_parameters");
                    if(wxInfo!=null){
                        if(null != mWxApi){
                            PayReq req = new PayReq();
                            try {
                                req.appId = wxInfo.getString("appid");
                                req.partnerId = wxInfo.getString("partnerid");
                                req.prepayId = wxInfo.getString("prepayid");
                                req.nonceStr = wxInfo.getString("noncestr");
                                req.timeStamp = wxInfo.getString("timestamp");
                                req.packageValue = wxInfo.getString("package");
                                req.sign = wxInfo.getString("sign");
                            }catch (Exception e){
                                // An exception while filling the fields is only logged, and the
                                // request is still sent with whatever was set.
                                e.printStackTrace();
                            }

                            mWxApi.sendReq(req);
                        }
                    }
                }
            }else if(what==3){  //ali支付
                final String alipay_parameters = json.getJSONObject("data").getString("alipay_parameters");
                // payV2 blocks until the Alipay flow ends, so it runs on a worker thread and its
                // result Map is passed to mHandler as msg.obj.
                Thread payThread = new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        PayTask aliPay = new PayTask(VIPTuozhanFirstListActivity.this);
                        Map<String,String> result = aliPay.payV2(alipay_parameters,true);
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                payThread.start();
            }
        } else if(what==1){
            listFailed();
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        if(what==1){
            listFailed();
        }
    }

    private void listFailed(){
        // A failed load-more rolls the page back so the next attempt asks for the same page: if
        // page 2 fails, currentPage returns to 1 and the next load-more requests 2 again.
        if(loadMore && currentPage>1){
            currentPage--;
        }
        refreshFinsh();
    }

    public void refreshFinsh(){
        // The resultCode 0 goes to the indicator that loadMore says is open.
        if(loadMore){
            upFinsh(0);
        }else{
            downFinsh(0);
        }
    }

    /**
     * As an inner class, the adapter reads the activity's is_show_next when binding each row.
     */
    class FistListAdapter extends CommonAdapter<VIPTuozhanBean>{

        public FistListAdapter(Context context, List<VIPTuozhanBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(AdapterViewHolder helper, VIPTuozhanBean item, int position) {
            TextView tv_vip_level = helper.getView(R.id.tv_vip_level);
            TextView tv_name = helper.getView(R.id.tv_name);
            TextView tv_count = helper.getView(R.id.tv_count);
            ImageView iv_next = helper.getView(R.id.iv_next);

            // The arrow follows the same is_show_next rule as the item click, so it appears only
            // on rows that can be opened.
            if(is_show_next.equals("1")){
                iv_next.setVisibility(View.VISIBLE);
            }else{
                iv_next.setVisibility(View.GONE);
            }

            tv_vip_level.setText(item.vip_name);
            tv_name.setText(item.user_login+" (ID:"+item.number+")");
            tv_count.setText("直属下级："+item.count+"人");
        }
    }

    //微信支付
    private IWXAPI mWxApi;
    //开始ali支付流程
    private static final String PAY_FAILED = "4000";
    private static final String PAY_CANCLE="6001";
    private static final String PAY_NET_ERR="6002";
    private static final String PAY_WAIT_CONFIRM="8000";
    private static final String PAY_OK = "9000";
    public static final String UNKNOW_ERR="未知错误";
    public static final String NETWORK_ERR="网络错误";
    /**
     * Holds the activity through a SoftReference instead of a strong one and maps the status to a
     * toast: 9000 success, 6001 cancelled, 6002 network error, 8000 awaiting confirmation,
     * anything else unknown error.
     */
    static class AliPayHandler extends Handler{
        private static final String TAG = "zyx_alipay";
        private SoftReference<VIPTuozhanFirstListActivity> activitySoftReference;

        public AliPayHandler(VIPTuozhanFirstListActivity activity){
            activitySoftReference = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VIPTuozhanFirstListActivity activity = activitySoftReference.get();
            // msg.obj is the Map returned by payV2 on the worker thread.
            AliPayResult result = new AliPayResult((Map<String, String>) msg.obj);
            String statusCode =result.getResultStatus();

            Log.d(TAG,"statusCode = "+statusCode);

            if(statusCode.equals(PAY_OK)){  //支付成功
                activity.paySuccessed();
            }else if(statusCode.equals(PAY_CANCLE)){  //取消支付
                activity.payCanceled();
            }else if(statusCode.equals(PAY_NET_ERR)){  //网络错误
                activity.payFailed(NETWORK_ERR);
            }else if(statusCode.equals(PAY_WAIT_CONFIRM)){ //交易进行中
                activity.payWaitConfirm();
            }else {  //其他错误
                activity.payFailed(UNKNOW_ERR);
            }
        }
    }
    /**
     * Created during construction with the no-argument Handler constructor, so it binds to the
     * Looper of the thread that builds the activity, and handleMessage runs there.
     */
    private AliPayHandler mHandler = new AliPayHandler(this);

    private void payWaitConfirm(){
        // The toasts use the application context rather than the activity.
        ToastUtil.showToast(FamilyApplication.myApplication, "交易待确认");
    }
    private void payCanceled(){
        ToastUtil.showToast(FamilyApplication.myApplication, "订单已经取消");
    }
    private void paySuccessed(){
        ToastUtil.showToast(FamilyApplication.myApplication, "支付成功");
    }
    private void payFailed(String payMethod){
        ToastUtil.showToast(FamilyApplication.myApplication, "支付错误 : "+payMethod);
    }
    //结束ali支付流程
}
