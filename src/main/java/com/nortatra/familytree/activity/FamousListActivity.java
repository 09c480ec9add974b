/*
 * Shows a paged list of records fetched from FAMOUS_LIST, with pull-down refresh, pull-up
 * load-more, and a filter popup for surname and region. currentPage, totalPage and the
 * downRefresh/upRefresh flags are shared by loadData, getList, the HTTP callback and parseData.
 * The flags decide whether a progress dialog appears and which refresh indicator is closed. Page 1
 * replaces the list contents and later pages append to it. When there is no network, the last
 * array stored under "famous_list" in FamilyApplication.jsonCache is shown instead. Both popups
 * must be inflated in initComponents before initView looks up views inside them.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.adapter.FamousListAdapter;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.FamousListReqBean;
import com.nortatra.familytree.vo.response.FamousBean;

import commonutils.NetWorkUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.util.ArrayList;

import okhttp3.Headers;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

public class FamousListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener {

    private PullToRefreshLayout refresh_layout;
    private PullableListView lv_list;
    private FamousListAdapter adapter;
    private ArrayList<FamousBean> arrayList;
    /**
     * Pages are 1-based; every path that restarts the list (refresh, empty-view tap, filter) sets
     * this back to 1 so parseData clears the old rows.
     */
    private int currentPage = 1;
    /**
     * Stays 0 until a successful response carries "totalPages", so a load-more attempted before
     * that always takes the "load finished" branch in onLoadMore.
     */
    private int totalPage;
    /**
     * True only while a pull-down refresh is in progress; it selects downFinsh and suppresses the
     * progress dialog.
     */
    private boolean downRefresh;
    /**
     * True while a pull-up load-more is in progress; it tells the failure paths to roll
     * currentPage back by one.
     */
    private boolean upRefresh;
    private ImageView iv_right;
    private LinearLayout ll_main;

    private View pop_person_right;
    private PopupWindow popPerson;

    private RelativeLayout rl_nodata;
    private View popFilter;
    private RelativeLayout rl_pop;
    private LinearLayout ll_center;
    private MyTextView tv_filter;
    private PopupWindow popWindowFilter;
    private TextView tv_screen;
    private EditText et_family;
    private Spinner sp_province;
    private Spinner sp_city;
    private Spinner sp_area;
    private TextView tv_shenqing;


    @Override
    public void initComponents() {
        pop_person_right = View.inflate(this, R.layout.pop_person_right, null);
        popPerson = getPopupWindow(pop_person_right);

        popFilter = View.inflate(this, R.layout.pop_distriction_filter, null);
        popWindowFilter = getPopupWindow(popFilter);
        arrayList = new ArrayList<>();
        // The adapter shares arrayList itself, so parseData changes the list in place and then
        // calls notifyDataSetChanged.
        adapter = new FamousListAdapter(FamousListActivity.this, arrayList, R.layout.item_famous);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_common);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        lv_list = (PullableListView) findViewById(R.id.lv_list);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);

        rl_pop = (RelativeLayout) popFilter.findViewById(R.id.rl_pop);
        ll_center = (LinearLayout) popFilter.findViewById(R.id.ll_center);
        et_family = (EditText) popFilter.findViewById(R.id.et_family);
        sp_province = (Spinner) popFilter.findViewById(R.id.sp_province);
        sp_city = (Spinner) popFilter.findViewById(R.id.sp_city);
        sp_area = (Spinner) popFilter.findViewById(R.id.sp_area);
        tv_filter = (MyTextView) popFilter.findViewById(R.id.tv_filter);

        tv_shenqing = (TextView) pop_person_right.findViewById(R.id.tv_shenqing);
        tv_screen = (TextView) pop_person_right.findViewById(R.id.tv_screen);
    }

    @Override
    public void initListener() {
        tv_filter.setOnClickListener(this);
        rl_pop.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        rl_nodata.setOnClickListener(this);
        ll_center.setOnClickListener(this);
        refresh_layout.setOnRefreshListener(this);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes arrayList directly, because the same list backs the adapter.
                intent.putExtra("cid", arrayList.get(position).id);
                intent.setClass(FamousListActivity.this, FamousDetailActivity.class);
                startActivity(intent);

            }
        });
        tv_shenqing.setOnClickListener(this);
        tv_screen.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleLeftAndCenter("名人堂");
        et_family.setHint("姓氏");
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setImageResource(R.mipmap.icon_add);
        lv_list.setAdapter(adapter);
        loadData();
    }

    /**
     * Routes to the network request when connected; otherwise it serves cached data or undoes a
     * load-more.
     */
    private void loadData() {
        if (NetWorkUtil.isNetworkConnected(this)) {
            getList();
        } else {
            if (upRefresh) {
                // offline load-more: undo the page step, there is nothing new to append
                currentPage--;
                upFinsh(1);
                return;
            }
            // offline: fall back to the last cached list
            String listString = FamilyApplication.jsonCache.getAsString("famous_list");
            // Nothing is parsed when the cache is empty, so the current rows stay on screen. An
            // offline refresh has already set currentPage to 1, so parseData clears before it
            // appends.
            if (!StringUtil.isEmpty(listString)) {
                parseData(JSON.parseArray(listString));
            }
            if (downRefresh) {
                downFinsh(1);
            }
        }
    }

    private void getList() {
        // The dialog appears only for loads not started by a pull gesture: the first load, an
        // empty-view tap or the filter button.
        if (!downRefresh && !upRefresh) {
            showProgressDialog(this);
        }
        FamousListReqBean req = new FamousListReqBean();
        req.setP(currentPage + "");
        // A region name equal to its fixed default text is sent as an empty string, so no filter
        // is applied for that field.
        req.setProvince(mCurrentProviceName.equals("省份") ? "" : mCurrentProviceName);
        req.setCity(mCurrentCityName.equals("城市") ? "" : mCurrentCityName);
        req.setArea(mCurrentDistrictName.equals("地区") ? "" : mCurrentDistrictName);
        // The surname is read at request time, so whatever is in the filter popup's field is
        // always sent, even if the popup was never confirmed.
        req.setSurname(et_family.getText().toString());
        HttpRequest instance = HttpRequest.getInstance();
        instance.setUrl(HttpAddress.FAMOUS_LIST);
        instance.setReqBean(req);
        instance.start(callback);
    }

    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject response, int responseCode) {
            super.onSuccess(headers, response, responseCode);
            dismissProgressDialog();
            String code = response.getString("code");
            String msg = response.getString("msg");
            // Only code "2000" counts as success. Any other code shows the server's msg as a
            // toast, but the refresh indicators are still closed below with flag 0.
            if ("2000".equals(code)) {
                // totalPages is optional in the response; when it is absent, the previous page
                // count is kept.
                if (response.getInteger("totalPages") != null) {
                    totalPage = response.getInteger("totalPages");
                }
                JSONArray arr = response.getJSONArray("data");
                parseData(arr);
            } else {
                ToastUtil.showToast(FamousListActivity.this, msg);
            }
            if (downRefresh) {
                downFinsh(0);
            }
            if (upRefresh) {
                upFinsh(0);
            }
        }

        @Override
        public void onFailure(int responseCode, String response, int call) {
            super.onFailure(responseCode, response, call);
            if (downRefresh) {
                downFinsh(1);
            }
            if (upRefresh) {
                // A failed load-more rolls the page back, the same way the offline branch does, so
                // a retry requests the same page.
                currentPage--;
                upFinsh(1);
            }
        }
    };

    private void parseData(JSONArray arr) {
        // Disabling the list while page 1 is rebuilt keeps item clicks from indexing rows that are
        // being replaced. It is enabled again only when a non-null array arrives.
        if (currentPage == 1) {
            arrayList.clear();
            lv_list.setEnabled(false);
        }
        if (arr != null) {
            for (int i = 0; i < arr.size(); i++) {
                FamousBean bean = JSON.parseObject(arr.get(i).toString(), FamousBean.class);
                arrayList.add(bean);
            }
            lv_list.setEnabled(true);
            // The cache is overwritten with each parsed array, so it holds only the most recent
            // page. After page 2 is loaded, an offline reload shows just page 2's rows.
            FamilyApplication.jsonCache.put("famous_list", arr.toString());
        }
        // The emptiness check covers all accumulated rows, not just this page, so an empty later
        // page keeps the existing list visible.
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
        // A pull-down always restarts from page 1 and clears any load-more state.
        currentPage = 1;
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        upRefresh = true;
        // Example: with currentPage 2 and totalPage 3, the page becomes 3 and loads. At 3 of 3 a
        // toast is shown and the indicator closes without a request.
        if (currentPage < totalPage) {
            currentPage++;
            loadData();
        } else {
            ToastUtil.showToast(this, R.string.load_finish);
            upFinsh(0);
        }
    }

    /**
     * Closes the pull-down indicator. Callers pass 0 after any server response and 1 after a
     * failure or an offline refresh.
     */
    public void downFinsh(int flag) {
        refresh_layout.refreshFinish(flag);
    }

    /**
     * Closes the pull-up indicator, with the same 0/1 convention as downFinsh.
     */
    public void upFinsh(int flag) {
        refresh_layout.loadmoreFinish(flag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right:
                popPerson.showAtLocation(ll_main, Gravity.CENTER, 0, 0);
                break;
            // Tapping the empty view retries from page 1 with both refresh flags cleared, so
            // getList treats it like a first load.
            case R.id.rl_nodata:
                showProgressDialog(this);
                downRefresh = false;
                upRefresh = false;
                currentPage = 1;
                loadData();
                break;
            case R.id.rl_pop:
                // rl_pop is the popup's outer container; tapping it only closes the filter without
                // reloading.
                popWindowFilter.dismiss();
                break;
            case R.id.tv_filter:
                // The popup is closed before the reload; getList then reads the surname and region
                // values that were just chosen.
                popWindowFilter.dismiss();
                showProgressDialog(this);
                downRefresh = false;
                upRefresh = false;
                currentPage = 1;
                loadData();
                break;
            case R.id.tv_screen:
                popPerson.dismiss();
                // The three region spinners are re-linked each time before the filter popup is
                // shown.
                initDistrictLink(sp_province, sp_city, sp_area);
                popWindowFilter.showAtLocation(ll_main, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tv_shenqing:
                startActivity(new Intent(FamousListActivity.this, BecomeFamousActivity.class));
                popPerson.dismiss();
                break;
        }
    }
}
