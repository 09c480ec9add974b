/*
 * Shows the current user's finished needs as a paged, pull-to-refresh list. The list is fetched
 * from the MY_NEED endpoint with status "2". The host must call setActivity before the view is
 * created, because the adapter, the progress dialog and the uid lookup all use that activity. A
 * fetch starts once through loadData, through onResume when the preference flag caina_refresh1 is
 * "1", or through the refresh and load-more gestures. Each path sets currentPage and then calls
 * getList, whose shared callback replaces the rows on page 1 and appends them on later pages.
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
import com.nortatra.familytree.adapter.MyNeedDoneAdapter;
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
 * 需求管理已完成
 */
public class NeedDoneFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

    /**
     * Root of the inflated layout; every view lookup in initView goes through it.
     */
    private View frag_view;
    private PullToRefreshLayout refresh_layout;
    private WrapListView lv_list;
    private LinearLayout ll_need;
    private RelativeLayout rl_nodata;

    /**
     * Set to true by both gestures and never set back to false here. After the first pull, getList
     * therefore stops showing the progress dialog, and every reply closes the refresh and
     * load-more indicators.
     */
    private boolean refreshRun;
    private Activity activity;

    private MyNeedDoneAdapter adapter;
    private ArrayList<MyNeedBean> arrayList;
    /**
     * One-based page number sent as p. Refresh and onResume reset it to 1, and load-more raises it
     * only while it is below totalPage.
     */
    public int currentPage = 1;
    /**
     * Page count from the last successful reply's totalPages. It starts at 0, so a load-more
     * before any reply just shows load_finish.
     */
    private int totalPage;
    public boolean isFirst = true;
    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public NeedDoneFragment setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order below matters: initComponents must build the adapter before initData attaches
        // it to the list.
        frag_view = inflater.inflate(R.layout.frag_list_common, null);
        initComponents();
        initView();
        initListener();
        initData();
        return frag_view;

    }

    private void initComponents() {
        arrayList = new ArrayList<>();
        adapter = new MyNeedDoneAdapter(activity, arrayList, R.layout.item_need_fragment);
    }

    private void initView() {
        refresh_layout = (PullToRefreshLayout) frag_view.findViewById(R.id.refresh_layout);
        lv_list = (WrapListView) frag_view.findViewById(R.id.lv_list);
        ll_need = (LinearLayout) frag_view.findViewById(R.id.ll_need);
        rl_nodata = (RelativeLayout) frag_view.findViewById(R.id.rl_nodata);
        // Hides the parts of the shared frag_list_common layout that this tab does not use.
        frag_view.findViewById(R.id.image_cycle).setVisibility(View.GONE);
        frag_view.findViewById(R.id.ll_gone).setVisibility(View.GONE);
    }

    private void initListener() {
        refresh_layout.setOnRefreshListener(this);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //我的问题
                Intent intent = new Intent(getContext(), MyProblemActivity.class);
                // The tapped position indexes arrayList directly, since the adapter was built on
                // that same list.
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
        // No request is sent here; the first rows arrive through loadData or onResume.
        ll_need.setVisibility(View.GONE);
        lv_list.setAdapter(adapter);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The flag is stored as a string. After one reload it is written back as "0", so later
        // resumes do not fetch again.
        String isrefresh = (String) SPUtil.getString(FamilyApplication.myApplication,"caina_refresh1");
        if("1".equals(isrefresh)){
            currentPage = 1;
            getList();
            SPUtil.putString(FamilyApplication.myApplication,"caina_refresh1","0");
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
     * Builds the request from the stored uid, status "2" and the page as text, then starts the
     * singleton HttpRequest. The reply arrives later in callback, so the list is not updated when
     * this returns.
     */
    public void getList(){
        if(!refreshRun){
            showProgressDialog(activity);
        }
        MyNeedReq req = new MyNeedReq();
        req.setUid(SPUtil.getString(activity,"uid"));
        req.setStatus("2");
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
                totalPage = object.getInteger("totalPages");
                JSONArray ary = object.getJSONArray("data");
                // Page 1 means a fresh load. For example, a refresh after three pages were shown
                // clears all of them before the new first page is appended.
                if(currentPage == 1) {
                    // The list is disabled while its backing rows are cleared and refilled, and
                    // enabled again after the loop.
                    lv_list.setEnabled(false);
                    arrayList.clear();
                }
                for (int i = 0; i < ary.size(); i++) {
                    MyNeedBean bean = JSON.parseObject(ary.get(i).toString(), MyNeedBean.class);
                    arrayList.add(bean);
                }
                lv_list.setEnabled(true);
                // The first argument of setNodata tells whether any rows exist, which switches
                // between the list and the rl_nodata view.
                if(arrayList.size()==0)
                    setNodata(false,refresh_layout,rl_nodata);
                else {
                    setNodata(true, refresh_layout, rl_nodata);
                    adapter.notifyDataSetChanged();
                }
            }else {
                ToastUtil.showToast(activity, message);
            }
            // Only gesture-driven loads have an indicator to close.
            if(refreshRun)
                refreshFinsh();
        }

        @Override
        public void onFailure(int statusCode, String error_msg, int op) {
            super.onFailure(statusCode, error_msg, op);
            dismissProgressDialog();
            ToastUtil.showToast(FamilyApplication.myApplication,"网络请求失败");
            if(refreshRun)
                refreshFinsh();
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
        // With currentPage 2 and totalPage 3, page 3 is requested. With totalPage 2, the user sees
        // load_finish and the indicator is closed.
        if(currentPage < totalPage){
            currentPage+=1;
            getList();
        }else {
            ToastUtil.showToast(activity, R.string.load_finish);
            refreshFinsh();
        }
    }

    /**
     * Closes both the pull-refresh and the load-more states, because callers do not track which
     * gesture started the load.
     */
    public void refreshFinsh(){
        refresh_layout.refreshFinish(0);
        refresh_layout.loadmoreFinish(0);
    }
}
