/*
 * Changes the payment password using the old one, or opens the recovery flow through a forget
 * link. Text edits enable the submit button only while all three trimmed entries are exactly 6
 * characters. A click re-reads the fields, checks that the new and confirmation values match, and
 * posts them with the stored uid to the pay-password edit address. The server's message is shown
 * on every response, and the page finishes on code "2000".
 */
package com.nortatra.familytree.activity.assist;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
 * 描述:修改支付密码页面
 */
public class EditPayPassWordActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private EditText et_oldpas, et_newpas, et_surepas;
    private MyTextView btn_ok;
    /**
     * This link starts recovery for users who do not know their old payment password.
     */
    private TextView tv_forget;
    //旧密码，新密码，确认密码
    private String oldpas, newpas, surepas;

    @Override
    public void initComponents() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.act_alterpass_pay);
        et_oldpas = (EditText) findViewById(R.id.et_oldpas);
        et_newpas = (EditText) findViewById(R.id.et_newpas);
        et_surepas = (EditText) findViewById(R.id.et_surepas);
        btn_ok = (MyTextView) findViewById(R.id.btn_ok);
        tv_forget = (TextView) findViewById(R.id.tv_forget);
    }

    @Override
    public void initListener() {
        btn_ok.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        et_oldpas.addTextChangedListener(this);
        et_newpas.addTextChangedListener(this);
        et_surepas.addTextChangedListener(this);
    }

    @Override
    public void initData() {
        titleLeftAndCenter("修改支付密码");
        // This repeats the listener set in initListener. Because setOnClickListener replaces the
        // previous listener, clicks are still handled once.
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click refreshes the three fields, including a tap on tv_forget where they go
        // unused. alterPassPost depends on these values being current.
        oldpas = et_oldpas.getText().toString().trim();
        newpas = et_newpas.getText().toString().trim();
        surepas = et_surepas.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_ok:
                // A mismatch between the new and confirmation entries stops the submit with a
                // toast. The old password is not compared here.
                if (!newpas.equals(surepas)) {
                    ToastUtil.showToast(EditPayPassWordActivity.this, "两次密码不相同");
                    return;
                }
                alterPassPost();
                break;
            // This passes isPayType true, so FindPassForeActivity requests the pay-type SMS code
            // and continues to FindPayPassAftActivity instead of the login-password page.
            case R.id.tv_forget:
                Intent intent = new Intent(this, FindPassForeActivity.class);
                intent.putExtra("isPayType", true);
                startActivity(intent);
                break;
        }
    }

    /**
     * On code "2000" the server message is shown and then the page closes. Any other code only
     * shows the message, so the user can correct the input and retry.
     */
    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject jsonObject, int requestFlag) {
            super.onSuccess(headers, jsonObject, requestFlag);
            String code = jsonObject.getString("code");
            String msg = jsonObject.getString("msg");
            if ("2000".equals(code)) {
                ToastUtil.showToast(EditPayPassWordActivity.this, msg);
                EditPayPassWordActivity.this.finish();
            } else {
                ToastUtil.showToast(EditPayPassWordActivity.this, msg);
            }
        }
    };

    /**
     * 修改支付密码
     */
    private void alterPassPost() {
        showProgressDialog(this);
        AlterPassReBean altreqBean = new AlterPassReBean();
        // Without a stored uid the method returns early and no request is sent.
        if (StringUtil.isEmpty(SPUtil.getString(this, "uid"))) {
            return;
        }
        altreqBean.setUid(SPUtil.getString(this, "uid"));
        // This bean is filled through the underscore-named setters, not the setOldPass/setNewPass
        // pair used for the login password. It is posted to a different address.
        altreqBean.setOld_password(oldpas);
        altreqBean.setNew_password(newpas);
        altreqBean.setNew_password2(surepas);

        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setUrl(HttpAddress.PASSWORD_PAYEDIT);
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
        if (oldpas.length() == 6 && newpas.length() == 6 && surepas.length() == 6) {
            btn_ok.setEnabled(true);
        } else {
            btn_ok.setEnabled(false);
        }
    }
}
