/*
 * Shows a list of memorial days. It is either the signed-in user's own list, with an add button,
 * or another user's list without it. The flag extra, true by default, picks which uid is used and
 * is also passed to the adapter. The list is loaded with request flag 0 and replaced in full on
 * each reply. The adapter's delete callback records the row position and sends a delete with flag
 * 1, and the shared callback removes that same position once the server answers.
 */
package com.nortatra.familytree.activity.ryan;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.adapter.MemorialDayAdapter;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.MemorialDayReqBean;
import com.nortatra.familytree.vo.request.MemoryDeleteReq;
import com.nortatra.familytree.vo.response.MemorialDayBean;

import commonutils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

public class MemorialDayActivity extends BaseActivity implements MemorialDayAdapter.MemorialDayCallBack {


    private MemorialDayAdapter adapter;
    private ArrayList<MemorialDayBean> arrayList;
    private ListView lv_list;
    private String uid;
    private boolean flag;
    private TextView tv_right;

    @Override
    public void initComponents() {
        // With flag true the uid comes from stored preferences; with false it is taken from the
        // uid extra and stays null if that extra is absent.
        flag = getIntent().getBooleanExtra("flag",true);
        if (flag) {
            uid = SPUtil.getString(this, "uid");
        } else {
            uid = getIntent().getStringExtra("uid");
        }
        arrayList = new ArrayList<>();
        adapter = new MemorialDayAdapter(this, arrayList, R.layout.item_memorialday,flag);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_memorial_day);
        tv_right = (TextView) findViewById(R.id.tv_right);
        lv_list = (ListView) findViewById(R.id.lv_list);
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MemorialDayActivity.this, AddMemorialDayActivity.class));
            }
        });
    }

    @Override
    public void initData() {
        if (flag) {
            titleLeftAndCenter("我的纪念日");
            tv_right.setText("新增纪念日");
            tv_right.setVisibility(View.VISIBLE);
        } else {
            titleLeftAndCenter("纪念日");
        }
        lv_list.setAdapter(adapter);
        getList();
    }

    public void getList() {
        MemorialDayReqBean req = new MemorialDayReqBean();
        req.setUid(uid);
        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.MEMORY_DAY_LIST);
        request.setReqBean(req);
        request.setRequestFlag(0);
        request.start(callback);
    }

    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject response, int requestCode) {
            super.onSuccess(headers, response, requestCode);
            String code = response.getString("code");
            if (0 == requestCode) {
                if ("2000".equals(code)) {
                    if (response.get("data") != null && response.get("data") instanceof JSONArray) {
                        // The data array is parsed into beans, then the list is cleared and
                        // refilled, so a reload never duplicates rows. A reply without a JSON
                        // array leaves the list as it was.
                        List<MemorialDayBean> data = JSON.parseArray(response.getJSONArray("data").toString(), MemorialDayBean.class);
                        arrayList.clear();
                        arrayList.addAll(data);
                        adapter.notifyDataSetChanged();
                    }
                }

            }
            // Removes the row recorded by delete rather than one matched by id, so deletePosition
            // must still point at the deleted item when the reply arrives. For example, deleting
            // the third row sets deletePosition to 2, and the reply removes index 2.
            if (1 == requestCode) {
                if ("2000".equals(code)) {
                    //区分是删除当前位置
                    arrayList.remove(deletePosition);
                    adapter.notifyDataSetChanged();
                    ToastUtil.showToast("删除纪念日成功");
                }
            }


        }

        @Override
        public void onFailure(int s, String response, int what) {
            super.onFailure(s, response, what);
        }
    };
    /**
     * Written by delete just before each delete request and read only by the flag-1 reply branch.
     */
    private int deletePosition = 0;

    public void deleteDay(String id) {
        MemoryDeleteReq req = new MemoryDeleteReq();
        req.setId(id);
        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.DELETE_MEMORY_DAY);
        request.setReqBean(req);
        request.setRequestFlag(1);
        request.start(callback);

    }

    /**
     * The position comes from the adapter and must be a valid index into arrayList, or get throws
     * IndexOutOfBoundsException.
     */
    @Override
    public void delete(int position) {
        deletePosition = position;
        deleteDay(arrayList.get(position).id);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A "1" stored under memorialDay triggers one reload; the key is then set to "0" so later
        // resumes skip it.
        if ("1".equals(SPUtil.getString(this, "memorialDay"))) {
            getList();
            SPUtil.putString(this, "memorialDay", "0");
        }
    }
}
