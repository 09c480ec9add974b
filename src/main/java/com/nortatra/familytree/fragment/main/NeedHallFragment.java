/*
 * Shows a paged list of needs fetched from the server, with pull-to-refresh, load-more, an
 * empty-state view and an offline fallback to cached JSON. Loading goes from loadData to
 * sendNeedHallReq, and the reply arrives in the shared callback. That callback updates totalPage,
 * clears arrayList on page 1, writes the raw data to the cache and hands the array to
 * parseNeedHallData, which appends to the list the adapter renders. currentPage and refrashRun are
 * shared by the gesture handlers, the request and the callback, and SayingFragment also sets
 * currentPage and calls sendNeedHallReq directly when its filter is applied.
 */
package com.nortatra.familytree.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.IssueNeedActivity;
import com.nortatra.familytree.activity.NeedDetailActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseFragment;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.okhttp.https.HttpRequestCallback;
import com.nortatra.familytree.vo.request.NeedHallReqBean;
import com.nortatra.familytree.vo.response.NeedHallRspBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import commonutils.GeneralUtil;
import commonutils.NetWorkUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import refreshframe.PullToRefreshLayout;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

public class NeedHallFragment extends BaseFragment implements View.OnClickListener, PullToRefreshLayout
        .OnRefreshListener {

    private ListView mLv_needs;
    /**
     * The 1-based page number sent with each request; load-more increments it before sending and a
     * failed request steps it back, so it names the page last asked for.
     */
    public int currentPage = 1;
    private NeedHallAdapter adapter;
    /**
     * The page count from the last successful reply's totalPages; it stays 0 until a reply carries
     * one, so before that load-more never goes past page 1.
     */
    private int totalPage;
    /**
     * Set once a pull gesture starts; while true, requests skip the progress dialog and replies
     * end the refresh layout's animations.
     */
    private boolean refrashRun;
    private PullToRefreshLayout refresh_layout;
    private LinearLayout mLl_need;
    private EditText mEt_content;
    private RelativeLayout rl_nodata;

    /**
     * The backing list shared with the adapter; parseNeedHallData appends to it and the item click
     * handler reads rows from it by position, so its order must match the list view.
     */
    private ArrayList<NeedHallRspBean> arrayList;

    /**
     * Order matters: initListener and initData use views that initView looks up, and initData
     * starts the first load only after the adapter is attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.frg_need_hall, null);

        initView(view);
        initListener();
        initData();
        return view;
    }

    private void initView(View view) {
        initPopipWindow();
        mLl_need = (LinearLayout) view.findViewById(R.id.ll_need);
        mLv_needs = (ListView) view.findViewById(R.id.lv_need);
        refresh_layout = (PullToRefreshLayout) view.findViewById(R.id.refresh_layout);
        rl_nodata = (RelativeLayout) view.findViewById(R.id.rl_nodata);
    }

    private void initPopipWindow() {
        View view1 = View.inflate(activity, R.layout.pop_city_link_needhall, null);
        mEt_content = (EditText) view1.findViewById(R.id.et_content);
    }

    private void initData() {
        arrayList = new ArrayList<>();
        adapter = new NeedHallAdapter(activity, arrayList, R.layout.item_need_common);
        mLv_needs.setAdapter(adapter);
        loadData();

    }

    /**
     * With a network connection, fetches the current page; otherwise falls back to the JSON array
     * last stored under need_hall, and a missing or unparseable cache leaves the list untouched.
     */
    private void loadData() {
        Log.i("=============", "NeedHallFragment");
        if (NetWorkUtil.isNetworkConnected(activity)) {
            sendNeedHallReq();
        } else { // Cache
            String cacheData = FamilyApplication.jsonCache.getAsString("need_hall");
            if (!StringUtil.isEmpty(cacheData)) {
                JSONArray jsonArray = null;
                try {
                    jsonArray = JSON.parseArray(cacheData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null != jsonArray) {
                    parseNeedHallData(jsonArray);
                }
            }
        }
    }

    /**
     * Shared by every request from this fragment, so page and refresh state are read from the
     * fields when the reply arrives, not captured per request.
     */
    HttpRequestCallback callback = new HttpRequestCallback() {
        @Override
        protected void onSuccess(Headers headers, JSONObject obj, int requestFlag) {
            super.onSuccess(headers, obj, requestFlag);
            dismissProgressDialog();
            String code = obj.getString("code");
            String message = obj.getString("msg");
            // Only code 2000 counts as success; any other code shows the server's msg text and
            // leaves the list as it was.
            if ("2000".equals(code)) {
                Integer jokePages = obj.getInteger("totalPages");
                if (null != jokePages) {
                    totalPage = jokePages;
                }

                // Page 1 means a fresh load, so old rows are dropped before appending;
                // parseNeedHallData re-enables the list once the new rows are in.
                if (currentPage == 1) {
                    arrayList.clear();//重置数据
                    mLv_needs.setEnabled(false);
                }
                String jsonCache_str = obj.getString("data");

                // Each successful page overwrites the cache, so offline loading shows whichever
                // page arrived last.
                FamilyApplication.jsonCache.put("need_hall", jsonCache_str);

                JSONArray jsonArray = null;
                try {
                    jsonArray = obj.getJSONArray("data");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A reply without a data array is treated as empty; it still runs
                // parseNeedHallData, which on page 1 brings up the no-data view.
                if (null == jsonArray) {
                    jsonArray = new JSONArray();
                }
                parseNeedHallData(jsonArray);
            } else {
                ToastUtil.showToast(FamilyApplication.myApplication, message);
            }
            if (refrashRun) {
                refreshFinsh();
            }
        }

        @Override
        public void onFailure(int code, String error, int requestFlag) {
            super.onFailure(code, error, requestFlag);
            dismissProgressDialog();
            ToastUtil.showToast(FamilyApplication.myApplication, R.string.request_fail);
            // Undoes the increment made by onLoadMore so the next load-more asks for the same page
            // again; for example, a failure while fetching page 3 sets currentPage back to 2.
            if (currentPage > 1) {
                currentPage--;
            }
            if (refrashRun) {
                refreshFinsh();
            }
        }
    };

    /**
     * Builds the request from the current page, the region selection and the text entered in
     * SayingFragment's filter, then starts it with the shared callback; the progress dialog
     * appears only for loads not started by a pull gesture.
     */
    protected void sendNeedHallReq() {
        if (!refrashRun) {
            showProgressDialog(activity);
        }
        NeedHallReqBean reqBean = new NeedHallReqBean();
        reqBean.setP(currentPage + "");
        // A region name still equal to its placeholder label is sent as an empty string, so no
        // province, city or district filter is applied.
        reqBean.setProvince(mCurrentProviceName.equals("省份")?"":mCurrentProviceName);
        reqBean.setCity(mCurrentCityName.equals("城市")?"":mCurrentCityName);
        reqBean.setArea(mCurrentDistrictName.equals("地区")?"":mCurrentDistrictName);
        reqBean.setContent(SayingFragment.inputContent);
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setReqBean(reqBean);
        httpRequest.setRequestFlag(1);
        httpRequest.setUrl(HttpAddress.NEED_HALL);
        httpRequest.start(callback);
    }

    /**
     * Converts each element to NeedHallRspBean and appends it, skipping elements that convert to
     * null; it never clears the list, so callers decide whether the data replaces or extends it.
     */
    private void parseNeedHallData(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) { //json数据解析封装
            NeedHallRspBean needHallRspBean = JSON.parseObject(jsonArray.get(i).toString(), NeedHallRspBean.class);
            if (needHallRspBean != null) {
                arrayList.add(needHallRspBean);
            }
        }
        mLv_needs.setEnabled(true);
        // setNodata gets false when the list is empty and true otherwise; the adapter is notified
        // only in the non-empty case.
        if (arrayList.size() == 0) { //显示没数据图片
            setNodata(false, refresh_layout, rl_nodata);
        } else {
            setNodata(true, refresh_layout, rl_nodata);
            adapter.notifyDataSetChanged();
        }
    }

    private void initListener() {
        refresh_layout.setOnRefreshListener(this);
        mLl_need.setOnClickListener(this);
        mLv_needs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, NeedDetailActivity.class);
                // Passes only the first ten characters of post_time, so a shorter value throws
                // here; the list rows use the same cut.
                intent.putExtra("post_time", arrayList.get(position).post_time.substring(0, 10));
                intent.putExtra("user_login", arrayList.get(position).user_login);
                intent.putExtra("content", arrayList.get(position).content);
                intent.putExtra("coin", arrayList.get(position).coin);
                intent.putExtra("hid", arrayList.get(position).hid);
                activity.startActivity(intent);
            }
        });
        //无数据显示点击图片刷新
        rl_nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with currentPage unchanged rather than reset to 1.
                sendNeedHallReq();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_need:
                startActivity(new Intent(activity, IssueNeedActivity.class));
                break;
        }
    }

    /**
     * Binds one NeedHallRspBean per row: name, content and coin as text, the first ten characters
     * of post_time as the date, and the avatar URL loaded into the head image.
     */
    private class NeedHallAdapter extends CommonAdapter<NeedHallRspBean> {

        public NeedHallAdapter(Context context, List<NeedHallRspBean> list, int itemLayoutId) {
            super(context, list, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, final NeedHallRspBean dataBean, int itemPosition) {
            MyTextView tv_name = (MyTextView) holder.getView(R.id.tv_name);
            MyTextView tv_content = (MyTextView) holder.getView(R.id.tv_content);
            MyTextView tv_money = (MyTextView) holder.getView(R.id.tv_money);
            tv_name.setMyText(dataBean.user_login);
            tv_content.setMyText(dataBean.content);
            tv_money.setMyText(dataBean.coin);
            holder.setText(R.id.tv_data, dataBean.post_time.substring(0, 10));
            ImageLoader.getInstance().displayImage(dataBean.avatar, (ImageView) holder.getView(R.id.iv_head), GeneralUtil.getHeadOptions());
        }

    }

    /**
     * Ends both the refresh and the load-more states with result 0, since a reply may answer
     * either gesture.
     */
    public void refreshFinsh() {
        refresh_layout.refreshFinish(0);
        refresh_layout.loadmoreFinish(0);
    }

    /**
     * Restarts from page 1; the callback then clears the old rows before appending the new ones.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        currentPage = 1;
        refrashRun = true;
        sendNeedHallReq();
    }

    /**
     * Fetches the next page only while pages remain: with totalPage 3, currentPage 2 becomes 3 and
     * a request is sent, while at 3 the load-finished toast is shown and the animation stops.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        refrashRun = true;
        if (currentPage < totalPage) {
            currentPage++;
            sendNeedHallReq();
        } else {
            ToastUtil.showToast(getContext(), R.string.load_finish);
            refreshFinsh();
        }
    }

    /**
     * Reloads from page 1 when the new_need preference is 1, then sets it to 0 so each raised flag
     * causes one reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        if ("1".equals(SPUtil.getString(FamilyApplication.myApplication, "new_need"))){
            currentPage=1;
            sendNeedHallReq();
            SPUtil.putString(FamilyApplication.myApplication, "new_need","0");

        }

    }
}
