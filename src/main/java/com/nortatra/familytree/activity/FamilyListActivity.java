/*
 * Shows a paged list of family trees fetched from the server, with pull-down refresh, pull-up
 * paging and a popup filter by province, city, district and surname. Each load goes through
 * loadData, which calls getList when the network is up and otherwise falls back to the last page
 * kept in the application's JSON cache. The shared callback and parseData fill arrayList, which
 * backs the adapter, and then end whichever pull gesture started the request. The fields
 * currentPage, totalPage, upRefresh and downRefresh are shared state that every entry point sets
 * before calling loadData.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.familyadd.FamilyIntroActivity;
import com.nortatra.familytree.adapter.FamilyListAdapter;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.FamilyListReq;
import com.nortatra.familytree.vo.response.FamilyBean;

import commonutils.NetWorkUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.util.ArrayList;

import okhttp3.Headers;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

public class FamilyListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener {

    private ImageView iv_right;
    private PullToRefreshLayout refresh_layout;
    private LinearLayout ll_main;
    private PullableListView lv_list;
    private RelativeLayout rl_nodata;
    private EditText et_family;
    /**
     * One-based page number sent to the server; it is moved forward before a load-more request and
     * moved back when that request cannot be made or fails.
     */
    private int currentPage = 1;
    /**
     * Taken from the server's totalPages field; it stays 0 until a successful response sets it, so
     * load-more makes no request before then.
     */
    private int totalPage;
    /**
     * Set when a pull-up load-more started the current load, so the callback knows to end the
     * load-more animation and, on failure, roll back the page.
     */
    private boolean upRefresh;
    /**
     * Set when a pull-down refresh started the current load, so the callback knows to end the
     * refresh animation.
     */
    private boolean downRefresh;
    private FamilyListAdapter adapter;
    private ArrayList<FamilyBean> arrayList;
    private Spinner sp_province;
    private Spinner sp_city;
    private Spinner sp_area;
    private View popFilter;
    private PopupWindow popWindowFilter;
    private LinearLayout ll_center;
    private RelativeLayout rl_pop;
    private MyTextView tv_filter;
    /**
     * 是否由传入的姓氏（surname）进入
     * true：使用传入的姓氏查询
     * false：使用筛选框中输入的姓氏查询
     */
    private boolean flag = false;

    @Override
    public void initComponents() {
        if (!StringUtil.isEmpty(getIntent().getStringExtra("surname"))){
            flag = true;
        }

        // The popup is inflated here because initView looks up the filter's child views through
        // popFilter.
        popFilter = View.inflate(this, R.layout.pop_distriction_filter, null);
        popWindowFilter = getPopupWindow(popFilter);
        arrayList = new ArrayList<FamilyBean>();
        adapter = new FamilyListAdapter(this, arrayList, R.layout.item_family_list);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_common);
        lv_list = (PullableListView) findViewById(R.id.lv_list);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);

        ll_center = (LinearLayout) popFilter.findViewById(R.id.ll_center);
        rl_pop = (RelativeLayout) popFilter.findViewById(R.id.rl_pop);
        et_family = (EditText) popFilter.findViewById(R.id.et_family);
        sp_province = (Spinner) popFilter.findViewById(R.id.sp_province);
        sp_city = (Spinner) popFilter.findViewById(R.id.sp_city);
        sp_area = (Spinner) popFilter.findViewById(R.id.sp_area);
        tv_filter = (MyTextView) popFilter.findViewById(R.id.tv_filter);
    }

    @Override
    public void initListener() {
        tv_filter.setOnClickListener(this);
        rl_pop.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        ll_center.setOnClickListener(this);
        rl_nodata.setOnClickListener(this);
        refresh_layout.setOnRefreshListener(this);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                // The position is used directly as an index into arrayList, the list the adapter
                // displays.
                intent.putExtra("gid", arrayList.get(position).id);
                intent.putExtra("type", "1");
                intent.setClass(FamilyListActivity.this, FamilyIntroActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("族谱列表");
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setImageResource(R.mipmap.icon_filter);
        lv_list.setAdapter(adapter);
        // Clearing both gesture flags makes getList show the progress dialog for this first load.
        upRefresh = false;
        downRefresh = false;
        currentPage = 1;
        loadData();
    }

    private void loadData() {
        if (NetWorkUtil.isNetworkConnected(FamilyListActivity.this)) {
            getList();
        } else {
            String asString = FamilyApplication.jsonCache.getAsString("family_list");
            // With no network, a load-more cannot run, so the page that onLoadMore advanced is
            // rolled back; only a first-page load shows the cached data.
            if (currentPage > 1) {
                currentPage--;
            } else if (!StringUtil.isEmpty(asString)) {
                JSONArray family_list = JSON.parseArray(asString);
                parseData(family_list);
            }
            // Offline loads end any running gesture with result 1, the same value the failure
            // callback passes.
            if (downRefresh == true)
                downFinsh(1);
            if (upRefresh == true)
                upFinsh(1);
        }

    }

    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject response, int to) {
            super.onSuccess(headers, response, to);
            String code = response.getString("code");
            String msg = response.getString("msg");
            // Only code "2000" is treated as success; any other code shows the server's msg and
            // leaves the list as it was.
            if ("2000".equals(code)) {
                if (response.getInteger("totalPages") != null) {
                    totalPage = response.getInteger("totalPages");
                }
                JSONArray data = response.getJSONArray("data");
                parseData(data);
            } else {
                ToastUtil.showToast(FamilyListActivity.this, msg);
            }
            // Successful responses end the gesture with result 0, whether or not the code was
            // "2000".
            if (downRefresh == true)
                downFinsh(0);
            if (upRefresh == true)
                upFinsh(0);

        }

        @Override
        public void onFailure(int code, String msg, int to) {
            super.onFailure(code, msg, to);
            if (downRefresh == true)
                downFinsh(1);
            // Load-more advanced currentPage before the request, so a failed request moves it back
            // to retry the same page next time.
            if (upRefresh == true) {
                currentPage--;
                upFinsh(1);
            }
        }

    };

    private void getList() {
        // Pull gestures show their own animation, so the progress dialog appears only for loads
        // started without one.
        if (!downRefresh && !upRefresh) {
            showProgressDialog(FamilyListActivity.this);
        }
        FamilyListReq familyListReq = new FamilyListReq();
        familyListReq.setP(currentPage + "");
        // The spinner placeholder texts are sent as empty strings so that an unselected province,
        // city or district does not filter the list.
        familyListReq.setProvince(mCurrentProviceName.equals("省份") ? "" : mCurrentProviceName);
        familyListReq.setCity(mCurrentCityName.equals("城市") ? "" : mCurrentCityName);
        familyListReq.setArea(mCurrentDistrictName.equals("地区") ? "" : mCurrentDistrictName);
        // When the screen was opened with a surname extra, that surname is used and the text typed
        // in the filter box is ignored.
        if (!flag){
            familyListReq.setSurname(et_family.getText().toString());
        } else {
            familyListReq.setSurname(getIntent().getStringExtra("surname"));
        }
        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.FAMILY_LIST);
        request.setReqBean(familyListReq);
        request.start(callback);
    }

    private void parseData(JSONArray data) {
        // Page 1 replaces the list, for example after a refresh or filter, while later pages are
        // added to the end.
        if (currentPage == 1) {
            arrayList.clear();
            lv_list.setEnabled(false);
        }
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                // Each entry is turned back into text and parsed into a FamilyBean.
                FamilyBean familyBean = JSON.parseObject(data.get(i).toString(),
                        FamilyBean.class);
                arrayList.add(familyBean);
            }
            lv_list.setEnabled(true);
            // Only the latest page's raw array is cached, overwriting the previous one; loadData
            // reads it back as if it were page 1.
            FamilyApplication.jsonCache.put("family_list", data.toString());
        }
        // The no-data view is chosen by the total number of loaded items, not by the size of this
        // page.
        if (arrayList.size() == 0) {
            setNodata(false, refresh_layout, rl_nodata);
        } else {
            setNodata(true, refresh_layout, rl_nodata);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        downRefresh = true;
        upRefresh = false;
        // A refresh always restarts from page 1, so parseData clears the old items.
        currentPage = 1;
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        upRefresh = true;
        // With totalPage 3 and currentPage 3 no request is made; the user is told loading is
        // finished and the gesture ends with result 0.
        if (currentPage < totalPage) {
            currentPage = currentPage + 1;
            loadData();
        } else {
            ToastUtil.showToast(FamilyListActivity.this, R.string.load_finish);
            upFinsh(0);
        }

    }

    /**
     * The callers pass 0 on success paths and 1 on offline or failure paths.
     */
    public void downFinsh(int result) {
        refresh_layout.refreshFinish(result);
    }

    public void upFinsh(int result) {
        refresh_layout.loadmoreFinish(result);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right:
                // The district spinners are set up each time before the filter popup is shown.
                initDistrictLink(sp_province, sp_city, sp_area);
                popWindowFilter.showAtLocation(ll_main, Gravity.BOTTOM, 0, 0);
                break;
            // rl_pop is the popup's outer area, so tapping it closes the filter without searching.
            case R.id.rl_pop:
                popWindowFilter.dismiss();
                break;
            case R.id.tv_filter:
                popWindowFilter.dismiss();
                showProgressDialog(FamilyListActivity.this);
                // Applying the filter restarts from page 1 so the old results are cleared.
                // downRefresh is not reset here.
                upRefresh = false;
                currentPage = 1;
                loadData();
                break;
            // Tapping the no-data view retries the first page with the progress dialog and no
            // gesture flags set.
            case R.id.rl_nodata:
                showProgressDialog(FamilyListActivity.this);
                downRefresh = false;
                upRefresh = false;
                currentPage = 1;
                loadData();
                break;
        }
    }

}
