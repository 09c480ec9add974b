/*
 * Lists the user's family trees in a pull-to-refresh list, one page at a time, with a popup that
 * filters by surname and by province, city and area. loadData fetches from the server through
 * getList when the network is up. Offline, it reads the last stored JSON array from
 * FamilyApplication.jsonCache under "my_family". The callback feeds results to parseData and ends
 * whichever gesture is active. downRefresh and upRefresh record that gesture, while currentPage
 * and totalPage drive paging. Tapping a row opens FamilyIntroActivity with that family's id.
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
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.util.ArrayList;

import okhttp3.Headers;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

/**
 * 我的族谱
 */
public class MyFamilyActivity extends BaseActivity implements PullToRefreshLayout
        .OnRefreshListener,View.OnClickListener {

    private PullableListView lv_list;
    private ArrayList<FamilyBean> arrayList;
    private FamilyListAdapter adapter;
    private ImageView iv_right;
    private View popFilter;
    private PopupWindow popWindowFilter;
    private PullToRefreshLayout refresh_layout;
    /**
     * Page numbers are 1-based and sent as "p". Page 1 replaces the list, and later pages append
     * to it.
     */
    private int currentPage = 1;
    private boolean downRefresh;
    private boolean upRefresh;
    /**
     * Taken from "totalPages" in a response and left at 0 until one arrives, so a load-more before
     * that only shows the load-finished toast.
     */
    private int totalPage;
    private LinearLayout ll_main;
    private RelativeLayout rl_nodata, rl_pop;
    private LinearLayout ll_center;
    private MyTextView tv_filter;
    private EditText et_family;
    private Spinner sp_province;
    private Spinner sp_city;
    private Spinner sp_area;

    @Override
    public void initComponents() {
        popFilter = View.inflate(this, R.layout.pop_distriction_filter, null);
        popWindowFilter = getPopupWindow(popFilter);
        arrayList = new ArrayList<>();
        adapter = new FamilyListAdapter(this, arrayList, R.layout
                .item_family_list);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_common);
        lv_list = (PullableListView) findViewById(R.id.lv_list);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id
                .refresh_layout);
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
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {
                Intent intent = new Intent();
                intent.putExtra("gid", arrayList
                        .get(position).id);
                intent.setClass(MyFamilyActivity.this, FamilyIntroActivity
                        .class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("我的族谱");
        et_family.setHint("姓氏");
        lv_list.setAdapter(adapter);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setImageResource(R.mipmap.icon_filter);
        loadData();
    }

    private void loadData() {
        if (NetWorkUtil.isNetworkConnected(this)) {
            getList();
        } else {
            // Offline, the cached array is parsed as if it were the current page, and only a
            // pull-down gesture is closed, with status 1, the same value the failure path uses.
            String my_family = FamilyApplication.jsonCache.getAsString
                    ("my_family");
            if (!StringUtil.isEmpty(my_family)) {
                JSONArray jsonArray = JSON.parseArray(my_family);
                parseData(jsonArray);
            }
            if (downRefresh) {
                downFinsh(1);
            }
        }
    }

    private void getList() {
        // The progress dialog is shown only when neither a pull-down nor a load-more gesture
        // started this load.
        if (!downRefresh && !upRefresh) {
            showProgressDialog(this);
        }
        FamilyListReq bean = new FamilyListReq();
        // A spinner name that still equals its prompt text is sent as an empty string.
        String prov = mCurrentProviceName
                .equals("省份") ? "" : mCurrentProviceName;
        String city = mCurrentCityName
                .equals("城市") ? "" : mCurrentCityName;
        String area = mCurrentDistrictName
                .equals("地区") ? "" : mCurrentDistrictName;
        bean.setProvince(prov);
        bean.setCity(city);
        bean.setArea(area);
        bean.setSurname(et_family.getText().toString());
        bean.setP(currentPage + "");
        bean.setUid(SPUtil.getString(this, "uid"));
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setUrl(HttpAddress.MINE_FAMILY);
        httpRequest.setReqBean(bean);
        httpRequest.start(callback);
    }

    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject jsonObject, int
                what) {
            super.onSuccess(headers, jsonObject, what);
            String code = jsonObject.getString("code");
            String msg = jsonObject.getString("msg");
            if ("2000".equals(code)) {
                // "totalPages" may be missing; the null check avoids unboxing null into the int
                // field.
                if (jsonObject.getInteger("totalPages") != null) {
                    totalPage = jsonObject.getInteger("totalPages");
                }
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                parseData(jsonArray);
            } else {
                ToastUtil.showToast(MyFamilyActivity.this, msg);
            }

            // Both gestures are closed with status 0 even when the code is not "2000" and only a
            // toast is shown.
            if (downRefresh) {
                downFinsh(0);
            }

            if (upRefresh) {
                upFinsh(0);
            }

        }

        @Override
        public void onFailure(int what, String message, int code) {
            super.onFailure(what, message, code);
            if (downRefresh) {
                downFinsh(1);
            }
            if (upRefresh) {
                // Rolls back the increment made in onLoadMore, so the next load-more asks for the
                // same page again.
                currentPage -= 1;
                upFinsh(1);
            }
        }
    };

    private void parseData(JSONArray jsonArray) {
        // For page 1 the list is emptied and disabled, and it is enabled again only when a
        // non-null array arrives.
        if (currentPage == 1) {
            arrayList.clear();
            lv_list.setEnabled(false);
        }
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                FamilyBean bean = JSON.parseObject(jsonArray
                        .get(i).toString(), FamilyBean.class);
                arrayList.add(bean);
            }
            // Each parsed page overwrites the cache, so offline mode shows the most recently
            // fetched page, which is not always page 1.
            FamilyApplication.jsonCache.put("my_family", jsonArray
                    .toString());
            lv_list.setEnabled(true);
        }
        // An empty result switches to the no-data view through setNodata(false, …), and a
        // non-empty one refreshes the adapter.
        if (arrayList.size() == 0) {
            setNodata(false, refresh_layout,
                    rl_nodata);
        } else {
            setNodata(true, refresh_layout,
                    rl_nodata);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        downRefresh = true;
        upRefresh = false;
        currentPage = 1;
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        upRefresh = true;
        // With totalPage 3 and currentPage 3, no request is made and the load-finished toast is
        // shown.
        if (currentPage < totalPage) {
            // Offline, load-more closes with status 1 and leaves currentPage unchanged.
            if (!NetWorkUtil.isNetworkConnected(this)) {
                upFinsh(1);
                return;
            }
            currentPage += 1;
            loadData();
        } else {
            ToastUtil.showToast(this, R.string
                    .load_finish);
            upFinsh(0);
        }
    }

    public void downFinsh(int status) {
        refresh_layout.refreshFinish(status);
    }

    public void upFinsh(int status) {
        refresh_layout.loadmoreFinish(status);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right:
                // The province, city and area spinners are linked each time before the filter
                // popup is shown.
                initDistrictLink(sp_province, sp_city, sp_area);
                popWindowFilter.showAtLocation(ll_main, Gravity.BOTTOM, 0,
                        0);
                break;
            case R.id.tv_filter:
                popWindowFilter.dismiss();
                showProgressDialog(this);
                // A new filter restarts from page 1 but leaves the gesture flags as they were.
                currentPage = 1;
                loadData();
                break;

            case R.id.rl_pop:
                popWindowFilter.dismiss();
                break;
            case R.id.rl_nodata:
                // Tapping the no-data view retries page 1 with both gesture flags cleared, so a
                // dialog is shown.
                showProgressDialog(this);
                downRefresh = false;
                upRefresh = false;
                currentPage = 1;
                loadData();
                break;
            default:
                break;
        }
    }
}
