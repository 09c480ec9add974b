/*
 * Second step of login-password recovery. It takes the phone number and SMS code passed in by
 * FindPassForeActivity and collects the new password twice. It posts everything to the
 * find-password address with request flag 0. On success it broadcasts the action that
 * FindPassForeActivity listens for, so both recovery pages close together. The submit button is
 * enabled only while both password entries are at least 6 characters long.
 */
package com.nortatra.familytree.activity.assist;

import android.content.Intent;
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
import com.nortatra.familytree.util.DYJsonUtil;
import com.nortatra.familytree.vo.request.FinpasReBean;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import okhttp3.Headers;

/**
 * 描述:找回密码第二个页面
 */
public class FindPassAftActivity extends BaseActivity implements TextWatcher {

    private EditText et_newpas, et_surepas;
    private MyTextView tv_next;
    //手机号码
    private String phone;
    //验证码
    private String valicode;
    private String newPass, surePass;

    @Override
    public void initComponents() {
        // The extras are put by FindPassForeActivity's next button. A missing extra leaves phone
        // or valicode null when post builds the request.
        if (getIntent() != null) {
            if (getIntent().getStringExtra("phone") != null) {
                phone = getIntent().getStringExtra("phone");
            }
            if (getIntent().getStringExtra("code") != null) {
                valicode = getIntent().getStringExtra("code");
            }
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_findpassok);
        et_newpas = (EditText) findViewById(R.id.et_newpas);
        et_surepas = (EditText) findViewById(R.id.et_surepas);
        tv_next = (MyTextView) findViewById(R.id.tv_next);
    }

    @Override
    public void initListener() {
        et_newpas.addTextChangedListener(this);
        et_surepas.addTextChangedListener(this);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
    }

    /**
     * Only flag 0, which post sets, is treated as a completed reset. On success the broadcast
     * action matches the IntentFilter registered in FindPassForeActivity, so that page finishes as
     * well as this one. Failure is decided by DYJsonUtil.parserJsonWithCode, and its parsed
     * message is shown instead.
     */
    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject jsonObject, int requestFlag) {
            super.onSuccess(headers, jsonObject, requestFlag);
            if (DYJsonUtil.parserJsonWithCode(jsonObject)) {
                if (requestFlag == 0) {
                    // 通知找回密码第一个页面关闭
                    Intent intent = new Intent();
                    intent.setAction("com.nortatra.familytree.activity.assist.FindPassForeActivity");
                    FindPassAftActivity.this.sendBroadcast(intent);
                    FindPassAftActivity.this.finish();
                    ToastUtil.showToast(FindPassAftActivity.this, "密码重置成功");
                }
            } else {
                ToastUtil.showToast(FindPassAftActivity.this, DYJsonUtil.parserJsonWithMsg(jsonObject));
            }
        }
    };

    private void post() {
        showProgressDialog(this);
        FinpasReBean finReq = new FinpasReBean();
        finReq.setMobile(phone);
        finReq.setCodesms(valicode);
        // Both passwords are sent exactly as typed, without trimming, unlike the change-password
        // pages.
        finReq.setNewPass(et_newpas.getText().toString());
        finReq.setNewPass2(et_surepas.getText().toString());
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setUrl(HttpAddress.APP_FINDPASS_URL);
        // Flag 0 is the value callback checks before running the success path.
        httpRequest.setRequestFlag(0);
        httpRequest.setReqBean(finReq);
        httpRequest.start(callback);
    }

    @Override
    public void initData() {
        titleLeftAndCenter("找回密码");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        newPass = et_newpas.getText().toString();
        surePass = et_surepas.getText().toString();
        // Lengths here are untrimmed, so "12345 " (five characters plus a space) counts as 6 and
        // enables the button.
        if (newPass.length() >= 6 && surePass.length() >= 6) {
            tv_next.setEnabled(true);
        } else {
            tv_next.setEnabled(false);
        }
    }
}
