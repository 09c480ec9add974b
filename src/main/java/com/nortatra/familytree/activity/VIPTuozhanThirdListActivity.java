/*
 * Shows a paged, pull-to-refresh list of VIP member rows for the uid passed in the intent, under
 * the 三级分销 title. initData binds the adapter over arrayList and sends the first request. Pull-down
 * resets to page 1 and pull-up advances the page, and both go through getList, whose response
 * lands in onSucceed or onFailed. The loadMore flag, set by whichever gesture started the request,
 * decides whether results replace or extend arrayList and which finish animation refreshFinsh
 * ends. is_show_next from the latest response controls the arrow on every row.
 */
package com.nortatra.familytree.activity;

import android.content.Context;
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
import com.nortatra.familytree.vo.VIPTuozhanBean;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;

import customviews.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

public class VIPTuozhanThirdListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, HttpListener<JSONObject> {

    /**
     * Member whose list is shown, read from the "uid" extra; the logged-in uid is sent separately
     * as login_uid.
     */
    private String                 uid = "";
    private PullToRefreshLayout    refresh_layout;
    private PullableListView       lv_list;
    private ThirdListAdapter       adapter;
    private ArrayList<VIPTuozhanBean> arrayList;
    /**
     * True while the pending request came from pull-up; onSucceed, onFailed and refreshFinsh all
     * read it.
     */
    private boolean loadMore;
    /**
     * One-based page number sent as "p".
     */
    private int currentPage = 1;
    /**
     * "1" shows the next arrow on every row; it stays empty until the first successful response.
     */
    private String is_show_next="";

    @Override
    public void initComponents() {
        uid = getIntent().getStringExtra("uid");

        arrayList = new ArrayList<>();

        // The adapter holds this same list instance, so changing arrayList and calling
        // notifyDataSetChanged redraws the rows.
        adapter = new ThirdListAdapter(this, arrayList, R.layout.item_vip_tuozhan);

    }

    @Override
    public void initView() {
        setContentView(R.layout.act_fenxiao);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        lv_list = (PullableListView) findViewById(R.id.lv_list);


    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        titleLeftAndCenter("三级分销");
        lv_list.setAdapter(adapter);
        getList(true);
    }

    /**
     * progress is true only for the first load from initData; the gestures pass false because the
     * pull layout already shows its own indicator.
     */
    private void getList(boolean progress) {
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.FENXIAO_FIRST_LSIT);
        request.add("login_uid", SPUtil.getString(this, "uid"));
        request.add("uid", uid);
        request.add("p", currentPage + "");
        // Request id 0 routes the response to the list branch of onSucceed.
        request(0, request, this, false,progress);

    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        this.loadMore = false;
        currentPage = 1;
        getList(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        this.loadMore = true;
        // Advances to the next page before the request goes out; a failed response rolls the
        // counter back.
        currentPage = currentPage + 1;
        getList(false);
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        // Example: a failed load of page 2 drops the counter back to 1, so the next pull-up asks
        // for page 2 again; a failed refresh leaves it at 1.
        if (loadMore && currentPage > 1)
            currentPage--;
        refreshFinsh();
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();

        // Only code "2000" is handled here; any other code is handled as onFailed.
        if("2000".equals(jsonObject.getString("code"))){
            if (what == 0){
                String list = jsonObject.getJSONObject("data").getString("list");
                // Stored before the rows are redrawn, so convert reads the value from this
                // response.
                is_show_next = jsonObject.getJSONObject("data").getString("is_show_next");
                List<VIPTuozhanBean> bean = null;
                // If parsing fails, bean stays null: a refresh still empties the list, while a
                // load-more leaves the rows as they were.
                try {
                    bean = JSON.parseArray(list,VIPTuozhanBean.class);
                } catch (Exception e) {
                }

                // A refresh replaces the rows; a load-more appends, e.g. page 2 rows after page 1.
                if (!loadMore)
                    arrayList.clear();

                if (bean != null)
                    arrayList.addAll(bean);

                adapter.notifyDataSetChanged();

                refreshFinsh();

            }else{
                ToastUtil.showToast(this,jsonObject.getString("msg"));
                refreshFinsh();
            }
        } else {
            onFailed(what, response);
        }
    }


    /**
     * Ends the animation that matches the gesture and always reports SUCCEED, including when
     * called from onFailed.
     */
    public void refreshFinsh(){

        if (loadMore)
            refresh_layout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        else
            refresh_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
    }

    /**
     * Lets a caller end the pull-down animation with an explicit result code.
     */
    public void downFinsh(int refreshResult) {
        refresh_layout.refreshFinish(refreshResult);
    }

    /**
     * Lets a caller end the pull-up animation with an explicit result code.
     */
    public void upFinsh(int refreshResult) {
        refresh_layout.loadmoreFinish(refreshResult);
    }

    class ThirdListAdapter extends CommonAdapter<VIPTuozhanBean> {

        public ThirdListAdapter(Context context, List<VIPTuozhanBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(AdapterViewHolder holder, VIPTuozhanBean o,int position) {
            TextView tv_vip_level = holder.getView(R.id.tv_vip_level);
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_count = holder.getView(R.id.tv_count);

            ImageView iv_next = holder.getView(R.id.iv_next);

            // The flag comes from the response, not the row, so every row shows or hides the arrow
            // together.
            if (is_show_next.equals("1"))
                iv_next.setVisibility(View.VISIBLE);
            else
                iv_next.setVisibility(View.GONE);

            tv_vip_level.setText(o.vip_name);
            tv_name.setText(o.user_login);
            tv_count.setText("直属下级："+o.count+"人");

        }

    }
}
