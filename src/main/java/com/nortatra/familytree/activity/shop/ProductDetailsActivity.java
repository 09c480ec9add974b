/*
 * Shows one product fetched by the Intent's id. Request 0 fills a square banner, the name, a price
 * built from money and book parts, and a description fragment loaded from the desc URL. Tapping
 * buy opens AffirmOrderActivity, unless the product has a book price and
 * FamilyApplication.isOpenBook is false; then a dialog offers to pay book_vip_money, and a popup
 * lets the user choose WeChat or Alipay. requestPay posts that fee as request 1 or 2. onSucceed
 * hands WeChat responses to the WeChat SDK and runs Alipay on a worker thread whose result comes
 * back through AliPayHandler. jsonData, openPayNum, htmlUrl and the refresh flag carry state
 * between these callbacks.
 */
package com.nortatra.familytree.activity.shop;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.fragment.ProductDetailsOrAttribute;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.pay.AliPayResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CstWarnDialog;
import customviews.ImageAutoCycle;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import refreshframe.PullDownRefreshLayout;

/**
 * @Description 商品详情
 */

public class ProductDetailsActivity extends BaseActivity implements PullDownRefreshLayout.OnRefreshListener,
        HttpListener<JSONObject>, CstWarnDialog.DialogAction {

    /**
     * Suffixes passed to payFailed when Alipay reports a network error or a status code not
     * matched below.
     */
    public static final String NETWORK_ERR = "网络错误";
    public static final String UNKNOW_ERR = "未知错误";
    private String id;
    private ImageAutoCycle banner_details;
    private TextView tv_intro;//简介
    private TextView tv_price;//价格
    private TextView tv_pay;
    /**
     * Starts empty, so showFragment skips loading web content until a product response supplies
     * the desc URL.
     */
    private String htmlUrl = "";
    private ArrayList<String> bannerList;
    /**
     * The data object of the last successful product response; it is null until then, which the
     * buy button checks.
     */
    private JSONObject jsonData;
    private ImageView iv_exit;
    private PopupWindow payPop;
    private LinearLayout ll_wx, ll_alipay;
    private ProductDetailsOrAttribute currentFragment;
    private PullDownRefreshLayout refresh_layout;//下拉刷新
    /**
     * True only while a pull-to-refresh is pending, so the first load never calls refreshFinish.
     */
    private boolean refresh;
    private CstWarnDialog cstWarnDialog;
    private View pay_view;
    /**
     * book_vip_money from the product response. It is shown in the confirm dialog and sent as
     * order_fee when paying to open the book account.
     */
    private String openPayNum;

    /*支付宝返回的异步数据*/
    private static final String PAY_OK = "9000";//成功
    /**
     * Alipay resultStatus codes matched in AliPayHandler; any other code, including 4000, is
     * reported with UNKNOW_ERR.
     */
    private static final String PAY_CANCLE = "6001";//取消
    private static final String PAY_NET_ERR = "6002";//网络错误
    private static final String PAY_WAIT_CONFIRM = "8000";//待确定
    private static final String PAY_FAILED = "4000";//支付失败

    /**
     * Created along with the activity on the main thread, so the result posted by the Alipay
     * worker thread is handled there.
     */
    private AliPayHandler mHandler = new AliPayHandler(this);


    @Override
    public void initComponents() {
        // The popup view is inflated here because initView looks up its close, WeChat and Alipay
        // buttons inside pay_view.
        pay_view = View.inflate(this, R.layout.pop_pay, null);
        payPop = getPopupWindow(pay_view);
        cstWarnDialog = new CstWarnDialog(this);
        bannerList = new ArrayList<String>();
        if (getIntent() != null) {
            id = getIntent().getStringExtra("id");
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_product_details);
        refresh_layout = (PullDownRefreshLayout) findViewById(R.id.refresh_layout);
        banner_details = (ImageAutoCycle) findViewById(R.id.banner_details);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_pay = (TextView) findViewById(R.id.tv_pay);

        iv_exit = (ImageView) pay_view.findViewById(R.id.iv_exit);
        ll_wx = (LinearLayout) pay_view.findViewById(R.id.ll_wx);
        ll_alipay = (LinearLayout) pay_view.findViewById(R.id.ll_alipay);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // jsonData is still null if no product response has succeeded yet.
                if (jsonData == null) {
                    ToastUtil.showToast("商品信息为空");
                    return;
                }
                // A nonzero book price needs the book account. If the account isn't open, the
                // dialog asks the user to pay openPayNum, and its confirm callback opens the pay
                // popup. Example: book 10 with isOpenBook false shows the dialog; book 0, or an
                // account already open, goes straight to AffirmOrderActivity with the product id.
                if (!FamilyApplication.isOpenBook && jsonData.getDouble("book") != 0) {
                    cstWarnDialog.showDialogAndSureOrCancel("开通宗室账本需支付 ¥" + openPayNum + "元,确认开通吗?", 0, null, null, ProductDetailsActivity.this);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("id", jsonData.getString("id"));
                    intent.setClass(ProductDetailsActivity.this, AffirmOrderActivity.class);
                    startActivity(intent);
                }
            }
        });

        iv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payPop.dismiss();
            }
        });

        // true selects WeChat and false Alipay; the popup closes at once while the request runs.
        ll_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPay(true);
                payPop.dismiss();
            }
        });
        ll_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPay(false);
                payPop.dismiss();
            }
        });
    }

    @Override
    public void initData() {
        // Adds the description fragment before any data arrives; it gets its URL when the product
        // response calls showFragment again.
        showFragment(0);
        titleLeftAndCenter("商品详情");
        productDetailPost(true);
        //微信支付注册
        FamilyApplication.mWxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID", true);
        FamilyApplication.mWxApi.registerApp("WX_APP_ID");
        // Once the banner is laid out, its height is set to its width so it is square, e.g. 1080
        // px wide becomes 1080 px tall. The listener removes itself, so this runs only once.
        banner_details.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewGroup.LayoutParams ll_login = banner_details.getLayoutParams();
                        ll_login.height = banner_details.getWidth();
                        banner_details.setLayoutParams(ll_login);
                        banner_details.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    /*商品详情*/
    private void productDetailPost(boolean isLoading) {

        // Request code 0 sends the response to the product branch of onSucceed.
        FastJsonRequest request = new FastJsonRequest(HttpAddress.PRODUCT_DETAILS);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("id", id);
        request(0, request, this, true, isLoading);
    }

    /*fragment显示*/
    private void showFragment(int position) {
        // The fragment is looked up by the tag "0" and added only when absent, so repeated calls
        // from initData, onSucceed and onFailed reuse one instance.
        ProductDetailsOrAttribute to = (ProductDetailsOrAttribute) getSupportFragmentManager().findFragmentByTag("" + position);
        FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
        if (to == null) {
            to = new ProductDetailsOrAttribute();
            fts.add(R.id.fl_common, to, "" + position);
        }
        fts.commit();
        to.setUserVisibleHint(true);
        // Web content is passed on only after a response has set htmlUrl.
        if (!StringUtil.isEmpty(htmlUrl)) {
            to.setAndShowWebContent(htmlUrl);
        }
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();
        // A pending pull is ended as successful before the code is checked, so a server error code
        // still finishes it with 0.
        if (refresh) {
            refresh_layout.refreshFinish(0);
            refresh = false;
        }
        // Any exception while parsing or dispatching is printed and otherwise ignored.
        try {
            if (!StringUtil.isEmpty(jsonObject.getString("code")) && jsonObject.getString("code").equals("2000")) {
                if (what == 0) {
                    jsonData = jsonObject.getJSONObject("data");
                    bannerList.clear();
                    // photo_list holds a JSON array of image URLs. The list is cleared first so
                    // that a refresh replaces the banners instead of adding to them.
                    List<String> listBanner = JSON.parseArray(jsonData.getString("photo_list"), String.class);
                    bannerList.addAll(listBanner);
                    banner_details.setImageResources(this, bannerList, imageCycleViewListener);
                    tv_intro.setText(jsonData.getString("name"));
                    Double moneyDouble = jsonData.getDouble("money");
                    Double bookDouble = jsonData.getDouble("book");
                    openPayNum = jsonData.getString("book_vip_money");
                    String price = "";
                    // The price text is built from whichever parts are nonzero: money 99 and book
                    // 10 give ¥99.0+10.0账本, money 0 and book 10 give 10.0账本, and both zero leave
                    // it empty.
                    if (moneyDouble != 0) {
                        price = "¥" + moneyDouble;
                    }
                    if (bookDouble != 0) {
                        if (!StringUtil.isEmpty(price)) {
                            price = price + "+";
                        }
                        price = price + bookDouble + "账本";
                    }
                    tv_price.setText(price);
                    htmlUrl = jsonData.getString("desc");
                    showFragment(0);
                }
                if (what == 1) {
                    // Response to a WeChat payment request: the server-signed parameters are
                    // copied into a PayReq and sent through the shared WeChat API registered in
                    // initData.
                    JSONObject wx_parameters = jsonObject.getJSONObject("data").getJSONObject("wx_parameters");
                    /*微信支付*/
                    if (wx_parameters != null && FamilyApplication.mWxApi != null) {
                        PayReq request = new PayReq();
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
                        FamilyApplication.wxPayType = 1;
                        FamilyApplication.mWxApi.sendReq(request);
                    }
                }
                if (what == 2) {
                    final String alipay_parameters = jsonObject.getJSONObject("data").getString("alipay_parameters");
                    // Response to an Alipay request: payV2 blocks until the user finishes, so it
                    // runs on a new thread and posts the result map to mHandler for the main
                    // thread.
                    Thread payThread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(ProductDetailsActivity.this);
                            // 调用支付接口，获取支付结果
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
                ToastUtil.showToast(jsonObject.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        if (refresh) {
            refresh_layout.refreshFinish(1);
            refresh = false;
        }
        // The fragment is still shown, with any description URL from an earlier load.
        showFragment(0);
    }

    @Override
    public void onRefresh(PullDownRefreshLayout refreshLayout) {
        // Marks the load as a pull so that its response finishes the refresh.
        refresh = true;
        productDetailPost(false);
    }

    /*轮播*/
    private ImageAutoCycle.ImageCycleViewListener imageCycleViewListener = new ImageAutoCycle.ImageCycleViewListener() {
        @Override
        public void displayImage(String imageUrl, ImageView imageView) {
            ImageLoader.getInstance().displayImage(imageUrl, imageView);
        }

        @Override
        public void onImageClick(int position, View imageView) {
        }
    };

    /**
     * Confirm callback of the book-account dialog. type is ignored, and the payment popup opens at
     * the bottom, anchored to tv_pay.
     */
    @Override
    public void sureAndCancleAction(int type) {

        payPop.showAtLocation(tv_pay, Gravity.BOTTOM, 0, 0);

    }

    @Override
    public void cancelAction() {

    }

    @Override
    public void sureAction() {

    }

    /**
     * @param type true:微信 false:支付宝
     * @Description 支付
     */
    private void requestPay(boolean type) {
        // Charges openPayNum to open the book account. WeChat sends type 1 with request code 1,
        // and Alipay sends type 2 with code 2, so onSucceed picks the matching branch.
        FastJsonRequest request = new FastJsonRequest(HttpAddress.BOOK_RECHARGE);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("order_fee", openPayNum);
        request.add("type", type ? 1 : 2);
        request(type ? 1 : 2, request, this, false, true);
    }

    /**
     * Turns the Alipay result map into on-screen feedback on the main thread, reaching the
     * activity through a SoftReference.
     */
    static class AliPayHandler extends Handler {
        private static final String TAG = "zyx_alipay";
        private SoftReference<ProductDetailsActivity> activitySoftReference;

        public AliPayHandler(ProductDetailsActivity activity) {
            activitySoftReference = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProductDetailsActivity activity = activitySoftReference.get();
            // The message's obj is the Map from payV2; msg.what is not checked.
            Map<String, String> obj = (Map<String, String>) msg.obj;
            AliPayResult aliPayResult = new AliPayResult(obj);
            String aliRetcode = aliPayResult.getResultStatus();
            Log.d(TAG, "statusCode = " + aliRetcode);
            if (aliRetcode.equals(PAY_OK)) {
                activity.paySuccessed();
            } else if (aliRetcode.equals(PAY_CANCLE)) {
                activity.payCanceled();
            } else if (aliRetcode.equals(PAY_NET_ERR)) {
                activity.payFailed(NETWORK_ERR);
            } else if (aliRetcode.equals(PAY_WAIT_CONFIRM)) {
                activity.payWaitConfirm();
            } else {
                activity.payFailed(UNKNOW_ERR);
            }
        }
    }

    private void payWaitConfirm() {
        customviews.ToastUtil.showToast(ProductDetailsActivity.this, "交易待确认");
    }

    private void payCanceled() {
        customviews.ToastUtil.showToast(ProductDetailsActivity.this, "已取消支付");
    }

    private void paySuccessed() {
        customviews.ToastUtil.showToast(ProductDetailsActivity.this, "支付成功");
        // With the account marked open, the next buy tap skips the dialog and goes straight to the
        // order screen.
        FamilyApplication.isOpenBook = true;
    }

    private void payFailed(String errMsg) {
        customviews.ToastUtil.showToast(ProductDetailsActivity.this, "支付错误 : " + errMsg);
    }
}
