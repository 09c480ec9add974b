/*
 * Shows one generation of a family tree. The gid and grid extras sent by AlgebraDetailsActivity
 * are posted to ALGEBRA_SHOW. The reply fills a seniority label, the total, male and female
 * counts, and a list of people from "gn". The list instance is shared with the adapter and
 * refreshed in place.
 */
package com.nortatra.familytree.activity.familyadd;

import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.adapter.AlgebraShowAdapter;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.AlgebraShowReq;
import com.nortatra.familytree.vo.response.AlgebraShowVO;

import commonutils.StringUtil;

import customviews.ToastUtil;

import java.util.ArrayList;

import okhttp3.Headers;

public class AlgebraShowActivity extends BaseActivity {

    private TextView tv_people_count, tv_algebra_text, tv_male_count, tv_female_count;
    private ListView lv_list;
    /**
     * Same instance the adapter reads from, so its contents are replaced, not the reference.
     */
    private ArrayList<AlgebraShowVO> arrayList;
    private AlgebraShowAdapter adapter;

    @Override
    public void initComponents() {
        arrayList = new ArrayList<>();
        adapter = new AlgebraShowAdapter(this, arrayList, R.layout.item_algebrashow);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_algebra_show);
        tv_people_count = (TextView) findViewById(R.id.tv_people_count);
        tv_algebra_text = (TextView) findViewById(R.id.tv_algebra_text);
        tv_male_count = (TextView) findViewById(R.id.tv_male_count);
        tv_female_count = (TextView) findViewById(R.id.tv_female_count);
        lv_list = (ListView) findViewById(R.id.lv_list);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        titleLeftAndCenter("代数展示");
        lv_list.setAdapter(adapter);
        getListData();
    }

    private void getListData() {
        showProgressDialog(this);
        AlgebraShowReq req = new AlgebraShowReq();
        req.setGid(getIntent().getStringExtra("gid"));
        // grid carries the id of the generation row tapped on the previous screen.
        req.setGrid(getIntent().getStringExtra("grid"));
        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.ALGEBRA_SHOW);
        request.setReqBean(req);
        // Flag 0 comes back as requestCode 0 in the callback.
        request.setRequestFlag(0);
        request.start(callback);
    }

    HttpCallBack callback = new HttpCallBack(this) {
        public void onSuccess(Headers headers, JSONObject responseObject, int requestCode) {
            super.onSuccess(headers, responseObject, requestCode);
            String code = responseObject.getString("code");
            String msg = responseObject.getString("msg");
            // Codes other than "2000" only show the server message, and no field is cleared.
            if ("2000".equals(code)) {
                if (requestCode == 0) {
                    JSONObject dateObject = responseObject.getJSONObject("data");
                    if (dateObject != null) {

                        // The seniority text lives in the nested "gr" object. An empty value keeps
                        // whatever the layout already shows.
                        String gr = dateObject.getJSONObject("gr").getString("seniority");
                        if (!StringUtil.isEmpty(gr)) {
                            tv_algebra_text.setText(gr);
                        }

                        // Counts are shown exactly as the server sends them, as text, with no
                        // formatting or arithmetic.
                        String total = dateObject.getString("total");
                        tv_people_count.setText(total);

                        String male = dateObject.getString("male");
                        tv_male_count.setText(male);

                        String female = dateObject.getString("female");
                        tv_female_count.setText(female);

                        JSONArray jsonArray = dateObject.getJSONArray("gn");
                        // Rows are replaced only when "gn" has entries. An empty generation leaves
                        // the list as it was, which on a fresh screen is empty.
                        if (jsonArray != null && jsonArray.size() > 0) {
                            ArrayList<AlgebraShowVO> dateList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                // Each entry is serialised back to a string and bound to
                                // AlgebraShowVO by field name.
                                AlgebraShowVO vo = JSON.parseObject(jsonArray.getJSONObject(i).toString(), AlgebraShowVO.class);
                                dateList.add(vo);
                            }
                            arrayList.clear();
                            arrayList.addAll(dateList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else
                ToastUtil.showToast(AlgebraShowActivity.this, msg);
        }
    };
}
