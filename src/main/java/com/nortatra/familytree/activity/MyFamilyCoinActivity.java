/*
 * Shows the signed-in user's coin balance above a paged history list, with a top-right link to the
 * charge screen and an icon that opens the help screen. initData binds the adapter and calls
 * loadData. Online, loadData requests a page; offline, it falls back to the cached array. The
 * shared callback stores balance, rate and totalPage, and parseData loads the rows into arrayList,
 * which backs the adapter. Pull gestures set downRefresh/upRefresh, which the callback and offline
 * path read to close the matching indicator.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.adapter.MyFamilyCoinAdapter;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.CoinReqBean;
import com.nortatra.familytree.vo.response.FamilyCoinRspBean;

import commonutils.NetWorkUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.WrapListView;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import refreshframe.PullToRefreshLayout;

/**
 * 我的家宝金
 */
public class MyFamilyCoinActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener,View.OnClickListener{

    private MyTextView tv_right;
    private MyTextView tv_money;
    private ImageView iv_desc;
    private WrapListView lv_coin;
    private PullToRefreshLayout refresh_layout;
    /**
     * parseData clears the list only when this is 1, so page 1 replaces the rows and any later
     * page appends to them.
     */
    private int currentPage=1;//当前页
    /**
     * Stays 0 until a response carries totalPages, so a pull-up before the first successful load
     * finds 1 < 0 false and reports the end of the list.
     */
    private int totalPage;//总页数
    /**
     * Set by onRefresh/onLoadMore and cleared only by downFinsh/upFinsh; while either is set,
     * getList shows no progress dialog.
     */
    private boolean downRefresh,upRefresh;
    private List<FamilyCoinRspBean> arrayList;
    private MyFamilyCoinAdapter adapter;
    private int rate;//充值比例，传给充值页面
    private TextView tv_tixian;

    @Override
    public void initComponents() {
        // The adapter is given this list and the code only mutates it in place, so the same
        // reference must be kept for notifyDataSetChanged to show changes.
        arrayList=new ArrayList<>();
        adapter=new MyFamilyCoinAdapter(this,arrayList,R.layout.item_coin_list);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_myfamilycoin);
        tv_right=(MyTextView)findViewById(R.id.tv_right);
        tv_money=(MyTextView)findViewById(R.id.tv_money);
        iv_desc=(ImageView)findViewById(R.id.iv_desc);
        lv_coin=(WrapListView)findViewById(R.id.lv_coin);
        refresh_layout = (PullToRefreshLayout)findViewById(R.id.refresh_layout);
        tv_tixian = (TextView) findViewById(R.id.tv_tixian);
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(this);
        iv_desc.setOnClickListener(this);
        refresh_layout.setOnRefreshListener(this);
        tv_tixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyFamilyCoinActivity.this, TixianActivity.class)
                        .putExtra("is_bind_wechat", getIntent().getStringExtra("is_bind_wechat")));
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("我的家宝金");
        tv_right.setText("充值");
        tv_right.setVisibility(View.VISIBLE);
        lv_coin.setAdapter(adapter);

        loadData();
    }

    private void loadData() {

        // When offline, a pull-up is closed as failed; otherwise the last cached page array is
        // shown without a request. Balance, rate and totalPage keep their previous values.
        if(NetWorkUtil.isNetworkConnected(this)){
            getList();
        }else{
            if(upRefresh){
                // Undoes the increment made in onLoadMore, so the next pull-up asks for the same
                // page again.
                currentPage -= 1;
                upFinsh(1);
                return;
            }
            // Holds only the array of the last page parsed, e.g. after page 3 loads, only page 3's
            // rows are cached.
            String s = FamilyApplication.jsonCache.getAsString("family_coin_list");
            if(!StringUtil.isEmpty(s)){
                parseData(JSON.parseArray(s));
            }
            if(downRefresh){
                downFinsh(1);
            }
        }
    }

    /**
     * 我的家宝金的列表接口
     */
    private void getList(){
        if(!downRefresh&&!upRefresh){//非下拉刷新、上拉加载时才显示加载框
            showProgressDialog(this);
        }
        CoinReqBean bean=new CoinReqBean();
        bean.setUid(SPUtil.getString(this,"uid"));
        bean.setP(currentPage+"");
        HttpRequest httpRequest=HttpRequest.getInstance();
        httpRequest.setReqBean(bean);
        // Flag 0 comes back as what in the callback, which this screen does not inspect.
        httpRequest.setRequestFlag(0);
        httpRequest.setUrl(HttpAddress.MY_FAMILY_COIN);
        httpRequest.start(callback);
    }

    /**
     * 返回结果
     */
    HttpCallBack callback=new HttpCallBack(this){
        @Override
        protected void onSuccess(Headers headers, JSONObject response, int what) {
            super.onSuccess(headers, response, what);
            String code = response.getString("code");
            String msg = response.getString("msg");
            // Only code "2000" updates rate, balance and rows; any other code shows msg, and in
            // both cases the open indicators below are closed with state 0.
            if("2000".equals(code)){
                rate = response.getInteger("rate");
                // totalPages is optional; when absent the previous page count is kept.
                if(response.getInteger("totalPages")!=null){
                    totalPage=response.getInteger("totalPages");
                }
                tv_money.setMyText(response.getString("coin"));
                JSONArray jsonArray=response.getJSONArray("data");
                parseData(jsonArray);
            }else {
                ToastUtil.showToast(MyFamilyCoinActivity.this,msg);
            }
            if(downRefresh){
                downFinsh(0);
            }
            if(upRefresh){
                upFinsh(0);
            }
        }

        @Override
        public void onFailure(int errorCode, String message, int what) {
            super.onFailure(errorCode, message, what);
            if(downRefresh){
                downFinsh(1);
            }
            if(upRefresh){
                // E.g. loading page 2 fails: currentPage drops back to 1 and the next pull-up
                // increments it to 2 again.
                currentPage -= 1;
                upFinsh(1);
            }
        }
    };

    /**
     * 解析JSONArray数组并放到集合中
     */
    private void parseData(JSONArray jsonArray){
        // Page 1 comes from the first load, a pull-down or a reload in onResume, so old rows are
        // dropped before the new ones are added.
        if(currentPage==1){
            arrayList.clear();
        }
        if(jsonArray!=null){
            for(int i=0;i<jsonArray.size();i++){
                FamilyCoinRspBean familyCoinRspBean= JSON.parseObject(jsonArray.get(i).toString(),FamilyCoinRspBean.class);
                arrayList.add(familyCoinRspBean);
            }

            adapter.notifyDataSetChanged();
            // The cache is overwritten on each non-null array, including when the offline path
            // replays the cache itself.
            FamilyApplication.jsonCache.put("family_coin_list",jsonArray.toString());//缓存
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        downRefresh=true;
        currentPage=1;
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        upRefresh=true;
        // E.g. page 2 of 3 loads page 3; at page 3 of 3 a "finished" toast is shown and the
        // indicator closes with state 0 without a request.
        if(currentPage<totalPage){
            currentPage+=1;

            loadData();
        }else{
            ToastUtil.showToast(this, R.string.load_finish);
            upFinsh(0);
        }
    }

    public  void downFinsh(int i){
        downRefresh=false;
        refresh_layout.refreshFinish(i);

    }
    public  void upFinsh(int i){
        upRefresh=false;
        refresh_layout.loadmoreFinish(i);;
    }

    @Override
    public void onClick(View view) {
        int viewId=view.getId();
        switch (viewId){
            case R.id.iv_desc:
                startActivity(new Intent(this, FamilyCoinHelpActivity.class));
                break;
            case R.id.tv_right:
                Intent intent = new Intent(this, ChargeActivity.class);
                // Sends the rate from the last successful response, or 0 if none has arrived yet.
                intent.putExtra("rate", rate);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 only while the "chongzhi" preference is "1", then writes "0" so later
        // resumes do not reload; no refresh flag is set, so getList shows the progress dialog.
        if("1".equals(SPUtil.getString(FamilyApplication.myApplication,"chongzhi"))){
            currentPage=1;
            loadData();
            SPUtil.putString(FamilyApplication.myApplication,"chongzhi","0");
        }
    }
}
