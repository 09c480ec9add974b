/*
 * Shows a pageable list of coupons of one type, fetched from the coupon index endpoint, and lets
 * the user redeem an active coupon by entering a verification code in a popup. onAttach reads the
 * type argument and the stored uid and builds the popup. onCreateView builds the adapter once,
 * inflates a fresh list layout and wires listeners. The first request is sent only when the host
 * calls loadNetData; after that, pull-down and pull-up gestures reset or advance currentPage
 * before calling getProductList. onSucceed and onFailed use the downRefresh and upRefresh flags to
 * decide whether rows are replaced or appended and which refresh indicator to close.
 */
package com.nortatra.familytree.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.TopActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.vo.CouponListBean;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.DateUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

public class CouponTypeFragment extends Fragment implements HttpListener, PullToRefreshLayout.OnRefreshListener {
    private EditText et_hexiao;
    private TextView tv_hexiao;
    private Activity activity;
    private ArrayList<CouponListBean> productList;
    private CommonAdapter<CouponListBean> productAdapter;
    private PullableListView lv_product;
    private String type;
    private PullToRefreshLayout refresh_layout;
    private RelativeLayout rl_nodata;
    /**
     * Page sent as "p". onRefresh resets it to 1, onLoadMore increments it, and onFailed rolls
     * back a failed load-more.
     */
    private int currentPage = 1;
    /**
     * Set by onRefresh and cleared by both response callbacks after the pull-down header is
     * closed.
     */
    private boolean downRefresh;
    /**
     * Set by onLoadMore. While it is true, onSucceed appends the new rows instead of clearing the
     * list first.
     */
    private boolean upRefresh;
    /**
     * Lets only the first loadNetData call send a request.
     */
    private boolean flag = true;
    private View view;
    private String uid;
    private View pop_coupon_use;
    /**
     * Coupon whose card was tapped. The redemption request sends its id, and a successful
     * redemption removes it from productList.
     */
    private CouponListBean clickItem;
    private PopupWindow couponUsePop;


    public CouponTypeFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity, and later casts require it to be a TopActivity, which
        // supplies the popup and performs every request.
        activity = (Activity) context;
        // Arguments exist only when the fragment was built through newInstance. With the bare
        // constructor the bundle is null and the next line throws.
        Bundle bundle = getArguments();
        type = bundle.getString("type");
        uid = SPUtil.getString(context, "uid");

        // The popup is built here, before any view exists, so initListener and the card click
        // handler in convert can reach et_hexiao and couponUsePop.
        pop_coupon_use = View.inflate(activity, R.layout.pop_coupon_use, null);
        et_hexiao = pop_coupon_use.findViewById(R.id.et_hexiao);
        tv_hexiao = pop_coupon_use.findViewById(R.id.tv_hexiao);
        couponUsePop = ((TopActivity) activity).getPopupWindow(pop_coupon_use);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list and adapter outlive a recreated view, so rows loaded earlier stay shown.
        if (productAdapter == null) {
            initComponents();
        }
        // initView ignores its argument and always inflates a new layout, so each call to
        // onCreateView gets new list and refresh views.
        view = initView(view);
        initListener();
        // Attaches the kept adapter to the newly inflated ListView.
        initData();
        return view;
    }

    /**
     * Stores the type under the "type" key that onAttach reads back.
     */
    public static CouponTypeFragment newInstance(String type) {
        CouponTypeFragment couponTypeFragment = new CouponTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        couponTypeFragment.setArguments(bundle);
        return couponTypeFragment;
    }

    public void initComponents() {
        productList = new ArrayList<>();
        productAdapter = new CommonAdapter<CouponListBean>(activity, productList, R.layout.item_coupon_type) {

            @Override
            public void convert(AdapterViewHolder vh, final CouponListBean entity, int position) {
                CardView cardView = (CardView) vh.getView(R.id.cardview);
                TextView tv_name = (TextView) vh.getView(R.id.tv_name);
                TextView tv_youxiaoqi = (TextView) vh.getView(R.id.tv_youxiaoqi);
                TextView tv_shop_name = (TextView) vh.getView(R.id.tv_shop_name);

                tv_youxiaoqi.setText(entity.expire_start_time + " - " + entity.expire_end_time);
                tv_shop_name.setText(entity.dealer_name);
                // Expiry times are treated as seconds. Appending "000" turns them into millisecond
                // strings before formatting; for example, "1500" becomes "1500000".
                tv_youxiaoqi.setText(DateUtil.starmpToData(entity.expire_start_time + "000", "yyyy-MM-dd HH:mm:ss") + "-" + DateUtil.starmpToData(entity.expire_end_time + "000", "yyyy-MM-dd HH:mm:ss"));
                tv_name.setText(entity.coupon_name);
                String status = entity.status;

                // status must be non-null, because a switch on a null String throws
                // NullPointerException.
                switch (status) {
                    // "0" is the only status that gets the active colour and a click handler.
                    case "0":
                        cardView.setCardBackgroundColor(getResources().getColor(R.color.colorCouponAction));
                        cardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Opens the popup only once the start time, converted to
                                    // milliseconds, is not in the future. A non-numeric start time
                                    // throws NumberFormatException, which is caught, so the tap
                                    // then does nothing.
                                    if (System.currentTimeMillis() - Long.parseLong(entity.expire_start_time + "000") >= 0) {
                                        clickItem = entity;
                                        // Clears the code typed for a previously tapped coupon.
                                        et_hexiao.setText("");
                                        couponUsePop.showAtLocation(lv_product, Gravity.CENTER, 0, 0);
                                    } else {
                                        ToastUtil.showToast("还未到有效期");
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case "1":
                        cardView.setCardBackgroundColor(getResources().getColor(R.color.colorCouponUnuse));
                        // Convert reuses card views, so the listener is cleared to stop a card
                        // reused from a status "0" row from still opening the popup.
                        cardView.setOnClickListener(null);
                        break;
                    case "2":
                        cardView.setCardBackgroundColor(getResources().getColor(R.color.colorCouponUnuse));
                        cardView.setOnClickListener(null);
                        break;
                }
            }
        };
    }

    public View initView(View v) {
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_com_lv, null);
        lv_product = view.findViewById(R.id.lv_list);
        refresh_layout = view.findViewById(R.id.refresh_layout);
        rl_nodata = view.findViewById(R.id.rl_nodata);
        return view;
    }

    public void initListener() {
        refresh_layout.setOnRefreshListener(this);

        // Tapping the empty-state view reloads page 1 with the loading dialog shown.
        rl_nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = 1;
                getProductList(type, true);
            }
        });
        tv_hexiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A trimmed empty code is rejected locally, and no request is sent.
                String s = et_hexiao.getText().toString().trim();
                if (StringUtil.isEmpty(s)) {
                    ToastUtil.showToast("核销码不能为空");
                    return;
                }
                Request<JSONObject> req = new FastJsonRequest(HttpAddress.COUPON_USE_COUPON);
                req.add("id", clickItem.id);
                req.add("verify_code", s);
                ((TopActivity) activity).request(1, req, new HttpListener<JSONObject>() {
                    @Override
                    public void onSucceed(int what, Response<JSONObject> response) {
                        JSONObject jsonObject = response.get();
                        // "2000" counts as success. On success the popup closes and the coupon is
                        // dropped from the local list without refetching. Any other code only
                        // shows the server's msg.
                        if (!StringUtil.isEmpty(jsonObject.getString("code")) && jsonObject.getString("code").equals("2000")) {
                            ToastUtil.showToast(jsonObject.getString("msg"));
                            couponUsePop.dismiss();
                            productList.remove(clickItem);
                            productAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(jsonObject.getString("msg"));
                        }
                    }

                    @Override
                    public void onFailed(int what, Response<JSONObject> response) {
                        ToastUtil.showToast("核销失败,请稍后再试");
                    }
                }, false, true);
            }
        });

        // Tapping rl_pop inside the popup layout dismisses the popup.
        pop_coupon_use.findViewById(R.id.rl_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponUsePop.dismiss();
            }
        });

    }


    public void initData() {
        lv_product.setAdapter(productAdapter);
    }

    /**
     * Called by the host. Later reloads go through the refresh gestures or the empty-state view
     * instead.
     */
    public void loadNetData() {
        if (flag) {
            getProductList(type, true);
            flag = false;
        }
    }

    private void getProductList(String type, boolean show_dialog) {
        // With an empty type no request is sent.
        if (StringUtil.isEmpty(type)) return;
        Request<JSONObject> req = new FastJsonRequest(HttpAddress.COUPON_INDEX);
        req.add("type", type);
        req.add("p", currentPage + "");
        req.add("uid", uid);
        ((TopActivity) activity).request(1, req, this, true, show_dialog);
    }

    @Override
    public void onSucceed(int what, Response response) {
        // The listener uses the raw Response type, so the body is cast to JSONObject here.
        JSONObject jsonObject = (JSONObject) response.get();
        if (jsonObject == null) return;
        try {
            if (what == 1) {
                if (!StringUtil.isEmpty(jsonObject.getString("code")) && jsonObject.getString("code").equals("2000")) {
                    List<CouponListBean> couponListBeans = JSON.parseArray(jsonObject.getString("data"), CouponListBean.class);
                    // Every load except load-more replaces the list: the first load, a pull-down
                    // and an empty-view tap.
                    if (!upRefresh) {
                        productList.clear();
                    }
                    productList.addAll(couponListBeans);
                    productAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(jsonObject.getString("msg"));
                }
            }
            // The indicators are closed outside the code check, so they also close when the server
            // returns a code other than "2000".
            if (downRefresh) {
                downFinsh(0);
            }
            if (upRefresh) {
                upFinsh(0);
            }
            // Clearing both flags keeps a later response from being treated as part of an earlier
            // gesture.
            upRefresh = false;
            downRefresh = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailed(int what, Response response) {
        // Result 1 is passed to the refresh layout for a failed request, and 0 is passed on
        // success.
        if (downRefresh) {
            downFinsh(1);
        }
        if (upRefresh) {
            // Example: a failed load of page 3 sets currentPage back to 2, so the next load-more
            // asks for page 3 again.
            currentPage = currentPage - 1;
            upFinsh(1);
        }
        upRefresh = false;
        downRefresh = false;
    }

    public void downFinsh(int result) {
        refresh_layout.refreshFinish(result);
    }

    public void upFinsh(int result) {
        refresh_layout.loadmoreFinish(result);
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        downRefresh = true;
        currentPage = 1;
        getProductList(type, false);

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        upRefresh = true;
        currentPage++;
        getProductList(type, false);
    }
}
