/*
 * Shows a paged, pull-to-refresh list of ancestor entries fetched from ANCESTOR_INDEX, and opens a
 * details screen when a row is tapped. getList sends the current page. onRefresh resets it to 1
 * and onLoadMore advances it, and each records in loadMore whether the reply should replace or
 * extend arrayList. onSucceed and onFailed read that same flag to update the shared list and to
 * stop the matching indicator through refreshFinsh.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.BaiZuListBean;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

public class BaiZuListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, HttpListener<JSONObject> {
    private PullableListView lv_list;
    private PullToRefreshLayout refresh_layout;
    /**
     * 1-based page sent as "p". onRefresh and onLoadMore move it, and onFailed steps it back after
     * a failed load-more.
     */
    private int currentPage = 1;
    private CommonAdapter<BaiZuListBean> adapter;
    private ArrayList<BaiZuListBean> arrayList;
    /**
     * True while the latest request is a load-more. It decides whether onSucceed clears arrayList
     * first and which indicator refreshFinsh closes.
     */
    private boolean loadMore;
    private TextView tv_right;
    private String uid;

    @Override
    public void initComponents() {
        uid = getIntent().getStringExtra("uid");
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_bai_zu_list);
        lv_list = (PullableListView) findViewById(R.id.lv_list);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        tv_right = (TextView) findViewById(R.id.tv_right);
        refresh_layout.setOnRefreshListener(this);
        arrayList = new ArrayList<>();
        // The adapter holds arrayList itself, so rows change by mutating that list and calling
        // notifyDataSetChanged, never by replacing it.
        adapter = new CommonAdapter<BaiZuListBean>(this, arrayList, R.layout.item_baizu_list) {
            @Override
            public void convert(ViewHolder viewHolder, final BaiZuListBean bean, int postion) {
                ImageView iv_img = (ImageView) viewHolder.getView(R.id.iv_img);
                MyTextView tv_name = (MyTextView) viewHolder.getView(R.id.tv_name);
                MyTextView tv_address = (MyTextView) viewHolder.getView(R.id.tv_address);
                MyTextView tv_status = (MyTextView) viewHolder.getView(R.id.tv_status);

                Glide.with(BaiZuListActivity.this)
                        .load(bean.image)
                        .placeholder(R.drawable.photo_loading)
                        .error(R.drawable.photo_error)
                        .dontAnimate()
                        .into(iv_img);
                tv_name.setMyText(bean.name);
                // Address parts are joined with no separator, in province, city, area, address
                // order.
                tv_address.setMyText(bean.province + bean.city + bean.area + bean.address);

                // Only a live_status of exactly "1" shows the label; any other value, null
                // included, hides it, which also resets recycled row views.
                tv_status.setVisibility("1".equals(bean.live_status) ? View.VISIBLE : View.GONE);
                viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BaiZuListActivity.this, BaiZudetailsActivity.class);
                        intent.putExtra("uid", uid);
                        // The row's id goes with the uid held from the launching intent, so the
                        // details screen knows which entry to load.
                        intent.putExtra("id", bean.id);
                        BaiZuListActivity.this.startActivity(intent);
                    }
                });
            }
        };
        lv_list.setAdapter(adapter);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        titleLeftAndCenter("拜祖");
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The first load passes true as the last request argument, while the pull gestures pass
        // false.
        getList(true);
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = false;
        currentPage = 1;
        getList(false);
    }

    private void getList(boolean show) {
        FastJsonRequest request = new FastJsonRequest(HttpAddress.ANCESTOR_INDEX);
        request.add("p", currentPage);
        request(0, request, this, false, show);
    }


    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = true;
        currentPage++;
        getList(false);
    }

    @Override
    public void onSucceed(int i, Response<JSONObject> response) {
        JSONObject object = response.get();
        // Only a code of "2000" updates the list; any other code toasts the server's msg and
        // leaves the rows as they are.
        if ("2000".equals(object.getString("code"))) {
            String list = null;
            try {
                // If data or data.list is missing or unreadable, the exception is swallowed and
                // list stays null, so the check below skips the update.
                list = object.getJSONObject("data").getString("list");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!StringUtil.isEmpty(list)) {
                List<BaiZuListBean> listBeen = JSON.parseArray(list, BaiZuListBean.class);
                if (listBeen != null) {
                    // A refresh replaces the rows and a load-more appends them, so page 1 then
                    // page 2 shows both pages in order. An empty reply skips this block, leaving
                    // the old rows shown.
                    if (!loadMore) {
                        arrayList.clear();
                    }
                    arrayList.addAll(listBeen);
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            ToastUtil.showToast(this, object.getString("msg"));
        }
        // Runs on every success path, so the indicator started by the gesture always stops.
        refreshFinsh();
    }

    @Override
    public void onFailed(int i, Response<JSONObject> response) {
        // Undoes onLoadMore's increment so the next attempt asks for the same page: page 2 failing
        // returns to 1. The >1 guard keeps the page from going below 1.
        if (loadMore && currentPage > 1) {
            currentPage--;
        }
        refreshFinsh();
    }

    public void refreshFinsh() {
        if (loadMore) {
            refresh_layout.loadmoreFinish(0);
        } else {
            refresh_layout.refreshFinish(0);
        }

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
