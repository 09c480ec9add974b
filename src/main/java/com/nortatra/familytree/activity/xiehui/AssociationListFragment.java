/*
 * Pages through the association list of type "1", sending requests through the hosting
 * AssociationActivity, so the fragment has to live in that activity or the cast fails. currentPage
 * and loadMore are shared by the pull handlers and the response callbacks: a pull-down resets to
 * page 1 and replaces the rows, and a pull-up asks for the next page and appends. Tapping a row
 * opens AssociationDetailsActivity with that row's id.
 */
package com.nortatra.familytree.activity.xiehui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseFragment;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.AssociationBean;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.DateUtil;
import commonutils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

public class AssociationListFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, HttpListener {

    private PullableListView lv_list;
    private PullToRefreshLayout refresh_layout;

    /**
     * True while the latest request came from a pull-up; it decides whether a response appends or
     * replaces, and which indicator refreshFinsh stops.
     */
    private boolean loadMore;
    /**
     * Page last requested, starting at 1; sent as parameter p.
     */
    private int currentPage = 1;
    /**
     * Backing list shared with the adapter, which is notified after each change.
     */
    private ArrayList<AssociationBean> arrayList;
    private InnerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pos_frag, null);

        lv_list = (PullableListView) view.findViewById(R.id.lv_list);
        refresh_layout = (PullToRefreshLayout) view.findViewById(R.id.refresh_layout);
        refresh_layout.setOnRefreshListener(this);
        arrayList=new ArrayList<>();
        adapter=new InnerAdapter(getContext(),arrayList,R.layout.item_association);
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                intent.putExtra("id",arrayList.get(position).id);
                intent.setClass(getContext(),AssociationDetailsActivity.class);
                startActivity(intent);
            }
        });

        // Initial load of page 1 with the loading flag on; later requests come only from the pull
        // gestures.
        getList(true);
        return view;
    }




    private void getList(boolean isShowLoading){
        Request request = new FastJsonRequest(HttpAddress.ASSOCIATION_LIST);
        request.add("uid", SPUtil.getString(getContext(),"uid"));
        request.add("type", "1");
        request.add("p", currentPage);

        ((AssociationActivity)getActivity()).request(0,request,  this, false, isShowLoading);

    }

    @Override
    public void onSucceed(int what, Response response) {
        JSONObject jsonObject= (JSONObject) response.get();
        if("2000".equals(jsonObject.getString("code"))){
            if(what==0){
                JSONArray data=jsonObject.getJSONArray("data");
                // An empty or missing array changes nothing, so a pull-down that returns no rows
                // keeps the old ones and a pull-up past the last page appends nothing.
                if(data!=null&&data.size()!=0){
                    List<AssociationBean> list= JSON.parseArray(data.toString(), AssociationBean.class);
                    // Replace on refresh, append on load-more: e.g. with pages 1 and 2 shown, a
                    // pull-down clears them and shows page 1 alone.
                    if (!loadMore){
                        arrayList.clear();
                    }
                    if(list!=null){
                        arrayList.addAll(list);
                    }
                    adapter.notifyDataSetChanged();
                }

            }
        }
        // The spinner stops whatever code comes back.
        refreshFinsh();
    }


    @Override
    public void onFailed(int what, Response response) {
        if (loadMore) {
            // Undoes the page increment from onLoadMore, e.g. a failed page 3 sets currentPage
            // back to 2 so the next pull-up asks for 3 again.
            currentPage--;
        }
        refreshFinsh();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Clearing loadMore before the request makes onSucceed replace the rows rather than
        // append.
        loadMore = false;
        currentPage = 1;
        getList(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = true;
        // The increment happens before the request so getList sends the new page number.
        currentPage++;
        getList(false);
    }

    /**
     * Stops only the indicator for the current gesture, with zero delay.
     */
    public void refreshFinsh() {
        if (loadMore) {
            refresh_layout.loadmoreFinish(0);
        } else {
            refresh_layout.refreshFinish(0);
        }
    }
    /**
     * Lets a caller choose the delay for the pull-down indicator; upFinsh does the same for the
     * pull-up one.
     */
    public void downFinsh(int delay) {
        refresh_layout.refreshFinish(delay);
    }
    public void upFinsh(int delay) {
        refresh_layout.loadmoreFinish(delay);
    }


    class InnerAdapter extends CommonAdapter<AssociationBean> {

        public InnerAdapter(Context context, List<AssociationBean> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(AdapterViewHolder holder, AssociationBean bean, int position) {
            TextView tv_name= (TextView) holder.getView(R.id.tv_name);
            TextView tv_time= (TextView) holder.getView(R.id.tv_time);
            TextView tv_address= (TextView) holder.getView(R.id.tv_address);
            tv_name.setText(bean.union_name);
            // Appending "000" scales create_time by 1000 as text, e.g. 1500000000 becomes
            // "1500000000000", before formatting as yyyy-MM-dd.
            tv_time.setText(DateUtil.starmpToData(bean.create_time+"000","yyyy-MM-dd"));
            tv_address.setText(bean.province+bean.city+bean.area);

        }
    }
}
