/*
 * Shows one shop order fetched by the id from the launching Intent. getData posts the stored uid
 * and that id to the order-detail endpoint as request 0, and onSucceed parses the data into an
 * OrderDetailBean and fills the views. The order's status fields pick a status label and decide
 * whether the pay section or the info section is visible. The express number from the last
 * response is kept in a field so the copy button can put it on the clipboard. Pulling down repeats
 * the same request, and every response ends the refresh indicator, with 0 on success and 1 on
 * failure or an error code.
 */
package com.nortatra.familytree.activity.shop;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.OrderDetailBean;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.DateUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import refreshframe.PullDownRefreshLayout;

public class MyOrderDetailActivity extends BaseActivity implements HttpListener<JSONObject>, PullDownRefreshLayout.OnRefreshListener {

    private ImageView iv_pic, iv_exit;
    private MyTextView tv_name_product, tv_count_product, tv_total_price, tv_address, tv_score, tv_copy, tv_number, tv_jy_number, tv_beizhu, tv_createDate, tv_payDate, tv_successDate;
    MyTextView tv_shop_name, tv_status;
    private TextView tv_pay;
    private LinearLayout ll_alipay, ll_wx;
    private PopupWindow payPop;
    private String id;
    /**
     * Courier number from the latest response; it stays null until the first successful load,
     * which the copy handler checks for.
     */
    private String express_number;
    private PullDownRefreshLayout refresh_layout;
    private View pay_view;
    LinearLayout ll_info;
    LinearLayout ll_pay;

    @Override
    public void initComponents() {
        // Order id set by the caller; it is sent unchanged with every detail request, and it is
        // null for all of them if the extra is absent.
        id = getIntent().getStringExtra("id");
    }


    @Override
    public void initView() {
        setContentView(R.layout.activity_my_order_list);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        tv_name_product = (MyTextView) findViewById(R.id.tv_name_product);
        tv_count_product = (MyTextView) findViewById(R.id.tv_count_product);
        tv_total_price = (MyTextView) findViewById(R.id.tv_total_price);
        tv_shop_name = (MyTextView) findViewById(R.id.tv_shop_name);
        tv_status = (MyTextView) findViewById(R.id.tv_status);
        tv_address = (MyTextView) findViewById(R.id.tv_address);
        tv_score = (MyTextView) findViewById(R.id.tv_score);
        tv_copy = (MyTextView) findViewById(R.id.tv_copy);
        tv_number = (MyTextView) findViewById(R.id.tv_number);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_jy_number = (MyTextView) findViewById(R.id.tv_jy_number);
        tv_beizhu = (MyTextView) findViewById(R.id.tv_beizhu);
        tv_createDate = (MyTextView) findViewById(R.id.tv_createDate);
        tv_payDate = (MyTextView) findViewById(R.id.tv_payDate);
        tv_successDate = (MyTextView) findViewById(R.id.tv_successDate);
        ll_info = (LinearLayout) findViewById(R.id.ll_info);
        ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
        refresh_layout = (PullDownRefreshLayout) findViewById(R.id.refresh_layout);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reached before any response arrives or when the order has no number; nothing is
                // copied in that case.
                if(StringUtil.isEmpty(express_number)) {
                    ToastUtil.showToast(MyOrderDetailActivity.this,"快递单号为空");
                    return;
                }
                copyValue(express_number);
            }
        });
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    public void initData() {
        titleLeftAndCenter("订单详情");
        // The info section stays hidden until a response shows the order is paid, shipped or done.
        ll_info.setVisibility(View.GONE);
        getData(true);
    }

    /**
     * isLoading is true for the first load and false for pull-to-refresh. Both callers use request
     * code 0, the only code onSucceed handles.
     */
    private void getData(boolean isLoading) {
        FastJsonRequest fastJsonRequest = new FastJsonRequest(HttpAddress.ORDER_DETAIL);
        fastJsonRequest.add("uid", SPUtil.getString(this, "uid"));
        fastJsonRequest.add("id", id);
        request(0, fastJsonRequest, this, false, isLoading);
    }

    //复制内容到粘贴板
    private void copyValue(String value) {
        // Puts the text on the system clipboard, replacing what was there.
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(value);
        ToastUtil.showToast(this, "订单编号已复制到剪切板");
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();
        // Any code other than "2000" shows the server's msg and ends the refresh as failed,
        // leaving the views as they were.
        if ("2000".equals(jsonObject.getString("code"))) {
            if (what == 0) {
                OrderDetailBean orderDetailBean = JSON.parseObject(jsonObject.getString("data"), OrderDetailBean.class);
                tv_shop_name.setText("收货人: " + orderDetailBean.consignee);
                // Status 3 and 2 take priority over the payment flags. Otherwise pay_status,
                // is_ship and is_receipt are checked in turn, and the first zero picks the label.
                // Example: status 1, pay_status 1, is_ship 1 and is_receipt 0 give 已发货, with the
                // pay section hidden and the info section shown.
                if (orderDetailBean.status == 3) {
                    tv_status.setText("已取消");
                } else if (orderDetailBean.status == 2) {
                    tv_status.setText("已完成");
                    ll_pay.setVisibility(View.GONE);
                    ll_info.setVisibility(View.VISIBLE);
                } else {
                    if (orderDetailBean.pay_status == 0) {
                        tv_status.setText("待付款");
                        ll_info.setVisibility(View.GONE);
                    } else {
                        if (orderDetailBean.is_ship == 0) {
                            tv_status.setText("待发货");
                            ll_pay.setVisibility(View.GONE);
                            ll_info.setVisibility(View.VISIBLE);
                        } else {
                            if (orderDetailBean.is_receipt == 0) {
                                tv_status.setText("已发货");
                                ll_pay.setVisibility(View.GONE);
                                ll_info.setVisibility(View.VISIBLE);

                            } else {
                                tv_status.setText("已完成");
                                ll_pay.setVisibility(View.GONE);
                                ll_info.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                tv_name_product.setMyText(orderDetailBean.goods_info.name);
                tv_count_product.setMyText("" + String.valueOf(orderDetailBean.num));
                tv_total_price.setText("¥" + orderDetailBean.money);
                tv_address.setText(orderDetailBean.address);
                tv_score.setText("" + orderDetailBean.book);
                tv_beizhu.setText(orderDetailBean.remark);
                Glide.with(MyOrderDetailActivity.this).load(orderDetailBean.goods_info.image).error(R.drawable.home_product_on).into(iv_pic);
                // Without an express_name the number line is blank and the copy button is hidden;
                // otherwise the line reads the name, a colon, then the number.
                tv_number.setText(StringUtil.isEmpty(orderDetailBean.express_name) ? "" : orderDetailBean.express_name + ": " + orderDetailBean.number);
                express_number = orderDetailBean.number;
                tv_copy.setVisibility(StringUtil.isEmpty(orderDetailBean.express_name) ? View.GONE : View.VISIBLE);
                tv_jy_number.setText(orderDetailBean.express_remark);
                // A zero timestamp shows as blank. Any other value gets "000" appended before
                // formatting, which scales it by 1000, e.g. 1234 becomes "1234000".
                tv_createDate.setText(orderDetailBean.create_time != 0 ? DateUtil.starmpToData(orderDetailBean.create_time + "000", "yyyy-MM-dd HH:mm:ss") : "");
                tv_payDate.setText(orderDetailBean.pay_time != 0 ? DateUtil.starmpToData(orderDetailBean.pay_time + "000", "yyyy-MM-dd HH:mm:ss") : "");
                tv_successDate.setText(orderDetailBean.complete_time != 0 ? DateUtil.starmpToData(orderDetailBean.complete_time + "000", "yyyy-MM-dd HH:mm:ss") : "");
            }
            // Runs after the first load as well as after pulls; 0 marks success.
            refresh_layout.refreshFinish(0);
        } else {
            com.nortatra.familytree.nohttp.ToastUtil.showToast(jsonObject.getString("msg"));
            refresh_layout.refreshFinish(1);
        }

    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        // A network failure only ends the refresh as failed; the views keep their previous
        // content.
        refresh_layout.refreshFinish(1);
    }

    @Override
    public void onRefresh(PullDownRefreshLayout refreshLayout) {
        // Pull-to-refresh sends request 0 again without the loading flag.
        getData(false);
    }
}
