/*
 * Lists the generations of one family tree. The gid extra is posted to FAMILY_SITUATION_DATA, the
 * reply's title fills the header, and its "gn" array fills the list. Tapping a row opens
 * AlgebraShowActivity for that generation, passing on gid and the row's id as "grid".
 */
package com.nortatra.familytree.activity.familyadd;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.adapter.AlgebraAdapter;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.FamilySituationReq;
import com.nortatra.familytree.vo.response.AlgebraVO;

import customviews.ToastUtil;

import java.util.ArrayList;

import okhttp3.Headers;

public class AlgebraDetailsActivity extends BaseActivity {

    private ListView lv_list;
    /**
     * Backing list shared with the adapter. It is changed in place so the adapter keeps reading
     * the same instance.
     */
    private ArrayList<AlgebraVO> arrayList;
    private AlgebraAdapter adapter;
    private TextView tv_title;

    @Override
    public void initComponents() {
        arrayList = new ArrayList<>();
        adapter = new AlgebraAdapter(this, arrayList, R.layout.item_algebra);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_algebra_details);
        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_list = (ListView) findViewById(R.id.lv_list);
    }

    @Override
    public void initListener() {
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i maps straight into arrayList, which matches the rows because the adapter
                // is built over that same list.
                Intent intent = new Intent();
                intent.putExtra("gid", arrayList.get(i).gid);   //族谱gid
                intent.putExtra("grid", arrayList.get(i).id);   //世代
                intent.setClass(AlgebraDetailsActivity.this, AlgebraShowActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("代数详情");
        // The adapter is attached before the request starts, so the reply only has to refresh the
        // shared list.
        lv_list.setAdapter(adapter);
        getListData();
    }

    private void getListData() {
        showProgressDialog(this);
        FamilySituationReq situationReq = new FamilySituationReq();
        situationReq.setGid(getIntent().getStringExtra("gid"));
        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.FAMILY_SITUATION_DATA);
        request.setReqBean(situationReq);
        // Flag 0 comes back as the requestCode the callback checks.
        request.setRequestFlag(0);
        request.start(callback);
    }

    HttpCallBack callback = new HttpCallBack(this) {
        public void onSuccess(Headers headers, JSONObject responseObject, int requestCode) {
            super.onSuccess(headers, responseObject, requestCode);
            String code = responseObject.getString("code");
            String msg = responseObject.getString("msg");
            // Any code other than "2000" only shows the server message, and the list and title are
            // left as they were.
            if ("2000".equals(code)) {
                if (requestCode == 0) {
                    JSONObject dateObject = responseObject.getJSONObject("data");
                    if (dateObject != null) {
                        // The header is set whenever data is present, even if "gn" is missing.
                        String title = dateObject.getString("title");
                        tv_title.setText(title);

                        JSONArray jsonArray = dateObject.getJSONArray("gn");
                        // A null or empty "gn" leaves any earlier rows on screen. Otherwise the
                        // entries are parsed into a temporary list first and swapped in together,
                        // so three entries become three AlgebraVO rows after one notify.
                        if (jsonArray != null && jsonArray.size() > 0) {
                            ArrayList<AlgebraVO> dateList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                // Each entry is serialised back to a string and bound to AlgebraVO
                                // by fastjson's field-name mapping.
                                AlgebraVO vo = JSON.parseObject(jsonArray.getJSONObject(i).toString(), AlgebraVO.class);
                                dateList.add(vo);
                            }
                            arrayList.clear();
                            arrayList.addAll(dateList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else
                ToastUtil.showToast(AlgebraDetailsActivity.this, msg);
        }
    };
}
