/*
 * Collects an application to join the association whose id arrives in the union_id intent extra,
 * and posts it with the stored uid. Name and phone must be non-empty; the other four fields are
 * sent as typed, empty or not. The server's code decides whether the screen closes, and its msg is
 * shown either way.
 */
package com.nortatra.familytree.activity.xiehui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;
import commonutils.StringUtil;

public class ApplyJoinActivity extends BaseActivity implements HttpListener {

    private EditText et_name;
    private EditText et_phone;
    private EditText et_desc;
    private EditText et_address;
    private EditText et_recommend;
    private EditText et_youshi;
    private TextView tv_submit;
    private String union_id;

    @Override
    public void initComponents() {
        // The layout is set here, so the view lookups in initData run against it.
        super.setContentView(R.layout.activity_apply_join);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        titleLeftAndCenter("申请加入");
        // If the extra is absent this is null, and it is still passed to request.add unchanged.
        union_id = getIntent().getStringExtra("union_id");
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_desc = (EditText) findViewById(R.id.et_desc);
        et_address = (EditText) findViewById(R.id.et_address);
        et_recommend = (EditText) findViewById(R.id.et_recommend);
        et_youshi = (EditText) findViewById(R.id.et_youshi);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNow(true);
            }
        });
    }

    /**
     * The request is built before validation, so an empty name or phone only drops it after a
     * toast; a filled name with an empty phone shows 请填写电话 and sends nothing.
     */
    private void submitNow(boolean loading) {
        Request request = new FastJsonRequest(HttpAddress.APPLY_JOIN_ASSOCIATION);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("union_id", union_id);
        if (!StringUtil.isEmpty(et_name.getText().toString())) {
            request.add("name", et_name.getText().toString());
        } else {
            ToastUtil.showToast(this,"请填写姓名");
            return;
        }

        if (!StringUtil.isEmpty(et_phone.getText().toString())) {
            request.add("mobile", et_phone.getText().toString());
        }else {
            ToastUtil.showToast(this,"请填写电话");
            return;
        }

        // The remaining four fields are optional; et_address feeds the business parameter and
        // et_youshi the source parameter.
        request.add("company_desc", et_desc.getText().toString());
        request.add("business", et_address.getText().toString());
        request.add("recommend_name", et_recommend.getText().toString());
        request.add("source", et_youshi.getText().toString());
        request(0, request, this, false, loading);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onSucceed(int what, Response response) {
        JSONObject jsonObject = (JSONObject)response.get();
        String msg = jsonObject.getString("msg");
        // Only a 2000 code for the request with what 0 closes the screen; any other code leaves
        // the form open with its values kept.
        if ("2000".equals(jsonObject.getString("code"))) {
            if (what == 0) {
                finish();
            }
        }
        ToastUtil.showToast(this,msg);
    }

    @Override
    public void onFailed(int what, Response response) {

    }
}
