/*
 * Shows a paged, pull-to-refresh list of POS records requested with deal_status "1" through the
 * hosting PosRecordActivity, and hands the response's undeal_money to that activity through
 * PosDoneCallBack. onCreateView builds the list and asks for page 1, onRefresh resets to page 1
 * and onLoadMore moves to the next page, and all three go through getList with request code 0.
 * onSucceed replaces or appends rows according to the loadMore flag set by the last gesture. Both
 * result callbacks close the open indicator through refreshFinsh. The host must be a
 * PosRecordActivity that also implements PosDoneCallBack, because both casts are made without
 * checks.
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

public class PosDoneFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, HttpListener {
    private PullableListView lv_list;
    private PullToRefreshLayout refresh_layout;
    /**
     * One-based page number sent as "p". onRefresh sets it to 1, onLoadMore raises it, and
     * onFailed lowers it again after a failed load-more.
     */
    private int currentPage = 1;
    /**
     * Starts false, so the first load from onCreateView counts as a refresh and clears the rows
     * before filling them.
     */
    private boolean loadMore;
    private ArrayList<PosBean> arrayList;
    private PosRecordAdapter adapter;
    private PosDoneCallBack posDoneCallBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pos_frag, null);
        lv_list = (PullableListView) view.findViewById(R.id.lv_list);
        refresh_layout = (PullToRefreshLayout) view.findViewById(R.id.refresh_layout);
        // The host activity is cast directly, so a host that does not implement PosDoneCallBack
        // throws ClassCastException here.
        posDoneCallBack = (PosDoneCallBack) getActivity();
        refresh_layout.setOnRefreshListener(this);
        // The adapter shares this list. onSucceed changes it in place and then calls
        // notifyDataSetChanged.
        arrayList = new ArrayList();
        adapter = new PosRecordAdapter(getContext(), arrayList, R.layout.item_pos);
        lv_list.setAdapter(adapter);
        // Only the first load passes true as the last argument of the activity's request. The
        // gesture loads pass false.
        getList(true);
        return view;
    }

    /**
     * Sends POS_NUMBER from the host activity together with currentPage. The page must therefore
     * be updated before this call.
     */
    private void getList(boolean isRefresh) {
        Request request = new FastJsonRequest(HttpAddress.POST_RECORD);
        request.add("pos_number", ((PosRecordActivity) getActivity()).POS_NUMBER);
        request.add("deal_status", "1");//1已到账
        request.add("p", currentPage);
        ((PosRecordActivity) getActivity()).request(0, request, this, false, isRefresh);
    }

    @Override
    public void onSucceed(int what, Response response) {
        JSONObject jsonObject = (com.alibaba.fastjson.JSONObject) response.get();
        JSONObject data;
        JSONArray listArray;
        // Only code "2000" is handled. Any other code leaves the list untouched and only closes
        // the pull indicator.
        if ("2000".equals(jsonObject.getString("code"))) {
            switch (what) {
                case 0:
                    data = jsonObject.getJSONObject("data");
                    if (data != null) {
                        // The total goes to the host whenever data is present, even when the list
                        // field is missing.
                        String undeal_money = data.getString("undeal_money");
                        posDoneCallBack.setTotal(undeal_money);
                        // If list is absent or is not an array, the rows and the adapter stay as
                        // they are, but the indicator is still closed below.
                        if (data.get("list") != null && (data.get("list") instanceof JSONArray)) {
                            listArray = data.getJSONArray("list");
                            // A refresh replaces the rows and a load-more appends them. The
                            // loadMore flag set by the last gesture decides which, so a refresh
                            // that returns zero records clears the rows.
                            if (!loadMore)
                                arrayList.clear();
                            if (listArray != null && listArray.size() != 0) {
                                // Re-serializes the array and parses it into PosBean objects.
                                List<PosBean> list = JSON.parseArray(listArray.toString(), PosBean.class);
                                if (null != list)
                                    arrayList.addAll(list);
                            }
                            adapter.notifyDataSetChanged();
                        }

                    }
                    // Only request code 0 reaches this close. A code-2000 response with another
                    // code falls through the switch and leaves the indicator open.
                    refreshFinsh();
                    break;
            }
        } else {
            refreshFinsh();
        }
    }

    /**
     * Failures close the pull indicator, and after a load-more currentPage is stepped back.
     */
    @Override
    public void onFailed(int what, Response response) {
        // The currentPage > 1 guard keeps the page at 1 or above.
        if (loadMore && currentPage > 1)
            currentPage--;
        refreshFinsh();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // For example, after pages 1 to 3 have loaded, this sets the page to 1 and the next
        // success clears all rows before adding page 1.
        loadMore = false;
        currentPage = 1;
        getList(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = true;
        currentPage++;
        getList(false);
    }

    /**
     * Closes the indicator that matches the last gesture, always with result 0.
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
     * Binds each record's deal_money to the title and its deal_date to the content line of
     * item_pos.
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

    /**
     * Implemented by the host activity. It receives the undeal_money string from each successful
     * page response.
     */
    public interface PosDoneCallBack {
        void setTotal(String money);
    }
}
