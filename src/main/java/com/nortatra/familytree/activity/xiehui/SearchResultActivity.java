/*
 * Runs a union search with the province, city and district names from the intent and the keyword
 * held in AssociationActivity.inputContent, then lists the matches. initData builds the adapter
 * over arrayList and calls getList. onSucceed parses the data array into AssociationBean items and
 * appends them, and tapping a row opens AssociationDetailsActivity with that item's id.
 */
package com.nortatra.familytree.activity.xiehui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.AssociationBean;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity implements HttpListener {
    private ArrayList<AssociationBean> arrayList;
    private InnerAdapter adapter;
    private ListView lv_list;
    private String mCurrentDistrictName;
    private String mCurrentCityName;
    /**
     * All three names must be non-null, since getList calls equals on each.
     */
    private String mCurrentProviceName;

    @Override
    public void initComponents() {
        mCurrentProviceName = getIntent().getStringExtra("mCurrentProviceName");
        mCurrentCityName = getIntent().getStringExtra("mCurrentCityName");
        mCurrentDistrictName = getIntent().getStringExtra(
                "mCurrentDistrictName");
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_search_result);
        lv_list = (ListView) findViewById(R.id.lv_list);

    }

    @Override
    public void initListener() {
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                // position maps straight into arrayList, as no header rows are added to this list.
                intent.putExtra("id", arrayList.get(position).id);
                intent.setClass(SearchResultActivity.this, AssociationDetailsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("商会搜索结果");
        arrayList = new ArrayList<AssociationBean>();
        adapter = new InnerAdapter(this, arrayList, R.layout.item_association);

        lv_list.setAdapter(adapter);
        getList(true);

    }

    private void getList(boolean show) {
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.ASSOCIATION_SEARCH_RESULT);
        // Each region name that still equals its placeholder label is sent as an empty string,
        // e.g. a city left as "城市" sends an empty city.
        request.add("province", mCurrentProviceName.equals("省份") ? "" : mCurrentProviceName);
        request.add("city", mCurrentCityName.equals("城市") ? "" : mCurrentCityName);
        request.add("area", mCurrentDistrictName.equals("地区") ? "" : mCurrentDistrictName);
        // The keyword comes from a static field of AssociationActivity, so it is whatever that
        // screen last stored there.
        request.add("union_name", AssociationActivity.inputContent);
        request(0, request, this, false, show);
    }

    @Override
    public void onSucceed(int what, Response response) {
        JSONObject js = (JSONObject) response.get();
        String code = js.getString("code");
        if ("2000".equals(code)) {
            if (what == 0) {
                JSONArray array = js.getJSONArray("data");
                // A missing or empty data array leaves the list as it was.
                if (array != null && array.size() != 0) {
                    List<AssociationBean> list = JSON.parseArray(
                            array.toString(), AssociationBean.class);
                    // Results are appended without clearing, so arrayList holds every item
                    // received since initData created it.
                    arrayList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onFailed(int what, Response response) {

    }

    class InnerAdapter extends CommonAdapter<AssociationBean> {

        public InnerAdapter(Context mContext, List<AssociationBean> mDatas, int layoutId) {
            super(mContext, mDatas, layoutId);
        }

        @Override
        public void convert(AdapterViewHolder holder, AssociationBean t, int position) {
            TextView tv_name = (TextView) holder.getView(R.id.tv_name);
            TextView tv_time = (TextView) holder.getView(R.id.tv_time);
            TextView tv_address = (TextView) holder.getView(R.id.tv_address);
            tv_name.setText(t.union_name);
            // Appending "000" scales create_time by 1000 in text form before formatting it as a
            // year-month-day date, e.g. 1500000000 becomes "1500000000000".
            String time = DateUtil.starmpToData(t.create_time + "000",
                    "yyyy-MM-dd");
            tv_time.setText(time);
            // The three region parts are joined with no separator.
            tv_address.setText(t.province + t.city + t.area);
        }
    }
}
