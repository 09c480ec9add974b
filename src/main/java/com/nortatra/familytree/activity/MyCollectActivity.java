/*
 * Shows the user's collected items as a paged, pull-to-refresh list, loading pages from the server
 * when a network is available and falling back to a cached JSON array when it is not. Every reload
 * path (resume, pull-down, the no-data view) resets to page 1 and calls loadData, while pull-up
 * advances currentPage first. Server responses and cached data both pass through parseData, which
 * clears the list on page 1, appends the beans, rewrites the cache and toggles the no-data view.
 * The downRefresh and upRefresh flags record which gesture started a load, so the matching refresh
 * indicator is closed once it ends.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.adapter.CollectHouseAdapter;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.MineCollectReq;
import com.nortatra.familytree.vo.response.CollectBean;

import commonutils.NetWorkUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;

import java.util.ArrayList;

import okhttp3.Headers;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

/**
 * 类注释：我的收藏
 */
public class MyCollectActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener{

    private PullableListView lv_list;
    private ArrayList<CollectBean> arrayList;
    private CollectHouseAdapter adapter;
    private ImageView iv_right;
    /**
     * Both flags false means a plain load, which shows a progress dialog and closes no pull
     * indicator.
     */
    private boolean downRefresh;
    private boolean upRefresh;
    /**
     * currentPage is 1-based; totalPage stays 0 until a response carries totalPages, so load-more
     * does nothing but show the finish toast before then.
     */
    private int currentPage=1;
    private int totalPage;
    private RelativeLayout rl_nodata;
    private PullToRefreshLayout refresh_layout;

    @Override
    public void initComponents() {
        arrayList=new ArrayList<>();
        // The adapter holds the same arrayList instance, so parseData only has to change the list
        // and call notifyDataSetChanged.
        adapter = new CollectHouseAdapter(this,arrayList,R.layout.item_collect);

    }

    @Override
    public void initView() {
        setContentView(R.layout.act_mycollect);
        lv_list = (PullableListView) findViewById(R.id.lv_list);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyCollectActivity.this,AddCollectActivity.class));
            }
        });
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCollectActivity.this, CollectDeatailActivity.class);
                intent.putExtra("showtype","mine_collect");
                // The click position is used directly as an index into arrayList to pick the eid
                // passed on.
                intent.putExtra("eid",arrayList.get(position).eid);
                startActivity(intent);
            }
        });
        rl_nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the no-data view retries as a plain page-1 load with the progress
                // dialog.
                showProgressDialog(MyCollectActivity.this);
                downRefresh=false;
                upRefresh=false;
                currentPage=1;
                loadData();
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("我的收藏");
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setImageResource(R.mipmap.icon_photo_add);
        lv_list.setAdapter(adapter);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The flags are cleared and currentPage is reset, so a reload rebuilds the list from
        // page 1.
        upRefresh=false;
        downRefresh=false;
        currentPage=1;
        loadData();
    }

    private void loadData() {
        // Offline, the cached array is parsed in place of a request, and any open pull indicator
        // is closed with state 1, because no callback will run to close it.
        if(NetWorkUtil.isNetworkConnected(this)) {
            //网络加载
            getList();
        }else {
            //加载本地缓存
            String str = (String) FamilyApplication.jsonCache.getAsString("my_collect");
            if (!StringUtil.isEmpty(str)){
                JSONArray jsonArray = JSON.parseArray(str);
                parseData(jsonArray);
            }
            if (downRefresh){
                downFinsh(1);
            }
            if (upRefresh){
                upFinsh(1);
            }
        }
    }
    /**
     *   接口
     */

    private  void  getList(){
        // Pull-triggered loads skip the dialog because their gesture already shows an indicator.
        if (!downRefresh&&!upRefresh){
            showProgressDialog(this);
        }
        MineCollectReq mineCollectReq=new MineCollectReq();
        mineCollectReq.setUid(SPUtil.getString(this,"uid"));
        // The page number is sent as a string built from currentPage.
        mineCollectReq.setP(currentPage+"");
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setUrl(HttpAddress.MINE_COLLECT);
        httpRequest.setReqBean(mineCollectReq);
        httpRequest.start(callback);
    }

    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject response, int requestCode) {
            super.onSuccess(headers, response, requestCode);
            String code = response.getString("code") ;
            String msg= response.getString("msg");
            // Only a code of "2000" leads to parsing; any other code shows msg as a toast, and the
            // indicators are closed with state 0 in both cases.
            if ("2000".equals(code)){

                // The null check keeps a response without totalPages from unboxing null and leaves
                // the previous totalPage in place.
                if (response.getInteger("totalPages") !=null) {
                    totalPage = response.getInteger("totalPages");
                }
                JSONArray jsonArray = response.getJSONArray("data");
                parseData(jsonArray);
            }else {
                ToastUtil.showToast(MyCollectActivity.this, msg);
            }
            if (downRefresh){
                downFinsh(0);
            }
            if (upRefresh){
                upFinsh(0);
            }
        }

        @Override
        public  void onFailure(int errorCode, String message, int requestCode) {
            super.onFailure(errorCode, message, requestCode);
            if (downRefresh){
                downFinsh(1);
            }
            if (upRefresh){
                // The page was incremented before the request, so a failed load-more steps it back
                // and the same page is asked for on the next pull-up.
                currentPage--;
                upFinsh(1);
            }
        }
    };

    /**
     * 解析数据
     * @param jsonArray
     */
    private void  parseData(JSONArray jsonArray){
        // Page 1 replaces the list, while later pages append to it.
        if (currentPage==1) {
            arrayList.clear();
            lv_list.setEnabled(false);
        }
        if (jsonArray!=null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                CollectBean bean = JSON.parseObject(jsonArray.get(i).toString(), CollectBean.class);
                arrayList.add(bean);
            }
            // The cache is overwritten with each received array, so it holds only the most
            // recently parsed page.
            FamilyApplication.jsonCache.put("my_collect", jsonArray.toString());
            lv_list.setEnabled(true);
        }
        // setNodata gets false when the list is empty and true otherwise, and the adapter is
        // refreshed only in the non-empty case.
        if (arrayList.size()==0){
            setNodata(false,refresh_layout,rl_nodata);
        }else {
            setNodata(true,refresh_layout,rl_nodata);
            adapter.notifyDataSetChanged();
        }
    }
    //刷新加载
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        downRefresh=true;
        upRefresh=false;
        currentPage=1;
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        upRefresh=true;
        // With currentPage=2 and totalPage=3 the page goes to 3 and loads; with currentPage=3 and
        // totalPage=3 the finish toast shows instead.
        if (currentPage<totalPage){
            // Offline, the gesture is closed with state 1 before currentPage is touched, so the
            // page count stays unchanged.
            if (!NetWorkUtil.isNetworkConnected(this)){
                upFinsh(1);
                return;
            }
            currentPage++;
            loadData();
        }else {
            ToastUtil.showToast(this,R.string.load_finish);
            upFinsh(0);
        }
    }
    public void downFinsh(int state){
        refresh_layout.refreshFinish(state);
    }
    public void upFinsh(int state){
        refresh_layout.loadmoreFinish(state);
    }
}
