/*
 * Second step of login-password recovery. It takes the phone number and SMS code passed in by
 * FindPassForeActivity and collects the new password twice. It posts everything to the
 * find-password address with request flag 0. On success it broadcasts the action that
 * FindPassForeActivity listens for, so both recovery pages close together. The submit button is
 * enabled only while both password entries are at least 6 characters long.
 */
package com.nortatra.familytree.activity.assist;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.AlterPassReBean;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import okhttp3.Headers;

/**
 * 描述:修改密码页面
 */
public class EditPassWordActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * All three inputs feed two paths. afterTextChanged uses them to gate the button, and onClick
     * re-reads them before submitting.
     */
    private EditText et_oldpas, et_newpas, et_surepas;
    private MyTextView btn_ok;
    //旧密码，新密码，确认密码
    private String oldpas, newpas, surepas;

    @Override
    public void initComponents() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.act_alterpass);
        et_oldpas = (EditText) findViewById(R.id.et_oldpas);
        et_newpas = (EditText) findViewById(R.id.et_newpas);
        et_surepas = (EditText) findViewById(R.id.et_surepas);
        btn_ok = (MyTextView) findViewById(R.id.btn_ok);
    }

    @Override
    public void initListener() {
        btn_ok.setOnClickListener(this);
        et_oldpas.addTextChangedListener(this);
        et_newpas.addTextChangedListener(this);
        et_surepas.addTextChangedListener(this);
    }

    @Override
    public void initData() {
        titleLeftAndCenter("修改密码");
        // This is the same listener initListener already attached. setOnClickListener replaces the
        // previous listener rather than adding one, so a click still submits only once.
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The fields are re-read and trimmed on every click rather than relying on the last
        // afterTextChanged. alterPassPost reads these fields, so this refresh must happen before
        // it runs.
        oldpas = et_oldpas.getText().toString().trim();
        newpas = et_newpas.getText().toString().trim();
        surepas = et_surepas.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_ok:
                // Only the new and confirmation values are compared. For example, "abc123" against
                // "abc124" shows a toast and nothing is sent. Length has already been enforced by
                // the button being enabled.
                if (!newpas.equals(surepas)) {
                    ToastUtil.showToast(EditPassWordActivity.this, "两次密码不相同");
                    return;
                }
                alterPassPost();
                break;
        }
    }

    /**
     * A response code of "2000" counts as success and closes the page. Any other code shows the
     * server's msg and keeps the page open for another attempt. requestFlag is not inspected
     * because this page sends only one kind of request.
     */
    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject jsonObject, int requestFlag) {
            super.onSuccess(headers, jsonObject, requestFlag);
            String code = jsonObject.getString("code");
            String msg = jsonObject.getString("msg");
            if ("2000".equals(code)) {
                EditPassWordActivity.this.finish();
            } else {
                ToastUtil.showToast(EditPassWordActivity.this, msg);
            }
        }
    };

    /**
     * 修改密码
     */
    private void alterPassPost() {
        showProgressDialog(this);
        AlterPassReBean altreqBean = new AlterPassReBean();
        // If no uid is stored, the method returns before the request is built, so no network call
        // is made.
        if (StringUtil.isEmpty(SPUtil.getString(this, "uid"))) {
            return;
        }
        altreqBean.setUid(SPUtil.getString(this, "uid"));
        altreqBean.setOldPass(oldpas);
        altreqBean.setNewPass(newpas);
        altreqBean.setNewPass2(surepas);

        // The request carries the trimmed old, new and confirmation values, and its result arrives
        // in callback.
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setUrl(HttpAddress.APP_ALTERPASS_URL);
        httpRequest.setReqBean(altreqBean);
        httpRequest.start(callback);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        oldpas = et_oldpas.getText().toString().trim();
        newpas = et_newpas.getText().toString().trim();
        surepas = et_surepas.getText().toString().trim();
        //验证用户输入的数据
        if (oldpas.length() >= 6 && newpas.length() >= 6 && surepas.length() >= 6) {
            btn_ok.setEnabled(true);
        } else {
            btn_ok.setEnabled(false);
        }
    }
}
