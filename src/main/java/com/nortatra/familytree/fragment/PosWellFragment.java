/*
 * Shows a paged, pull-to-refresh list of POS records requested with deal_status "0" through the
 * hosting PosRecordActivity. onCreateView builds the list and asks for page 1. onRefresh and
 * onLoadMore set the page and the loadMore flag, and then go through getList with request code 0.
 * onSucceed replaces or appends rows according to that flag, and both result callbacks close the
 * open indicator through refreshFinsh. The host must be a PosRecordActivity, because getList casts
 * getActivity() to it directly.
 */
package com.nortatra.familytree.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.familyadd.PosRecordActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseFragment;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.PosBean;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

public class PosWellFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, HttpListener {
    private PullableListView lv_list;
    private PullToRefreshLayout refresh_layout;
    /**
     * One-based page number sent as "p". onRefresh sets it to 1, and onLoadMore raises it before
     * each request.
     */
    private int currentPage = 1;
    /**
     * Starts false, so the initial load from onCreateView replaces the rows and closes the refresh
     * indicator rather than the load-more one.
     */
    private boolean loadMore;
    private ArrayList<PosBean> arrayList;
    private PosRecordAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pos_frag, null);
        lv_list = (PullableListView) view.findViewById(R.id.lv_list);
        refresh_layout = (PullToRefreshLayout) view.findViewById(R.id.refresh_layout);
        refresh_layout.setOnRefreshListener(this);
        // The adapter shares this list, so onSucceed changes it in place and then calls
        // notifyDataSetChanged.
        arrayList = new ArrayList();
        adapter = new PosRecordAdapter(getContext(), arrayList, R.layout.item_pos);
        lv_list.setAdapter(adapter);
        // The first load passes true as the last argument of the activity's request. The gesture
        // loads pass false.
        getList(true);
        return view;
    }

    /**
     * Reads POS_NUMBER from the host activity and sends it with currentPage. The caller must set
     * the page first.
     */
    private void getList(boolean isRefresh) {
        Request request = new FastJsonRequest(HttpAddress.POST_RECORD);
        request.add("pos_number", ((PosRecordActivity) getActivity()).POS_NUMBER);
        request.add("deal_status", "0");//0待到账
        request.add("p", currentPage);
        ((PosRecordActivity) getActivity()).request(0, request, this, false, isRefresh);
    }

    @Override
    public void onSucceed(int what, Response response) {
        JSONObject jsonObject = (com.alibaba.fastjson.JSONObject) response.get();
        JSONObject data;
        JSONArray listArray;

        // A non-"2000" code still calls refreshFinsh, so an open pull indicator is closed by this
        // response.
        if ("2000".equals(jsonObject.getString("code"))) {
            switch (what) {
                case 0:
                    data = jsonObject.getJSONObject("data");
                    if (data != null) {
                        // A list that is missing or not an array leaves the rows and the adapter
                        // untouched.
                        if (data.get("list") != null && (data.get("list") instanceof JSONArray)) {
                            listArray = data.getJSONArray("list");
                            // An empty page clears the rows on refresh and leaves them as they are
                            // on load-more.
                            // loadMore, set by onRefresh or onLoadMore, chooses between
                            // replacing the rows and appending to them.
                            if (!loadMore)
                                arrayList.clear();
                            if (listArray != null && listArray.size() != 0) {
                                // Re-serializes the array and parses it into PosBean objects
                                // before adding them.
                                List<PosBean> list = JSON.parseArray(listArray.toString(), PosBean.class);
                                if (null != list)
                                    arrayList.addAll(list);
                            }
                            adapter.notifyDataSetChanged();
                        }

                    }
                    // Only request code 0 closes the indicator on success. Other codes skip the
                    // switch body.
                    refreshFinsh();
                    break;
            }
        } else {
            refreshFinsh();
        }
    }

    /**
     * On failure the pull indicator is closed, and a failed load-more steps currentPage back.
     */
    @Override
    public void onFailed(int what, Response response) {
        // The page is only lowered after a load-more and never drops below 1.
        if (loadMore && currentPage > 1)
            currentPage--;
        refreshFinsh();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Clearing loadMore here makes the next success empty the list before adding page 1.
        loadMore = false;
        currentPage = 1;
        getList(false);
    }

    /**
     * The page advances before the request is sent. For example, page 2 becomes 3, and goes back
     * to 2 if the request fails.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = true;
        currentPage++;
        getList(false);
    }

    /**
     * Picks the indicator from loadMore and always reports result 0.
     */
    public void refreshFinsh() {
        if (loadMore)
            refresh_layout.loadmoreFinish(0);
        else
            refresh_layout.refreshFinish(0);
    }

    /**
     * Passes the caller's result code straight to refreshFinish.
     */
    public void downFinsh(int result) {
        refresh_layout.refreshFinish(result);
    }

    public void upFinsh(int result) {
        refresh_layout.loadmoreFinish(result);
    }

    /**
     * Binds deal_money to the title and deal_date to the content line of each item_pos row.
     */
    class PosRecordAdapter extends CommonAdapter<PosBean> {

        public PosRecordAdapter(Context context, List<PosBean> list, int id) {
            super(context, list, id);
        }

        @Override
        public void convert(AdapterViewHolder helper, PosBean item, int position) {
            TextView tv_pos_title = helper.getView(R.id.tv_pos_title);
            TextView tv_pos_content = helper.getView(R.id.tv_pos_content);
            tv_pos_title.setText(item.deal_money);
            tv_pos_content.setText(item.deal_date);

        }
    }
}
