/*
 * Shows one coupon's summary counts and a paged, pull-to-refresh list of its records, loaded from
 * DEALER_COUPON_DETAIL with the id and type given to newInstance. onAttach reads those arguments.
 * onCreateView builds the adapter, inflates the layout, attaches listeners and binds the adapter,
 * in that order. The first fetch comes from loadNetData while flag is true, or from initData once
 * flag is already false. downRefresh and upRefresh record which gesture is waiting; both result
 * callbacks close the matching indicator and then clear both flags. Every request goes through the
 * host TopActivity with request code 1.
 */
package com.nortatra.familytree.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.TopActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.util.CircleImageView;
import com.nortatra.familytree.vo.ShopCouponDetailBean;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.DateUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

public class ShopCouponDetailFragment extends Fragment implements HttpListener, PullToRefreshLayout.OnRefreshListener{
    private Activity activity;
    private View view;
    private String type;
    private PullableListView lv_product;
    private CommonAdapter<ShopCouponDetailBean> productAdapter;
    private ArrayList<ShopCouponDetailBean> productList;
    private PullToRefreshLayout refresh_layout;
    private RelativeLayout rl_nodata;
    /**
     * True after a pull-down until the next response. It makes that response close the refresh
     * indicator.
     */
    private boolean downRefresh;
    /**
     * True after a pull-up until the next response. It makes onSucceed append rows and onFailed
     * step the page back.
     */
    private boolean upRefresh;
    /**
     * One-based page number sent as "p". Pull-down and the no-data tap reset it to 1, and pull-up
     * raises it.
     */
    private int currentPage = 1;
    /**
     * Stays true until loadNetData sends its first request. After that, initData reloads page 1
     * each time the view is built.
     */
    private boolean flag = true;
    private ShopCouponDetailBean clickItem;
    private String id;
    private String uid;
    private TextView tv_name;
    private TextView tv_take_coupon_number;
    private TextView tv_take_people_number;
    private TextView tv_use_number;
    private TextView tv_not_use_number;
    private TextView tv_expire_number;

    /**
     * Expects the arguments set by newInstance. The bundle from getArguments is used without a
     * null check.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attached context is kept as the Activity. It serves as the adapter context and is
        // cast to TopActivity for requests.
        activity = (Activity) context;
        Bundle bundle = getArguments();
        type = bundle.getString("type");
        id = bundle.getString("id");
        uid = SPUtil.getString(context, "uid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The adapter must exist before initData binds it, and initView must run before
        // initListener because the listeners are attached to views it finds.
        initComponents();

        // initView inflates a new layout in place of its argument, and the result becomes the
        // fragment's root view.
        view = initView(view);

        initListener();

        initData();
        return view;
    }

    public static ShopCouponDetailFragment newInstance(String id, String type) {
        ShopCouponDetailFragment f = new ShopCouponDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("type", type);
        f.setArguments(bundle);
        return f;
    }

    public void initComponents() {
        productList = new ArrayList<>();
        productAdapter = new CommonAdapter<ShopCouponDetailBean>(activity, productList, R.layout.item_coupon_type_detail) {
            @Override
            public void convert(AdapterViewHolder helper, ShopCouponDetailBean item, int position) {
                CircleImageView iv_head = (CircleImageView) helper.getView(R.id.iv_head);
                TextView tv_name = helper.getView(R.id.tv_name);
                TextView tv_youxiaoqi = helper.getView(R.id.tv_youxiaoqi);
                TextView tv_lingqu = helper.getView(R.id.tv_lingqu);
                // Times arrive in seconds, so "000" is appended to make milliseconds. For example,
                // 1500000000 becomes "1500000000000" before it is formatted.
                tv_youxiaoqi.setText(DateUtil.starmpToData(item.expire_start_time + "000", "yyyy-MM-dd HH:mm:ss") + "-" + DateUtil.starmpToData(item.expire_end_time + "000", "yyyy-MM-dd HH:mm:ss"));
                tv_name.setText(item.user_login);
                // Hidden first so that a recycled row does not keep the text of its previous item.
                // Status "0" shows the take time, "1" shows the use time, and "2" or any other
                // value leaves it hidden.
                tv_lingqu.setVisibility(View.GONE);
                Glide.with(getActivity()).load(item.avatar).into(iv_head);
                switch (item.status) {
                    case "0":
                        tv_lingqu.setVisibility(View.VISIBLE);
                        tv_lingqu.setText("领取时间:" + DateUtil.starmpToData(item.create_time + "000", "yyyy-MM-dd HH:mm:ss"));
                        break;
                    case "1":
                        tv_lingqu.setVisibility(View.VISIBLE);
                        tv_lingqu.setText("使用时间:" + DateUtil.starmpToData(item.use_time + "000", "yyyy-MM-dd HH:mm:ss"));
                        break;
                    case "2":
                        break;
                }
            }
        };

    }


    public View initView(View view) {
        view = LayoutInflater.from(activity).inflate(R.layout.fragment_shop_coupon_detail, null);
        lv_product = (PullableListView) view.findViewById(R.id.lv_list);
        refresh_layout = (PullToRefreshLayout) view.findViewById(R.id.refresh_layout);
        rl_nodata = (RelativeLayout) view.findViewById(R.id.rl_nodata);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_take_coupon_number = (TextView) view.findViewById(R.id.tv_take_coupon_number);
        tv_take_people_number = (TextView) view.findViewById(R.id.tv_take_people_number);
        tv_use_number = (TextView) view.findViewById(R.id.tv_use_number);
        tv_not_use_number = (TextView) view.findViewById(R.id.tv_not_use_number);
        tv_expire_number = (TextView) view.findViewById(R.id.tv_expire_number);
        return view;
    }

    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        // Tapping the no-data area reloads page 1 with the loading animation.
        rl_nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = 1;
                getProductList(type, true);
            }
        });
    }

    public void initData() {
        lv_product.setAdapter(productAdapter);
        // On the first build flag is still true, so nothing is fetched until loadNetData is
        // called.
        if (!flag) {
            currentPage = 1;
            getProductList(type, true);
        }
    }

    public void loadNetData() {
        // Runs only once. Later calls do nothing until flag is reset.
        if (flag) {
            getProductList(type, true);
            flag = false;
        }
    }

    private void getProductList(String type, boolean isAnim) {
        // With an empty type nothing is sent, so neither onSucceed nor onFailed runs for this
        // call.
        if (StringUtil.isEmpty(type)) {
            return;
        }
        Request request = new FastJsonRequest(HttpAddress.DEALER_COUPON_DETAIL);
        request.add("type", type);
        request.add("p", currentPage + "");
        request.add("id", id);
        ((TopActivity) activity).request(1, request, this, true, isAnim);
    }

    @Override
    public void onSucceed(int what, Response response) {
        com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject) response.get();
        if (null != jsonObject) {
            try {
                switch (what) {
                    case 1:
                        // Any other code shows the server's msg as a toast and keeps the current
                        // rows and counts.
                        if (!StringUtil.isEmpty(jsonObject.getString("code")) && jsonObject.getString("code").equals("2000")) {
                            try {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // Each summary field is read from the same info object. A missing
                                // info object throws, and the inner catch leaves the list
                                // unchanged.
                                tv_name.setText(data.getJSONObject("info").getString("coupon_name"));
                                tv_take_coupon_number.setText("领取优惠券数量: " + data.getJSONObject("info").getString("take_coupon_number"));
                                tv_take_people_number.setText("领取优惠券会员数: " + data.getJSONObject("info").getString("take_people_number"));
                                tv_use_number.setText("已使用优惠券数量: " + data.getJSONObject("info").getString("use_number"));
                                tv_not_use_number.setText("未使用优惠券数量: " + data.getJSONObject("info").getString("not_use_number"));
                                tv_expire_number.setText("过期优惠券数量: " + data.getJSONObject("info").getString("expire_number"));

                                // If parsing throws, the inner catch keeps the old rows, and the
                                // indicators are still closed below.
                                List<ShopCouponDetailBean> list = com.alibaba.fastjson.JSON.parseArray(data.getString("list"), ShopCouponDetailBean.class);
                                // Only a pull-up appends. A refresh, the initial load or a no-data
                                // tap replaces the rows.
                                if (!upRefresh) {
                                    productList.clear();
                                }
                                productList.addAll(list);
                                productAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.showToast(jsonObject.getString("msg"));
                        }
                        break;
                    default:
                        break;
                }
                // Runs for every code, so a failed code still closes the indicator that the
                // gesture opened.
                if (downRefresh)
                    downFinsh(0);
                if (upRefresh)
                    upFinsh(0);
                // Both flags are cleared so that a later request not started by a gesture does not
                // close an indicator or append rows.
                upRefresh = false;
                downRefresh = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailed(int what, Response response) {
        if (downRefresh)
            downFinsh(1);
        if (upRefresh) {
            // Undoes the increment from onLoadMore, for example 3 back to 2, so the next pull-up
            // asks for the same page again.
            currentPage--;
            upFinsh(1);
        }
        upRefresh = false;
        downRefresh = false;
    }

    /**
     * Passes the caller's result to refreshFinish. onSucceed passes 0 and onFailed passes 1.
     */
    public void downFinsh(int result) {
        refresh_layout.refreshFinish(result);
    }

    public void upFinsh(int result) {
        refresh_layout.loadmoreFinish(result);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // After pages 1 and 2 have loaded, this sets the page to 1, and the next success clears
        // the list before adding page 1.
        downRefresh = true;
        currentPage = 1;
        getProductList(type, false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page is raised before sending. For example, 2 becomes 3, and onFailed brings it back
        // to 2.
        upRefresh = true;
        currentPage++;
        getProductList(type, false);
    }
}
