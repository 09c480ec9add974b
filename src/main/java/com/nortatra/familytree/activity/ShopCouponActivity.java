/*
 * Shows a dealer's coupon list fetched from the server for the stored uid, plus a header with the
 * dealer name and verification code. initData starts the first fetch and pull-to-refresh repeats
 * it; onSucceed replaces the whole list and ends the refresh. There is no paging, so load-more
 * ends at once. The adapter built in initComponents must exist before initView attaches it to the
 * list view. Tapping a row opens ShopCouponDetailActivity with that row's goods_id as the id
 * extra.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.vo.ShopCouponBean;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;

import customviews.CstWarnDialog;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

/**
 * 商家优惠券列表
 */
public class ShopCouponActivity extends BaseActivity implements View.OnClickListener , PullToRefreshLayout.OnRefreshListener, HttpListener<JSONObject>, CstWarnDialog.DialogAction {

    private RelativeLayout rl_nodata;
    private PullToRefreshLayout refresh_layout;
    private PullableListView lv_list;

    private TextView tv_right;
    private TextView tv_name;
    private TextView tv_code;

    /**
     * Backing list shared with the adapter; it is refilled in place so the adapter keeps the same
     * reference.
     */
    private ArrayList<ShopCouponBean> arrayList;
    private CommonAdapter<ShopCouponBean> adapter;


    @Override
    public void initComponents() {
        arrayList = new ArrayList<>();
        adapter = new CommonAdapter<ShopCouponBean>(ShopCouponActivity.this, arrayList, R.layout.item_shop_coupon) {
            @Override
            public void convert(AdapterViewHolder helper, final ShopCouponBean item, int position) {
                // This local tv_name is the row's view and shadows the activity's header field of
                // the same name.
                TextView tv_name = helper.getView(R.id.tv_name);
                TextView tv_number = helper.getView(R.id.tv_number);
                tv_name.setText(item.coupon_name);
                tv_number.setText("已领取优惠券数量 : " + item.take_coupon_number);
                helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //优惠券详情
                        Intent intent = new Intent(ShopCouponActivity.this, ShopCouponDetailActivity.class);
                        // ShopCouponDetailActivity reads this value back with getStringExtra("id")
                        // and hands it to each of its tab fragments.
                        intent.putExtra("id", item.goods_id);
                        startActivity(intent);
                    }
                });
            }
        };
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_shop_coupon);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        lv_list = (PullableListView) findViewById(R.id.lv_list);
        lv_list.setOverScrollMode(View.OVER_SCROLL_NEVER);

        lv_list.setAdapter(adapter);

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_code = (TextView) findViewById(R.id.tv_code);
    }

    @Override
    public void initListener() {
        rl_nodata.setOnClickListener(this);
        refresh_layout.setOnRefreshListener(this);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("商家优惠券");
        tv_right.setVisibility(View.GONE);
        getList(true);
    }


    /**
     * 获取商家优惠券列表
     */
    private void getList(boolean isLoad){
        FastJsonRequest request = new FastJsonRequest(HttpAddress.COUPON_DEALER_COUPON);
        request.add("uid", SPUtil.getString(this, "uid"));
        // Request id 0 routes the reply to case 0 in onSucceed; isLoad is passed straight to the
        // base request helper, true on first load and false on pull-to-refresh.
        request(0, request, this, true, isLoad);
    }



    @Override
    public void onClick(View v) {

    }


    //刷新加载
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        getList(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Ends the pull-up gesture at once with code 0, because getList takes no page argument and
        // every reply replaces the list.
        refresh_layout.refreshFinish(0);
        ToastUtil.showToast("没有更多数据了");
    }




    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject obj = response.get();
        // Only a code of "2000" counts as success; any other code shows the server's msg and ends
        // the refresh with state 1, as onFailed does.
        if("2000".equals(obj.getString("code"))) {
            try {
                switch (what){
                    case 0:
                        JSONObject json = obj.getJSONObject("data");
                        // The header reads data.info.name and data.info.verify_code, so a reply
                        // without info throws here and the list update below is skipped.
                        tv_name.setText(json.getJSONObject("info").getString("name"));
                        tv_code.setText("核销码: " + json.getJSONObject("info").getString("verify_code"));

                        List<ShopCouponBean> list = JSON.parseArray(json.getString("list"), ShopCouponBean.class);
                        // Clearing before addAll makes each reply a full replacement: a reply with
                        // 5 coupons after one with 8 leaves exactly 5 rows.
                        arrayList.clear();
                        arrayList.addAll(list);
                        adapter.notifyDataSetChanged();
                        refresh_layout.refreshFinish(0);
                        break;
                    case 1:
                    case 2:
                        ToastUtil.showToast(obj.getString("msg"));
                        // After a successful reply for what 1 or 2, the message is shown and the
                        // list is fetched again with isLoad true.
                        getList(true);
                        break;
                }
            }catch (Exception e){
            }
            // Runs after the switch even when parsing threw inside the try, so every "2000" reply
            // ends the pull indicator.
            refresh_layout.refreshFinish(0);
        }else{
            ToastUtil.showToast(obj.getString("msg"));
            refresh_layout.refreshFinish(1);
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        // A transport failure leaves the current rows in place and only ends the refresh with
        // state 1.
        refresh_layout.refreshFinish(1);
    }

    @Override
    public void sureAction() {

    }

    @Override
    public void sureAndCancleAction(int type) {

    }

    @Override
    public void cancelAction() {

    }
}
