/*
 * Shows, one page at a time, the members under the uid passed in the intent, using the same list
 * endpoint as the first screen, with pull-to-refresh and load-more. initData sends the first
 * request; onSucceed with what 0 replaces or appends to arrayList depending on loadMore. The
 * is_show_next value from each response controls both the row arrow in SecondListAdapter and
 * whether a tap opens VIPTuozhanThirdListActivity with the tapped item's id. Non-2000 codes and
 * failures both go through onFailed, which rolls back the page counter and closes the open
 * indicator.
 */
package com.nortatra.familytree.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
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

public class VIPTuozhanSecondListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener,HttpListener<JSONObject>{

    private PullableListView lv_list;
    private PullToRefreshLayout refresh_layout;
    private ArrayList<VIPTuozhanBean> arrayList;
    private SecondListAdapter adapter;
    private boolean loadMore;
    /**
     * Read from the "uid" string extra; it is the member whose list is shown, while login_uid in
     * the request stays the signed-in user.
     */
    private String uid = "";
    private int currentPage = 1;
    private String is_show_next = "";

    @Override
    public void initComponents() {
        uid = getIntent().getStringExtra("uid");
        arrayList = new ArrayList<>();
        adapter = new SecondListAdapter(this,arrayList,R.layout.item_vip_tuozhan);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_fenxiao);
        refresh_layout = findViewById(R.id.refresh_layout);
        lv_list = findViewById(R.id.lv_list);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Drill-down is offered only when the latest response set is_show_next to "1";
                // position i indexes arrayList directly.
                if(is_show_next.equals("1")){
                    Intent intent = new Intent();
                    intent.putExtra("uid",arrayList.get(i).id);
                    intent.setClass(VIPTuozhanSecondListActivity.this,VIPTuozhanThirdListActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("小队营销成员");
        lv_list.setAdapter(adapter);
        // The list loads once here, not on each resume as the first screen does.
        getList(true);
    }

    //获取列表
    private void getList(boolean isShowDielog){
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.FENXIAO_FIRST_LSIT);
        request.add("login_uid", SPUtil.getString(this, "uid"));
        request.add("uid", uid);
        request.add("p", currentPage+"");
        request(0, request,this, false, isShowDielog);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = false;
        currentPage = 1;
        getList(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = true;
        // The page is incremented before the request; onFailed undoes it when the load fails.
        currentPage++;
        getList(false);
    }

    public void downFinsh(int resultCode) {
        refresh_layout.refreshFinish(resultCode);
    }
    public void upFinsh(int resultCode) {
        refresh_layout.loadmoreFinish(resultCode);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject json = response.get();
        if ("2000".equals(json.getString("code"))) {
            if(what==0){
                String array = json.getJSONObject("data").getString("list");
                is_show_next = json.getJSONObject("data").getString("is_show_next");
                List<VIPTuozhanBean> list = null;
                try{
                    list = JSON.parseArray(array, VIPTuozhanBean.class);
                }catch (Exception e){}
                // A refresh or first page replaces the rows; a load-more appends the next page.
                if(!loadMore){
                    arrayList.clear();
                }
                if(list!=null){
                    arrayList.addAll(list);
                }
                adapter.notifyDataSetChanged();
                refreshFinsh();
            }else{
                ToastUtil.showToast(this, json.getString("msg"));
                refreshFinsh();
            }
        } else {
            // A non-2000 code goes through onFailed, so it gets the same page rollback and
            // indicator close as a network failure.
            onFailed(what, response);
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        // If load-more of page 3 fails, currentPage goes back to 2, so the next load-more asks for
        // 3 again.
        if(loadMore && currentPage>1){
            currentPage--;
        }
        refreshFinsh();
    }

    public void refreshFinsh(){
        if(loadMore){
            upFinsh(0);
        }else{
            downFinsh(0);
        }
    }

    class SecondListAdapter extends CommonAdapter<VIPTuozhanBean> {

        public SecondListAdapter(Context context, List<VIPTuozhanBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(AdapterViewHolder helper, VIPTuozhanBean item, int position) {
            TextView tv_vip_level = helper.getView(R.id.tv_vip_level);
            TextView tv_name = helper.getView(R.id.tv_name);
            TextView tv_count = helper.getView(R.id.tv_count);
            ImageView iv_next = helper.getView(R.id.iv_next);

            // The arrow follows the same is_show_next rule as the item click.
            if(is_show_next.equals("1")){
                iv_next.setVisibility(View.VISIBLE);
            }else{
                iv_next.setVisibility(View.GONE);
            }

            tv_vip_level.setText(item.vip_name);
            // Rows here show only user_login, without the ID suffix used on the first screen.
            tv_name.setText(item.user_login);
            tv_count.setText("直属下级："+item.count+"人");
        }
    }

}
