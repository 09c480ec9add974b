/*
 * Shows one shop category's products in a pull-to-refresh list, fetched page by page from the
 * server by category id. newInstance stores the id in the arguments, and onAttach reads it back
 * along with the host Activity. Nothing loads until a caller invokes loadNetData, which fetches
 * page 1 once. Later loads come from pull-down refresh (page reset to 1, list replaced), pull-up
 * load-more (page advanced, results appended) or a tap on the no-data view. The host must be a
 * ShopActivity, because requests go through its request method.
 */
package com.nortatra.familytree.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.shop.ProductDetailsActivity;
import com.nortatra.familytree.activity.shop.ShopActivity;
import com.nortatra.familytree.attre.Constant;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.vo.ClassifyProdut;
import com.lidroid.xutils.util.LogUtils;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

public class ComLvFragment extends Fragment implements HttpListener, PullToRefreshLayout.OnRefreshListener {


    /**
     * Page sent as "p": reset to 1 by refresh and by the no-data tap, raised before load-more and
     * lowered again if that load fails, so the failed page is asked for again on the next pull-up.
     */
    private int currentPage = 1;
    private String id;
    private Activity activity;
    private CommonAdapter<ClassifyProdut> productAdapter;
    private ArrayList<ClassifyProdut> productList;
    private PullableListView lv_product;
    private View view;
    private PullToRefreshLayout refresh_layout;
    private RelativeLayout rl_nodata;
    /**
     * True until loadNetData first runs; it keeps repeated calls, for example on every tab switch,
     * from reloading page 1.
     */
    private boolean flag = true;
    /**
     * Record which gesture started the request in flight, so the callbacks know whether to append
     * or replace and which indicator to finish; both callbacks clear them.
     */
    private boolean upRefresh, downRefresh;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        // Without arguments, as newInstance sets them, getArguments() returns null and this line
        // throws NullPointerException.
        id = getArguments().getString("id");
        LogUtils.i("用户的id----------->" + id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Order matters: the adapter and backing list must exist before initData attaches them,
        // and initListener needs the views that initView inflates. The view passed to initView is
        // ignored and replaced.
        initComponents();
        view = initView(view);
        initListener();
        initData();
        return view;
    }

    public static ComLvFragment newInstance(String id) {
        ComLvFragment fragment = new ComLvFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    public void initComponents() {
        productList = new ArrayList<>();
        // The adapter wraps productList itself, so onSucceed changes that same list in place and
        // then calls notifyDataSetChanged to redraw.
        productAdapter = new CommonAdapter<ClassifyProdut>(activity, productList, R.layout.item_home_product) {

            @Override
            public void convert(AdapterViewHolder holder, ClassifyProdut bean, int position) {
                ImageView iv_product = (ImageView) holder.getView(R.id.iv_product);
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                TextView tv_price = (TextView) holder.getView(R.id.tv_price);
                tv_name.setText(bean.name);
                String price = "";
                // money is null-checked before unboxing, like book below. Zero amounts are left
                // out, so an item with money 12 and book 3 shows "¥12+3.0账本", and one with only
                // book 3 shows "3.0账本".
                if (bean.money != null && bean.money.doubleValue() != 0) {
                    price = "¥" + bean.money;
                }

                if (bean.book != null) {
                    if (bean.book.doubleValue() != 0) {
                        if (!StringUtil.isEmpty(price)) {
                            price += "+";
                        }
                        price = price + bean.book.doubleValue() + "账本";
                    }
                }

                tv_price.setText(price);
                Glide.with(activity).load(bean.image).into(iv_product);
            }
        };

    }

    public View initView(View view) {
        view = LayoutInflater.from(activity).inflate(R.layout.fragment_com_lv, null);
        lv_product = (PullableListView) view.findViewById(R.id.lv_list);
        refresh_layout = (PullToRefreshLayout) view.findViewById(R.id.refresh_layout);
        rl_nodata = (RelativeLayout) view.findViewById(R.id.rl_nodata);
        return view;
    }

    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        lv_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Position indexes productList directly, and the product id goes to the details
                // screen under the key "id".
                intent.putExtra("id", productList.get(position).id);
                intent.setClass(activity, ProductDetailsActivity.class);
                startActivity(intent);
            }
        });
        rl_nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries from page 1 with the progress shown; neither refresh flag is set, so a
                // successful reply replaces the list.
                currentPage = 1;
                getProductList(id, true);
            }
        });
    }

    public void initData() {
        lv_product.setAdapter(productAdapter);
    }

    public void loadNetData() {
        if (flag) {
            getProductList(id, true);
            flag = false;
        }
    }

    /**
     * 获取分类下的商品列表
     *
     * @param categoryId 分类id
     */
    private void getProductList(String categoryId, boolean show) {
        // With an empty id no request is sent and neither callback runs, so a started refresh
        // indicator stays as it is and currentPage keeps any change the caller already made.
        if (StringUtil.isEmpty(categoryId)) {
            return;
        }
        // The request is sent through the ShopActivity host with id 1, the same value onSucceed
        // checks before parsing; a host of any other type makes the cast throw ClassCastException.
        Request<JSONObject> jsonObjectRequest = new FastJsonRequest(HttpAddress.CLASSIFY_PRODUCT_LIST);
        jsonObjectRequest.add("category_id", categoryId);
        jsonObjectRequest.add("p", currentPage + "");
        ((ShopActivity) activity).request(1, jsonObjectRequest, this, true, show);
    }

    @Override
    public void onSucceed(int what, Response response) {
        JSONObject object = (JSONObject) response.get();
        if (object != null) {
            try {
                if (what == 1) {
                    // A missing or non-"2000" code falls to the else branch and shows the server's
                    // "msg", and the list stays unchanged.
                    if (!StringUtil.isEmpty(object.getString("code")) && object.getString("code").equals(Constant.RESPONSE_SUCCESS)) {
                        JSONObject dataJsonObject = object.getJSONObject("data");
                        List<ClassifyProdut> classifyProdutList = JSON.parseArray(dataJsonObject.getString("list"), ClassifyProdut.class);
                        // Only load-more appends; the first load, refresh and no-data retry clear
                        // first. With 10 rows shown, a load-more returning 10 gives 20 rows, and a
                        // refresh returning 10 gives 10.
                        if (!upRefresh) {
                            productList.clear();
                        }
                        productList.addAll(classifyProdutList);
                        productAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(object.getString("msg"));
                    }
                }
                // Finishes only the indicator that started this request, with state 0 against 1 in
                // onFailed; it runs even when the code was not a success.
                if (downRefresh)
                    downFinsh(0);
                if (upRefresh)
                    upFinsh(0);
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
            // Undoes the increment from onLoadMore, so that the next pull-up asks for the same
            // page again.
            currentPage--;
            upFinsh(1);
        }
        upRefresh = false;
        downRefresh = false;
    }

    public void downFinsh(int state) {
        refresh_layout.refreshFinish(state);
    }

    public void upFinsh(int state) {
        refresh_layout.loadmoreFinish(state);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The flag must be set before the request goes out, because onSucceed reads it to decide
        // to clear the list and finish the pull-down indicator.
        downRefresh = true;
        currentPage = 1;
        getProductList(id, false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        upRefresh = true;
        // Moves to the next page first; onFailed reverses this if the request fails, and onSucceed
        // appends when it succeeds.
        currentPage++;
        getProductList(id, false);
    }
}
