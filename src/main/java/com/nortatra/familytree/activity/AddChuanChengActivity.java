/*
 * Screen where the user types an inheritor ID and submits it to the server together with the
 * stored uid. The title-bar confirm button sends the request. onSucceed checks the reply code, and
 * on success sets a shared-preference flag, shows the server message and closes the screen.
 */
package com.nortatra.familytree.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;

public class AddChuanChengActivity extends BaseActivity implements HttpListener<JSONObject> {
    private TextView tv_title; //工具条标题
    private EditText et_data;  //编辑框
    private TextView tv_right;  //添加传承

    @Override
    public void initComponents() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_add_chuan_cheng);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_data = (EditText) findViewById(R.id.et_data);
        tv_right = (TextView) findViewById(R.id.tv_right);

    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so an entry of only spaces counts as empty and stops with a
                // toast before any request is made.
                String number = et_data.getText().toString().trim();
                if(StringUtil.isEmpty(number)){
                    ToastUtil.showToast(FamilyApplication.myApplication,"\u8bf7\u8f93\u5165\u7ee7\u627f\u4ebaID");
                    return;
                }
                FastJsonRequest jsonRequest = new FastJsonRequest(HttpAddress.RELATIONS_ADD_INHERIT);
                jsonRequest.add("number",number);
                jsonRequest.add("uid",SPUtil.getString(AddChuanChengActivity.this,"uid"));
                // Request id 0 comes back as what in onSucceed and onFailed; this activity is the
                // listener for the reply.
                request(0,jsonRequest,AddChuanChengActivity.this,false,true);
            }
        });
    }
    @Override
    public void initData() {
        titleLeftAndCenter("\u6dfb\u52a0\u4f20\u627f");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("\u786e\u5b9a");
        tv_title.setText("\u4f20\u627f\u4ebaID:");
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();
        // "2000" is the reply's success code; calling equals on the literal keeps a missing code
        // (null) from throwing.
        if ("2000".equals(jsonObject.getString("code"))) {
            SPUtil.putString(this,"CHUAN_CHENG_FLAG","1");//传承数据已经发生了修改
            ToastUtil.showToast(this, jsonObject.getString("msg"));
            // The screen closes only on success; on any other code the user stays and can edit the
            // ID.
            finish();
        } else {
            ToastUtil.showToast(this, jsonObject.getString("msg"));

        }
    }

    /**
     * Failed requests are ignored, with no message shown and nothing reset.
     */
    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }
}
