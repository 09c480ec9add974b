/*
 * Shows the current user's unfinished needs as a paged, pull-to-refresh list. The list comes from
 * the MY_NEED endpoint with status "1". It follows the same pattern as the finished tab: the host
 * calls setActivity before the view is created, and a fetch starts through loadData once or
 * through onResume. onResume reloads when the flag caina_refresh2 is "1". Pull and load-more
 * gestures set currentPage before calling getList, and the shared callback clears the rows on page
 * 1 and appends on later pages. Tapping a row opens MyProblemActivity with the row's fields.
 */
package com.nortatra.familytree.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.MyProblemActivity;
import com.nortatra.familytree.adapter.MyNeedAdapter;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseFragment;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.okhttp.https.HttpRequestCallback;
import com.nortatra.familytree.vo.request.MyNeedReq;
import com.nortatra.familytree.vo.response.MyNeedBean;

import commonutils.SPUtil;

import customviews.ToastUtil;
import customviews.WrapListView;

import java.util.ArrayList;

import okhttp3.Headers;

import refreshframe.PullToRefreshLayout;

/**
 * 需求管理--未完成
 */
public class NeedUndoFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    private View frag_view;
    private PullToRefreshLayout refresh_layout;
    private WrapListView lv_list;
    private LinearLayout ll_need;
    private RelativeLayout rl_nodata;
    /**
     * Set to true by both gestures and never cleared here. After the first gesture no progress
     * dialog is shown, and each reply closes both indicators.
     */
    private boolean refreshRun;
    private Activity activity;

    private MyNeedAdapter adapter;
    private ArrayList<MyNeedBean> arrayList;

    /**
     * Must be called before onCreateView, because initComponents hands this activity to the
     * adapter.
     */
    public NeedUndoFragment setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * One-based page number. Refresh and the onResume reload reset it to 1.
     */
    public int currentPage = 1;
    private int totalPage;
    /**
     * Cleared by loadData after its first fetch, so repeated loadData calls do nothing.
     */
    public boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is shared with the finished tab, and initView hides the parts this tab does
        // not use.
        frag_view = inflater.inflate(R.layout.frag_list_common, null);
        initComponents();
        initView();
        initListener();
        initData();
        return frag_view;
    }

    private void initComponents() {
        arrayList = new ArrayList<>();
        adapter = new MyNeedAdapter(activity, arrayList, R.layout.item_need_fragment);
    }

    private void initView() {
        refresh_layout = (PullToRefreshLayout) frag_view.findViewById(R.id.refresh_layout);
        lv_list = (WrapListView) frag_view.findViewById(R.id.lv_list);
        ll_need = (LinearLayout) frag_view.findViewById(R.id.ll_need);
        rl_nodata = (RelativeLayout) frag_view.findViewById(R.id.rl_nodata);
        frag_view.findViewById(R.id.image_cycle).setVisibility(View.GONE);
        frag_view.findViewById(R.id.ll_gone).setVisibility(View.GONE);
    }

    private void initListener() {
        refresh_layout.setOnRefreshListener(this);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到需求管理--点进去的详情
                Intent intent = new Intent(getContext(), MyProblemActivity.class);
                MyNeedBean bean = arrayList.get(position);
                intent.putExtra("hid", bean.hid);//id
                intent.putExtra("post_time", bean.post_time);//问题发表时间
                intent.putExtra("user_login", bean.user_login);//用户名
                intent.putExtra("avatar", bean.avatar);//用户的头像
                intent.putExtra("content", bean.content);//问题的具体内容
                intent.putExtra("coin", bean.coin);//问题价格
                intent.putExtra("status", bean.status);//问题的状态
                startActivity(intent);
            }
        });
        rl_nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //无内容时点击刷新
                getList();
            }
        });
    }

    private void initData() {
        ll_need.setVisibility(View.GONE);
        // Only attaches the adapter; the first fetch comes from loadData or onResume.
        lv_list.setAdapter(adapter);

    }

    //以采纳跳转到未完成是否刷新list
    @Override
    public void onResume() {
        super.onResume();
        String isrefresh = (String) SPUtil.getString(FamilyApplication.myApplication,"caina_refresh2");
        if("1".equals(isrefresh)){
            currentPage = 1;
            // Reloads from page 1 and then writes the flag back to "0", so the reload happens once
            // per flag set.
            getList();
            SPUtil.putString(FamilyApplication.myApplication,"caina_refresh2","0");
        }

    }

    //仅首次调用时加载
    public void loadData(){
        if(isFirst){
            getList();
            isFirst = false;
        }
    }


    /**
     * Sends uid, status "1" and the page as text through the singleton HttpRequest. The reply is
     * handled asynchronously in callback.
     */
    public void getList() {
        if (!refreshRun) {
            showProgressDialog(activity);
        }
        MyNeedReq req = new MyNeedReq();
        req.setUid(SPUtil.getString(activity, "uid"));
        req.setStatus("1");
        req.setP(currentPage + "");
        HttpRequest instance = HttpRequest.getInstance();
        instance.setUrl(HttpAddress.MY_NEED);
        instance.setReqBean(req);
        instance.start(callback);
    }

    HttpRequestCallback callback = new HttpRequestCallback() {
        @Override
        protected void onSuccess(Headers headers, JSONObject object, int op) {
            super.onSuccess(headers, object, op);
            dismissProgressDialog();
            String code = object.getString("code");
            String message = object.getString("msg");
            if ("2000".equals(code)) {
                // A reply without totalPages keeps the previous count, unlike the finished tab,
                // which reads it unconditionally.
                if(object.getInteger("totalPages")!=null)
                     totalPage = object.getInteger("totalPages");
                // Rows are cleared and the list is disabled on page 1 before the data array is
                // even checked, so a page-1 reply without data leaves the list empty and disabled.
                if(currentPage == 1) {
                    lv_list.setEnabled(false);
                    arrayList.clear();
                }
                JSONArray ary = object.getJSONArray("data");
                // When data is missing, only the server message is shown.
                if(ary!=null) {
                    for (int i = 0; i < ary.size(); i++) {
                        MyNeedBean bean = JSON.parseObject(ary.get(i).toString(), MyNeedBean.class);
                        arrayList.add(bean);
                    }
                    lv_list.setEnabled(true);
                    // With zero rows, the rl_nodata view replaces the list; otherwise the adapter
                    // is told to redraw.
                    if(arrayList.size()==0)
                        setNodata(false,refresh_layout,rl_nodata);
                    else {
                        setNodata(true, refresh_layout, rl_nodata);
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    ToastUtil.showToast(activity, message);
                }
            }
            // Indicators are closed only for gesture-driven loads.
            if(refreshRun)
                refreshFinsh();
        }

        @Override
        public void onFailure(int statusCode, String error_msg, int op) {
            super.onFailure(statusCode, error_msg, op);
            dismissProgressDialog();
            if (refreshRun) {
                refreshFinsh();
            }
            ToastUtil.showToast(FamilyApplication.myApplication,"请求服务器失败");

        }
    };

    @Override
    public void onRefresh(PullToRefreshLayout layout) {
        refreshRun = true;
        currentPage = 1;
        getList();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout layout) {
        refreshRun = true;
        // For example, with currentPage 1 and totalPage 1, load_finish is shown; with totalPage 4,
        // page 2 is requested.
        if (currentPage < totalPage) {
            currentPage += 1;
            getList();
        } else {
            ToastUtil.showToast(activity, R.string.load_finish);
            refreshFinsh();
        }
    }

    /**
     * Ends both the refresh and load-more states, since refreshRun does not record which gesture
     * started the load.
     */
    public void refreshFinsh() {
        refresh_layout.refreshFinish(0);
        refresh_layout.loadmoreFinish(0);
    }

}
