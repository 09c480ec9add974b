/*
 * Shows a paged, pull-to-refresh list of users returned by the recommend-list endpoint for one
 * uid. initComponents takes that uid from the "o_uid" extra, or from the logged-in uid in SPUtil
 * when the extra is absent, and builds the adapter. initData sets the title, binds the adapter and
 * fetches page 1. Refresh and load-more both go through getList, and onSucceed and onFailed use
 * the shared loadMore flag and currentPage to decide whether to replace or append rows and which
 * indicator to close. Tapping a row opens this same screen for that user, but only one level deep.
 */
package com.nortatra.familytree.activity.shop;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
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
import com.nortatra.familytree.vo.TuiGuangBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CornerImageView;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

public class TuiGuangLvOneActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener ,HttpListener<JSONObject>{
    private PullableListView lv_list;
    private PullToRefreshLayout refresh_layout;
    /**
     * True while the pending request is a load-more; it decides whether rows are appended and
     * which indicator finishLoading closes.
     */
    private boolean loadMore;
    /**
     * 1-based page number sent as "p"; onLoadMore increments it before requesting and onFailed
     * rolls it back.
     */
    private int currentPage = 1;
    private String o_uid;
    private ArrayList<TuiGuangBean> arrayList;
    private CommonAdapter adapter;
    private String o_user_login;

    @Override
    public void initComponents() {
        // Kept final so the adapter and click listener can capture it; a non-empty value marks a
        // second-level screen.
        final String uid = getIntent().getStringExtra("o_uid");
        if (!StringUtil.isEmpty(uid)){
            o_uid = uid;
            // Stays null on the top-level screen, so initData builds a title with no name prefix.
            o_user_login = getIntent().getStringExtra("o_user_login");
        }else {
            o_uid = SPUtil.getString(this,"uid");
        }
        arrayList = new ArrayList<>();
        adapter = new CommonAdapter<TuiGuangBean>(this,arrayList,R.layout.item_tuiguang) {
            @Override
            public void convert(AdapterViewHolder holder, final TuiGuangBean val, int position) {
                CornerImageView iv_head = holder.getView(R.id.iv_head);
                TextView tv_name = holder.getView(R.id.tv_name);
                ImageView iv_next = holder.getView(R.id.iv_next);

                ImageLoader.getInstance().displayImage(val.avatar,iv_head,GeneralUtil.getHeadOptions());
                tv_name.setText(val.user_login);
                // The arrow shows only on the top-level list, matching the click rule below.
                if (!StringUtil.isEmpty(uid)){
                    iv_next.setVisibility(View.GONE);
                }else {
                    iv_next.setVisibility(View.VISIBLE);
                }
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Second-level screens open no further levels.
                        if (!StringUtil.isEmpty(uid)){
                            return;
                        }
                        Intent intent = new Intent(TuiGuangLvOneActivity.this,TuiGuangLvOneActivity.class);
                        // The child screen receives this row's id as its o_uid, so its list is
                        // requested for that user.
                        intent.putExtra("o_uid",val.id);
                        intent.putExtra("o_user_login",val.user_login);
                        startActivity(intent);
                    }
                });
            }
        };
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_tui_guang_lv_one);
        lv_list = (PullableListView) findViewById(R.id.lv_list);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        // For example, o_user_login "abc" gives "abc的推广列表", while an empty or null value gives
        // just "推广列表".
        titleLeftAndCenter( (StringUtil.isEmpty(o_user_login) ? "" : o_user_login+"的") + "推广列表");
        lv_list.setAdapter(adapter);
        // The first load passes true as the last request argument, and refresh and load-more pass
        // false.
        getList(true);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Page 1 with loadMore false makes onSucceed clear the old rows before adding new ones.
        loadMore = false;
        currentPage = 1;
        getList(false);
    }

    private void getList(boolean isJh) {
        FastJsonRequest request = new FastJsonRequest(HttpAddress.RECOMMEND_LIST);
        // Both the viewer's uid and the listed uid are sent, so a child list is fetched on the
        // viewer's behalf.
        request.add("login_uid",SPUtil.getString(this,"uid"));
        request.add("uid",o_uid);
        request.add("p",currentPage+"");
        // Request id 0 is the only one onSucceed handles.
        TuiGuangLvOneActivity.this.request(0,request,this,false,isJh);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = true;
        currentPage = currentPage + 1;
        getList(false);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();
        String code = jsonObject.getString("code");
        final String msg = jsonObject.getString("msg");
        if ("2000".equals(code)){
            if (what == 0){
                try {
                    // On the first load or a refresh the old rows are dropped; on load-more, page
                    // N's rows follow those of pages 1 to N-1.
                    if (!loadMore){
                        arrayList.clear();
                    }
                    JSONObject data = jsonObject.getJSONObject("data");
                    String arr = data.getString("list");
                    List<TuiGuangBean> tmp = JSON.parseArray(arr,TuiGuangBean.class);
                    arrayList.addAll(tmp);
                    adapter.notifyDataSetChanged();
                    finishLoading(PullToRefreshLayout.SUCCEED);
                }catch (Exception e){
                    adapter.notifyDataSetChanged();
                    finishLoading(PullToRefreshLayout.FAIL);
                }
            }
        }else {
            ToastUtil.showToast(msg);
            finishLoading(PullToRefreshLayout.FAIL);
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        if (loadMore) {
            // Undoes the increment from onLoadMore so a retry asks for the same page. For example,
            // page 3 fails, the page goes back to 2, and the next load-more asks for 3 again.
            currentPage--;
        }
        finishLoading(PullToRefreshLayout.FAIL);
    }

    private void finishLoading(int result) {
        // Closes only the indicator that belongs to the gesture that started the request.
        if (loadMore) {
            refresh_layout.loadmoreFinish(result);
        } else {
            refresh_layout.refreshFinish(result);
        }
    }
}
