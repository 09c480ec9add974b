/*
 * Shows a merchant's goods orders in a pull-to-refresh list and lets the merchant enter shipping
 * details for orders that are still waiting to ship. initComponents builds the backing list, the
 * row adapter and the shipping popup, and initView then binds them, so initComponents has to run
 * first; initData then loads the list through getList. List, cancel and receipt requests all
 * report to onSucceed, which uses the request code to either replace the list (0) or show the
 * server message and reload (1 and 2). The ship request has its own listener and updates the
 * chosen row in place instead of reloading, using payItem, which is set when that row's ship
 * button is tapped.
 */
package com.nortatra.familytree.activity.shop;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import com.nortatra.familytree.util.CommonReceiver;
import com.nortatra.familytree.vo.ShopsOrderItem;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CstWarnDialog;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

public class ShopsOrderActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, HttpListener<JSONObject>, CstWarnDialog.DialogAction {
    /**
     * Backing list shared with the adapter. It is only cleared and refilled, never reassigned, so
     * the adapter keeps pointing at the live data.
     */
    private ArrayList<ShopsOrderItem> arrayList;
    private TextView tv_all;
    private TextView tv_wait_pay;
    private TextView tv_wait_send;
    private TextView tv_wait_receive;
    private TextView tv_done;
    private PullableListView lv_list;
    private CommonAdapter<ShopsOrderItem> adapter;
    private PullToRefreshLayout refresh_layout;
    private RelativeLayout rl_nodata;
    private CstWarnDialog cstWarnDialog;
    private CstWarnDialog cstWarnDialog2;
    private CommonReceiver commonReceiver;
    private EditText et_danhao;
    private EditText et_mingcheng;
    private EditText et_beizhu;
    private TextView tv_ship;
    private View pop_shop_ship;
    private PopupWindow shipPop;
    /**
     * Order whose ship button was tapped last. fahuoRequest reads its id, so it has to be set
     * before the popup's submit button is used.
     */
    private ShopsOrderItem payItem;
    private RelativeLayout rl_pop;
    private TextView tv_right;

    @Override
    public void initComponents() {
        // The popup view is inflated here, ahead of initView, because initView looks up the
        // popup's input fields and buttons inside it.
        pop_shop_ship = View.inflate(this, R.layout.pop_shop_ship, null);
        shipPop = getPopupWindow(pop_shop_ship);
        arrayList = new ArrayList<ShopsOrderItem>();
        cstWarnDialog = new CstWarnDialog(this);
        cstWarnDialog2 = new CstWarnDialog(this);
        adapter = new CommonAdapter<ShopsOrderItem>(this, arrayList, R.layout.item_shop_order) {
            @Override
            public void convert(AdapterViewHolder adapterViewHolder, ShopsOrderItem item, int pos) {
                MyTextView tv_shop_name = (MyTextView) adapterViewHolder.getView(R.id.tv_shop_name);
                MyTextView tv_status = (MyTextView) adapterViewHolder.getView(R.id.tv_status);
                MyTextView tv_count = (MyTextView) adapterViewHolder.getView(R.id.tv_count);
                MyTextView tv_price = (MyTextView) adapterViewHolder.getView(R.id.tv_price);
                MyTextView tv_score = (MyTextView) adapterViewHolder.getView(R.id.tv_score);
                MyTextView tv_left = (MyTextView) adapterViewHolder.getView(R.id.tv_left);
                LinearLayout layout_add = (LinearLayout) adapterViewHolder.getView(R.id.layout_add);
                LinearLayout layout_btn = (LinearLayout) adapterViewHolder.getView(R.id.layout_btn);
                ImageView iv_pic = (ImageView) adapterViewHolder.getView(R.id.iv_pic);
                MyTextView tv_name_product = (MyTextView) adapterViewHolder.getView(R.id.tv_name_product);
                MyTextView tv_price_product = (MyTextView) adapterViewHolder.getView(R.id.tv_price_product);
                MyTextView tv_score_product = (MyTextView) adapterViewHolder.getView(R.id.tv_score_product);
                MyTextView tv_count_product = (MyTextView) adapterViewHolder.getView(R.id.tv_count_product);

                // Reset to hidden on every bind because row views are reused. Only the
                // awaiting-shipment branch below turns it back on, so a recycled row never keeps a
                // ship button from another order.
                tv_left.setVisibility(View.GONE);

                // Checks run in priority order: cancelled (status 3) and completed (status 2) win
                // over the payment and shipping flags, then unpaid, unshipped and unreceived
                // follow, and anything past all of these counts as completed. For example, status
                // 1, pay_status 1 and is_ship 0 shows awaiting shipment with the ship button
                // visible.
                if (item.status == 3) {
                    //已取消
                    tv_status.setText("已取消");
                } else if (item.status == 2) {
                    //已完成
                    tv_status.setText("已完成");
                } else if (item.pay_status == 0) {
                    //待付款
                    tv_status.setText("待付款");
                } else if (item.is_ship == 0) {
                    //待发货
                    tv_left.setVisibility(View.VISIBLE);
                    tv_status.setText("待发货");
                } else if (item.is_receipt == 0) {
                    //已发货
                    tv_status.setText("已发货");
                } else {
                    tv_status.setText("已完成");
                }

                // Builds the price from its cash and book parts, skipping any part that is zero.
                // money 12.5 with book 3 gives "¥12.5+3.0账本", money 0 with book 3 gives "3.0账本",
                // and both zero leave the text empty. The book part prints through doubleValue,
                // hence the ".0".
                String price = "";
                if (item.money.doubleValue() != 0) {
                    price = "¥" + item.money;
                }
                if (item.book.doubleValue() != 0) {
                    if (!StringUtil.isEmpty(price)) {
                        price += "+";
                    }
                    price += item.book.doubleValue() + "账本";
                }
                tv_price.setText(price);
                tv_shop_name.setMyText(item.goods_name);
                tv_name_product.setMyText(item.goods_name);
                tv_count.setMyText(item.num);
                tv_count_product.setMyText(item.num);
                Glide.with(ShopsOrderActivity.this).load(item.goods_image).into(iv_pic);
                // Tapping anywhere on the row opens the detail screen and passes the order id as a
                // string extra under "id", which ShopsOrderDetailActivity reads back with
                // getStringExtra.
                adapterViewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShopsOrderActivity.this, ShopsOrderDetailActivity.class);
                        intent.putExtra("id", item.id + "");
                        startActivity(intent);
                    }
                });
                tv_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remembers which order is being shipped before showing the popup,
                        // anchored to the bottom of the list.
                        payItem = item;
                        shipPop.showAtLocation(lv_list, Gravity.BOTTOM, 0, 0);
                    }
                });
            }
        };

    }

    /**
     * Confirms receipt with request code 2, so onSucceed shows the server message and reloads the
     * list on success.
     */
    private void shouhuo(ShopsOrderItem item) {
        FastJsonRequest fastJsonRequest = new FastJsonRequest(HttpAddress.CONFIRM_RECEIPT);
        fastJsonRequest.add("uid", SPUtil.getString(this, "uid"));
        fastJsonRequest.add("id", item.id);
        request(2, fastJsonRequest, this, false, true);
    }

    /**
     * Cancels an order with request code 1. onSucceed handles the response the same way as a
     * receipt confirmation.
     */
    private void cancleOrder(ShopsOrderItem item) {
        FastJsonRequest fastJsonRequest = new FastJsonRequest(HttpAddress.CANCEL_ORDER);
        fastJsonRequest.add("uid", SPUtil.getString(this, "uid"));
        fastJsonRequest.add("id", item.id);
        request(1, fastJsonRequest, this, false, true);
    }


    @Override
    public void initView() {
        setContentView(R.layout.activity_shops_order);
        rl_nodata = (RelativeLayout) this.findViewById(R.id.rl_nodata);
        tv_all = (TextView) this.findViewById(R.id.tv_all);
        tv_wait_pay = (TextView) this.findViewById(R.id.tv_wait_pay);
        tv_wait_send = (TextView) this.findViewById(R.id.tv_wait_send);
        tv_wait_receive = (TextView) this.findViewById(R.id.tv_wait_receive);
        tv_done = (TextView) this.findViewById(R.id.tv_done);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        lv_list = (PullableListView) this.findViewById(R.id.lv_list);
        // Turns off the list's own over-scroll effect at its edges.
        lv_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The adapter already exists at this point because initComponents created it.
        lv_list.setAdapter(adapter);
        // These views belong to the popup layout, not to the activity's layout, so they are looked
        // up on pop_shop_ship.
        et_danhao = (EditText) pop_shop_ship.findViewById(R.id.et_danhao);
        et_mingcheng = (EditText) pop_shop_ship.findViewById(R.id.et_mingcheng);
        et_beizhu = (EditText) pop_shop_ship.findViewById(R.id.et_beizhu);
        tv_ship = (TextView) pop_shop_ship.findViewById(R.id.tv_ship);
        rl_pop = (RelativeLayout) pop_shop_ship.findViewById(R.id.rl_pop);
        tv_right = (TextView) this.findViewById(R.id.tv_right);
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
        // Tapping the popup's root layout closes it without submitting. The fields are not
        // cleared, so the entered text is still there the next time the popup opens.
        rl_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shipPop.dismiss();
            }
        });

        tv_ship.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fahuoRequest();
            }
        });
        // The right-hand title button opens ShopsCalculateActivity.
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShopsOrderActivity.this, ShopsCalculateActivity.class));
            }
        });
    }

    /**
     * Sends the tracking details for payItem. The tracking number and carrier name are required
     * and stop with a toast when blank after trimming; the remark may be empty.
     */
    private void fahuoRequest() {
        String danhao = et_danhao.getText().toString().trim();
        String mingcheng = et_mingcheng.getText().toString().trim();
        String beizhu = et_beizhu.getText().toString().trim();
        if (StringUtil.isEmpty(danhao)) {
            ToastUtil.showToast("快递单号不能为空");
            return;
        }
        if (StringUtil.isEmpty(mingcheng)) {
            ToastUtil.showToast("快递名称不能为空");
            return;
        }

        FastJsonRequest fastJsonRequest = new FastJsonRequest(HttpAddress.GOODS_DEALER_ORDER_SHIP);
        fastJsonRequest.add("uid", SPUtil.getString(this, "uid"));
        fastJsonRequest.add("id", payItem.id);
        fastJsonRequest.add("number", danhao);
        fastJsonRequest.add("express_name", mingcheng);
        fastJsonRequest.add("express_remark", beizhu);
        // This request uses its own listener instead of the activity's, so its code-0 response
        // never reaches the list-replacing branch in onSucceed.
        request(0, fastJsonRequest, new HttpListener<JSONObject>() {
            @Override
            public void onSucceed(int what, Response<JSONObject> response) {
                JSONObject jsonObject = response.get();
                if ("2000".equals(jsonObject.getString("code"))) {
                    ToastUtil.showToast(jsonObject.getString("msg"));
                    // The item is found again in the current list, by identity or else by id, since
                    // a refresh in the meantime may have filled the list with new objects.
                    int index = arrayList.indexOf(payItem);
                    for (int i = 0; index < 0 && i < arrayList.size(); i++) {
                        if (String.valueOf(arrayList.get(i).id).equals(String.valueOf(payItem.id))) {
                            index = i;
                        }
                    }
                    // Setting is_ship to 1 makes convert fall through to the is_receipt check, so
                    // the row shows as shipped and its ship button is hidden without reloading the
                    // list. If the order is no longer in the list, nothing changes, but the popup
                    // still closes.
                    if (index >= 0) {
                        arrayList.get(index).is_ship = 1;
                    }
                    adapter.notifyDataSetChanged();
                    shipPop.dismiss();
                } else {
                    // On any code other than "2000", the message is shown and the popup stays open
                    // with the entered values.
                    ToastUtil.showToast(jsonObject.getString("msg"));
                }
            }

            @Override
            public void onFailed(int what, Response<JSONObject> response) {
            }
        }, true, true);
    }

    @Override
    public void initData() {
        titleLeftAndCenter("商家订单");

        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("结算记录");
        // Initial load, with needloading set to true.
        getList(true);
        // Creates the WeChat API object, stores it in the application-wide mWxApi field, and
        // registers the same app id string with it.
        FamilyApplication.mWxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        FamilyApplication.mWxApi.registerApp("WX_APP_ID_PLACEHOLDER");

    }

    /**
     * Asks for the orders of the stored uid with request code 0. No page parameter is sent, so one
     * response fills the whole list. needloading is passed as the last argument of request.
     */
    private void getList(boolean needloading) {
        FastJsonRequest fastJsonRequest = new FastJsonRequest(HttpAddress.GOODS_DEALER_ORDER_LIST);
        fastJsonRequest.add("uid", SPUtil.getString(this, "uid"));
        request(0, fastJsonRequest, this, true, needloading);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_all:
                break;
            case R.id.tv_done:

                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down reloads with needloading set to false. onSucceed or onFailed then ends the
        // refresh animation.
        getList(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // getList fetches everything in one response, so load-more finishes at once as succeeded
        // and only tells the user there is nothing more.
        refresh_layout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        ToastUtil.showToast("没有更多数据了");
    }


    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        // A response counts as successful only when code equals the string "2000". Any other code
        // shows msg and ends the refresh as failed.
        JSONObject jsonObject = response.get();
        if ("2000".equals(jsonObject.getString("code"))) {
            try {
                if (what == 0) {
                    List<ShopsOrderItem> retlist = JSON.parseArray(jsonObject.getString("data"), ShopsOrderItem.class);
                    // Clears and refills the same list object the adapter was built with.
                    // Assigning a new list to arrayList would leave the adapter showing stale
                    // rows.
                    arrayList.clear();
                    arrayList.addAll(retlist);
                    adapter.notifyDataSetChanged();
                    refresh_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else if (what == 1 || what == 2) {
                    ToastUtil.showToast(jsonObject.getString("msg"));
                    getList(true);
                }
            } catch (Exception e) {

            }

            // Runs for every "2000" response, including cancel and receipt, so a refresh started
            // by pull-down always ends.
            refresh_layout.refreshFinish(refresh_layout.SUCCEED);
        } else {
            ToastUtil.showToast(jsonObject.getString("msg"));
            refresh_layout.refreshFinish(refresh_layout.FAIL);
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        // A transport failure only ends any running refresh as failed. The list keeps its previous
        // contents.
        refresh_layout.refreshFinish(refresh_layout.FAIL);
    }

    @Override
    public void sureAndCancleAction(int id) {

    }

    @Override
    public void cancelAction() {

    }

    @Override
    public void sureAction() {

    }
}
