/*
 * Loads one goods order by the id passed in the intent and fills the detail screen from the server
 * response; pulling down repeats the same request. onSucceed maps the order flags to a status
 * label in the same priority order as the order list, shows or hides the payment and shipping-info
 * sections, and stores the tracking number for the copy button. initData hides the shipping-info
 * section until the first response decides whether it shows. Every request uses code 0.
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

public class ShopsOrderDetailActivity extends BaseActivity implements HttpListener<JSONObject>, PullDownRefreshLayout.OnRefreshListener {
    MyTextView tv_shop_name;
    private MyTextView tv_name_product;
    private MyTextView tv_count_product;
    private MyTextView tv_total_price;
    private ImageView iv_pic;
    private String id;
    MyTextView tv_status;
    private MyTextView tv_address;
    private MyTextView tv_score;
    private MyTextView tv_copy;
    private MyTextView tv_number;
    private TextView tv_pay;
    private MyTextView tv_jy_number;
    private MyTextView tv_beizhu;
    private MyTextView tv_createDate;
    private MyTextView tv_payDate;
    private MyTextView tv_successDate;
    private PullDownRefreshLayout refresh_layout;
    /**
     * Set on each successful load. The copy button reads it and refuses with a toast when it is
     * empty.
     */
    private String express_number;
    LinearLayout ll_info;
    LinearLayout ll_pay;
    private LinearLayout ll_wx;
    private LinearLayout ll_alipay;
    private ImageView iv_exit;
    private View pay_view;
    private PopupWindow payPop;

    @Override
    public void initComponents() {
        // The id arrives as a string extra and is null if the extra is absent. getData adds it to
        // the request unchanged.
        id = getIntent().getStringExtra("id");
    }


    @Override
    public void initView() {
        setContentView(R.layout.activity_shops_order_detail);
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
                // Stops the copy when the order has no tracking number yet.
                if (StringUtil.isEmpty(express_number)) {
                    ToastUtil.showToast(ShopsOrderDetailActivity.this, "快递单号为空");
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
        ll_info.setVisibility(View.GONE);
        getData(true);
    }

    /**
     * Sends the stored uid and the order id with request code 0, the only code onSucceed fills
     * views for. Pull-down passes needloading as false.
     */
    private void getData(boolean needloading) {
        FastJsonRequest fastJsonRequest = new FastJsonRequest(HttpAddress.GOODS_DEALER_ORDER_DETAIL);
        fastJsonRequest.add("uid", SPUtil.getString(this, "uid"));
        fastJsonRequest.add("id", id);
        request(0, fastJsonRequest, this, false, needloading);
    }


    //剪切板管理工具类
    private void copyValue(String value) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts the tracking number on the system clipboard.
        cmb.setText(value);
        ToastUtil.showToast(this, "订单编号已复制到剪切板");
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();
        // Only a "2000" code fills the screen; any other code shows msg and ends the refresh as
        // failed.
        if ("2000".equals(jsonObject.getString("code"))) {
            if (what == 0) {
                OrderDetailBean orderDetail = JSON.parseObject(jsonObject.getString("data"), OrderDetailBean.class);
                tv_shop_name.setText("收货人: "+orderDetail.consignee);
                // Same status priority as the list. Completed, awaiting shipment and shipped hide
                // ll_pay and show ll_info, and unpaid hides ll_info. Cancelled changes neither
                // section, so both keep whatever initData or the previous load left.
                if (orderDetail.status == 3) {
                    //已取消
                    tv_status.setText("已取消");
                } else if (orderDetail.status == 2) {
                    //已完成
                    tv_status.setText("已完成");
                    ll_pay.setVisibility(View.GONE);
                    ll_info.setVisibility(View.VISIBLE);
                } else if (orderDetail.pay_status == 0) {
                    //待付款
                    tv_status.setText("待付款");
                    ll_info.setVisibility(View.GONE);
                } else if (orderDetail.is_ship == 0) {
                    //待发货
                    tv_status.setText("待发货");
                    ll_pay.setVisibility(View.GONE);
                    ll_info.setVisibility(View.VISIBLE);
                } else if (orderDetail.is_receipt == 0) {
                    //已发货
                    tv_status.setText("已发货");
                    ll_pay.setVisibility(View.GONE);
                    ll_info.setVisibility(View.VISIBLE);
                } else {
                    tv_status.setText("已完成");
                    ll_pay.setVisibility(View.GONE);
                    ll_info.setVisibility(View.VISIBLE);
                }

                // goods_info must be present in the response, because its name and image are read
                // without a check. num and book go through string concatenation so the numbers
                // display as text.
                tv_name_product.setMyText(orderDetail.goods_info.name);
                tv_count_product.setMyText("" + orderDetail.num);
                tv_total_price.setText("¥" + orderDetail.money);
                tv_address.setText(orderDetail.address);
                tv_score.setText(orderDetail.book + "");
                tv_beizhu.setText(orderDetail.remark);

                // Falls back to a local drawable if the product image fails to load.
                Glide.with(this).load(orderDetail.goods_info.image).error(R.drawable.home_product_on).into(iv_pic);
                // The tracking line reads "carrier: number" only when a carrier name exists;
                // otherwise it is blank and the copy button is hidden.
                tv_number.setText(StringUtil.isEmpty(orderDetail.express_name) ? "" : orderDetail.express_name + ": " + orderDetail.number);
                // Stored even when there is no carrier name, but the copy button is hidden in that
                // case.
                express_number = orderDetail.number;
                tv_copy.setVisibility(StringUtil.isEmpty(orderDetail.express_name) ? View.GONE : View.VISIBLE);
                tv_jy_number.setText(orderDetail.express_remark);
                // A timestamp of 0 shows as blank. Any other value gets "000" appended, which
                // multiplies it by 1000 as text (42 becomes "42000"), before DateUtil formats it
                // as yyyy-MM-dd HH:mm:ss.
                tv_createDate.setText(orderDetail.create_time != 0 ?
                        DateUtil.starmpToData(orderDetail.create_time + "000", "yyyy-MM-dd HH:mm:ss") : "");
                tv_payDate.setText(orderDetail.pay_time != 0 ?
                        DateUtil.starmpToData(orderDetail.pay_time + "000", "yyyy-MM-dd HH:mm:ss") : "");
                tv_successDate.setText(orderDetail.complete_time != 0 ?
                        DateUtil.starmpToData(orderDetail.complete_time + "000", "yyyy-MM-dd HH:mm:ss") : "");
            }
            refresh_layout.refreshFinish(refresh_layout.SUCCEED);
        } else {
            // Fully qualified because this file imports customviews.ToastUtil under the same
            // simple name. This version takes only the message.
            com.nortatra.familytree.nohttp.ToastUtil.showToast(jsonObject.getString("msg"));
            refresh_layout.refreshFinish(refresh_layout.FAIL);
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        // A transport failure only ends the refresh as failed. The views keep their previous
        // values.
        refresh_layout.refreshFinish(refresh_layout.FAIL);
    }

    @Override
    public void onRefresh(PullDownRefreshLayout pullDownRefreshLayout) {
        // Pull-down reloads the same order with needloading set to false.
        getData(false);
    }
}
