/*
 * Registers a new account from a mobile number, an SMS code and a password typed twice, gated by
 * an agreement checkbox. afterTextChanged and the checkbox listener each copy the four fields into
 * phone, msgCode, pass and surePass and decide whether tv_done is enabled, so a change to one rule
 * must be repeated in the other. Requesting a code starts a 60-second countdown guarded by
 * isCount, as on the login screen. Both requests share callback, told apart by request flag 1
 * (register) or 2 (code). A successful registration stores phone and password in SPUtil and closes
 * the screen, and PhoneLoginActivity then prefills the number.
 */
package com.nortatra.familytree.activity.assist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.DYWebActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.util.DYJsonUtil;
import com.nortatra.familytree.vo.CodeBean;
import com.nortatra.familytree.vo.request.GetCodeReBean;
import com.nortatra.familytree.vo.request.RegistReBean;

import commonutils.SPUtil;
import commonutils.counttimmer.CountTimer;
import commonutils.counttimmer.CountTimerCallBack;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import okhttp3.Headers;

/**
 * 注册Activity
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener, TextWatcher, CountTimerCallBack {

    private TextView tv_getmsg;
    private MyTextView tv_done, tv_agree, tv_delegate;
    private EditText et_phone, et_pass, et_surepass, et_msgcode;
    private CheckBox cb_agree;
    /**
     * Snapshots of the four inputs; registPost and getCodePost send these, not the live field
     * text, so they are only as current as the last edit or checkbox change.
     */
    private String phone, msgCode, pass, surePass;
    private CodeBean codeBean;
    private CountTimer countTimer;
    /**
     * Set while the countdown runs; afterTextChanged then leaves tv_getmsg disabled until
     * timerDone or onFailure clears it.
     */
    private boolean isCount;

    @Override
    public void initComponents() {
        // 60 000 ms in 1 000 ms steps, reported through timerDoing and timerDone.
        countTimer = new CountTimer(60 * 1000, 1 * 1000, this);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_regist);
        tv_getmsg = findViewById(R.id.tv_getmsg);
        tv_done = findViewById(R.id.tv_done);
        tv_agree = findViewById(R.id.tv_agree);
        tv_delegate = findViewById(R.id.tv_delegate);
        et_phone = findViewById(R.id.et_phone);
        et_pass = findViewById(R.id.et_pass);
        et_surepass = findViewById(R.id.et_surepass);
        et_msgcode = findViewById(R.id.et_msgcode);
        cb_agree = findViewById(R.id.cb_agree);
    }

    @Override
    public void initListener() {
        tv_getmsg.setOnClickListener(this);
        tv_agree.setOnClickListener(this);
        tv_delegate.setOnClickListener(this);
        et_phone.addTextChangedListener(this);
        et_msgcode.addTextChangedListener(this);
        et_pass.addTextChangedListener(this);
        et_surepass.addTextChangedListener(this);
        tv_done.setOnClickListener(this);
        cb_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                phone = et_phone.getText().toString();
                msgCode = et_msgcode.getText().toString();
                pass = et_pass.getText().toString();
                surePass = et_surepass.getText().toString();
                if (isChecked) { //同意
                    // Same length rule as afterTextChanged, with the tick supplied by isChecked: a
                    // 6-character code and both passwords at least 6 characters. The phone format
                    // is not part of this test.
                    if (msgCode.length() == 6 && pass.length() >= 6 && surePass.length() >= 6) {
                        tv_done.setEnabled(true);
                    } else {
                        tv_done.setEnabled(false);
                    }
                } else {
                    // Unticking always disables Done, whatever the fields hold.
                    tv_done.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("手机快速注册");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getmsg://获取验证码
                // Disabled and counting before the request goes out, so repeated taps cannot send
                // more requests; the button is only clickable after afterTextChanged saw a
                // matching number.
                tv_getmsg.setEnabled(false);
                countTimer.start();
                isCount = true;
                getCodePost();
                break;
            case R.id.tv_done://完成
                registPost();
                break;
            case R.id.tv_agree://同意注册协议
                // setChecked fires the checkbox listener when the state changes, so tapping the
                // label re-evaluates tv_done just as tapping the box does.
                if (cb_agree.isChecked()) {
                    cb_agree.setChecked(false);
                } else {
                    cb_agree.setChecked(true);
                }
                break;
            case R.id.tv_delegate://注册协议
                // DYWebActivity takes its address under "url" in a Bundle, unlike the "link" extra
                // CommonWebActivity gets on the login screen.
                Intent intent = new Intent(RegistActivity.this, DYWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "用户注册协议");
                bundle.putString("url", HttpAddress.REGISTER_DELEGATE);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * 注册接口请求
     */
    private void registPost() {
        showProgressDialog(this);
        // Both password copies go out separately as user_pass and user_pass2; this screen does not
        // compare them.
        RegistReBean registReBean = new RegistReBean();
        //手机号码
        registReBean.setMobile(phone);
        //密码
        registReBean.setUser_pass(pass);
        //确认密码
        registReBean.setUser_pass2(surePass);
        //验证码
        registReBean.setCodesms(msgCode);
        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.APP_RSGIST_URL);
        // Flag 1 tells callback this is the registration reply.
        request.setRequestFlag(1);
        request.setReqBean(registReBean);
        request.start(callback);
    }

    /**
     * 验证码请求
     */
    private void getCodePost() {
        showProgressDialog(this);
        GetCodeReBean getCodeReBean = new GetCodeReBean();
        //手机号码
        getCodeReBean.setMobile(phone);
        //验证码类型
        getCodeReBean.setType("10001");
        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.APP_GODE_URL);
        // Flag 2 routes the reply to the code branch of callback.
        request.setRequestFlag(2);
        request.setReqBean(getCodeReBean);
        request.start(callback);
    }

    @Override
    public void afterTextChanged(Editable s) {
        phone = et_phone.getText().toString();
        msgCode = et_msgcode.getText().toString();
        pass = et_pass.getText().toString();
        surePass = et_surepass.getText().toString();
        if (!isCount) {
            // 11 digits starting with 1 then 3 to 9: "15900000000" enables the code button,
            // "10900000000" does not.
            if (phone.matches("^(1(([3456789][0-9])))\\d{8}$")) {
                tv_getmsg.setEnabled(true);
            } else {
                tv_getmsg.setEnabled(false);
            }
        }
        // Example: code "123456", both passwords "abc123" and the box ticked enables Done; a
        // 5-character code, a 5-character password or an unticked box disables it.
        if (msgCode.length() == 6 && pass.length() >= 6 && surePass.length() >= 6 && cb_agree.isChecked()) {
            tv_done.setEnabled(true);
        } else {
            tv_done.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void timerDone() {
        isCount = false;
        tv_getmsg.setEnabled(true);
        tv_getmsg.setText("获取验证码");
    }

    @Override
    public void timerDoing(long remainTime) {
        // Integer division: a remainTime of 45 999 shows as "45秒".
        tv_getmsg.setText((remainTime / 1000) + "秒");
    }

    /**
     * Shared by registPost and getCodePost; requstFlag 1 is the registration reply and 2 the code
     * reply.
     */
    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject jsonObject, int requstFlag) {
            super.onSuccess(headers, jsonObject, requstFlag);
            if (DYJsonUtil.parserJsonWithCode(jsonObject)) {
                if (1 == requstFlag) {
                    // Beyond parserJsonWithCode, the reply's code must equal "2000" before the
                    // account counts as created; any other code only shows msg and keeps the
                    // screen open.
                    if ("2000".equals(jsonObject.getString("code"))) {
                        // Saved under the keys the login screen reads, so its number field is
                        // prefilled; finish returns to the previous screen.
                        SPUtil.putString(RegistActivity.this, "phone", phone);
                        SPUtil.putString(RegistActivity.this, "password", pass);
                        customviews.ToastUtil.showToast(RegistActivity.this, jsonObject.getString("msg"));
                        finish();
                    } else {
                        customviews.ToastUtil.showToast(RegistActivity.this, jsonObject.getString("msg"));
                    }
                } else if (2 == requstFlag) {
                    Object dataObj = DYJsonUtil.parserJsonWithData(jsonObject, CodeBean.class);
                    if (dataObj != null && dataObj instanceof CodeBean) {
                        codeBean = (CodeBean) dataObj;
                        if (codeBean != null) {

                        }
                    }
                }
            } else {
                customviews.ToastUtil.showToast(RegistActivity.this, DYJsonUtil.parserJsonWithMsg(jsonObject));
            }
        }

        @Override
        public void onFailure(int requstFlag, String errorMsg, int startFlag) {
            super.onFailure(requstFlag, errorMsg, startFlag);
            // No toast here, unlike the login screen; only the countdown button is reset, for
            // either flag.
            isCount = false;
            tv_getmsg.setEnabled(true);
            tv_getmsg.setText("获取验证码");
        }
    };
}
