/*
 * Lists the needs the current user has taken part in, paged and refreshable, from the NEED_JOIN
 * endpoint. The first page is requested as soon as the view is built. refreshRun records whether
 * the last gesture was a pull (true) or a load-more (false). The shared callback uses it to choose
 * which indicator to close, whether to clear the rows first, and whether a failure rolls
 * currentPage back. Rows are drawn by the inner MyNeedAdapter, and a tap opens
 * NeedJoinDetailsActivity with the row's hid.
 */
package com.nortatra.familytree.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.NeedJoinDetailsActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseFragment;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.okhttp.https.HttpRequestCallback;
import com.nortatra.familytree.vo.request.MyNeedReq;
import com.nortatra.familytree.vo.response.NeedJoinBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

/**
 * 需求参与
 */
public class NeedJoinFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

    private View frag_view;
    private PullToRefreshLayout refresh_layout;
    private PullableListView lv_list;
    private RelativeLayout rl_nodata;
    /**
     * Uses the activity field inherited from BaseFragment, since this class declares none of its
     * own.
     */
    private MyNeedAdapter adapter;

    /**
     * Starts as false, so the first load shows the progress dialog and is handled like a
     * load-more: it appends to the still-empty list.
     */
    private boolean refreshRun;
    private ArrayList<NeedJoinBean> arrayList;
    public int currentPage = 1;
    /**
     * Keeps its previous value when a reply lacks totalPages.
     */
    private int totalPage;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        frag_view = inflater.inflate(R.layout.frag_need_join, null);
        initComponents();
        initView();
        initListener();
        initData();
        return frag_view;
    }

    private void initComponents() {
        arrayList = new ArrayList<>();
        // The adapter shares arrayList, so the callback only has to change the list and call
        // notifyDataSetChanged.
        adapter = new MyNeedAdapter(activity, arrayList, R.layout.item_need_join);
    }
    private void initView() {
        refresh_layout = (PullToRefreshLayout) frag_view.findViewById(R.id.refresh_layout);
        lv_list = (PullableListView) frag_view.findViewById(R.id.lv_list);
        rl_nodata = (RelativeLayout) frag_view.findViewById(R.id.rl_nodata);
    }

    private void initListener() {
        refresh_layout.setOnRefreshListener(this);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //需求参与详情页
                Intent intent = new Intent(getContext(), NeedJoinDetailsActivity.class);
                intent.putExtra("id", arrayList.get(position).getHid());//参数为参与需求的id号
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
        lv_list.setAdapter(adapter);
        // Unlike the needs-management tabs, this tab fetches immediately instead of waiting for a
        // loadData call.
        getList();
    }
    /**
     * Same request shape as the other tabs but without a status. The uid comes from preferences
     * and the page is sent as text.
     */
    public void getList(){
        if(!refreshRun){
            showProgressDialog(activity);
        }
        MyNeedReq req = new MyNeedReq();
        req.setUid(SPUtil.getString(activity,"uid"));
        req.setP(currentPage+"");
        HttpRequest instance = HttpRequest.getInstance();
        instance.setUrl(HttpAddress.NEED_JOIN);
        instance.setReqBean(req);
        instance.start(callback);
    }
    HttpRequestCallback callback = new HttpRequestCallback() {

        @Override
        protected void onSuccess(Headers headers, JSONObject object, int op) {
            super.onSuccess(headers, object, op);
            // Any exception thrown while handling the reply is caught and ignored below, so a
            // malformed reply leaves the list as it was.
            try {
                dismissProgressDialog();
                String code = object.getString("code");
                String message = object.getString("msg");
                if ("2000".equals(code)) {
                    if(object.getInteger("totalPages")!=null)
                        totalPage = object.getInteger("totalPages");
                    String data = object.getString("data");
                    if (!StringUtil.isEmpty(data)) {
                        // parseArray maps each element of data to a NeedJoinBean. A null result
                        // skips the update.
                        ArrayList<NeedJoinBean> temp = (ArrayList)JSON.parseArray(data, NeedJoinBean.class);
                        if (temp != null) {
                            // A pull replaces the rows; a load-more appends to them.
                            if(refreshRun) {
                                refresh_layout.refreshFinish(0);
                                arrayList.clear();
                            }else {
                                refresh_layout.loadmoreFinish(0);
                            }
                            arrayList.addAll(temp);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }else {
                    // The rollback undoes the increment made in onLoadMore. For example, page 2
                    // failing sets currentPage back to 1, so the next load-more asks for page 2
                    // again.
                    if(refreshRun) {
                        refresh_layout.refreshFinish(0);
                    }else {
                        refresh_layout.loadmoreFinish(0);
                        currentPage -= 1;
                    }
                    ToastUtil.showToast(activity, message);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(int statusCode, String error_msg, int op) {
            super.onFailure(statusCode, error_msg, op);
            dismissProgressDialog();
            // Pull-refresh always uses page 1, so only a load-more has a page increment to undo.
            if (refreshRun) {
                refresh_layout.refreshFinish(0);
            } else {
                refresh_layout.loadmoreFinish(0);
                currentPage-=1;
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
        // Marking this as a load-more means getList shows the progress dialog and a failure rolls
        // the page back.
        refreshRun = false;
        if(currentPage < totalPage){
            currentPage+=1;
            getList();
        }else {
            ToastUtil.showToast(activity, R.string.load_finish);
            refresh_layout.loadmoreFinish(0);
        }
    }


    /**
     * Binds one row of item_need_join: coin, post time, content and avatar.
     */
    class MyNeedAdapter extends CommonAdapter<NeedJoinBean> {

        public MyNeedAdapter(Context context, List<NeedJoinBean> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
            this.mContext = context;
        }

        @Override
        public void convert(ViewHolder holder, NeedJoinBean t, int p) {
            MyTextView tv_offer = holder.getView(R.id.tv_offer);
            MyTextView tv_time = holder.getView(R.id.tv_time);
            MyTextView tv_content = holder.getView(R.id.tv_content);
            ImageView iv_head = holder.getView(R.id.iv_head);
            tv_offer.setText(t.getCoin());
            tv_time.setText(t.getPost_time());
            // setMyText is MyTextView's own setter, used for the content instead of setText.
            tv_content.setMyText(t.getContent());
            // The avatar is loaded only when a URL is present, using the shared head-image options
            // from GeneralUtil.
            if(!StringUtil.isEmpty(t.getAvatar())){
                ImageLoader.getInstance().displayImage(t.getAvatar(),iv_head,GeneralUtil.getHeadOptions());
            }
        }
    }

}
