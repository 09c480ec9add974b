/*
 * Signs a user in with a mobile number and an SMS code, or hands off to WeChat authorization.
 * Every edit in either field runs afterTextChanged, which caches the text in phone and passWord.
 * It enables the code button and the login button only for a number that fits the mobile pattern.
 * Requesting a code starts a 60-second countdown, and isCount keeps the button disabled until the
 * count ends or a request fails. Both requests share callback, which tells them apart by request
 * flag 1 (login) or 2 (code). A successful login saves phone, code and uid in SPUtil, where
 * SplashActivity later reads uid, then opens MainActivity and closes this screen.
 */
package com.nortatra.familytree.activity.assist;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.MainActivity;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.CommonWebActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.TopActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.util.DYJsonUtil;
import com.nortatra.familytree.vo.CodeBean;
import com.nortatra.familytree.vo.UserBean;
import com.nortatra.familytree.vo.request.GetCodeReBean;
import com.nortatra.familytree.vo.request.LogReqBean;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import commonutils.SPUtil;
import commonutils.StringUtil;
import commonutils.counttimmer.CountTimer;
import commonutils.counttimmer.CountTimerCallBack;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import okhttp3.Headers;

/**
 * 手机登录Activity
 */
public class PhoneLoginActivity extends TopActivity implements View.OnClickListener, TextWatcher, CountTimerCallBack {

    private EditText et_phone, et_pwd;
    private MyTextView btn_login, tv_forgetpass, tv_regist, tv_left;
    private TextView tv_wx, tv_getmsg, tv_xieyi, tv_yinsi;
    /**
     * Copies of the two fields' text, refreshed on every edit by afterTextChanged; getCodePost
     * sends phone from here rather than reading the field.
     */
    private String phone, passWord;
    private CodeBean codeBean;
    private CountTimer countTimer;
    /**
     * True from the moment a code is requested until timerDone or onFailure clears it; while set,
     * afterTextChanged leaves tv_getmsg alone, so typing cannot re-enable it mid-countdown.
     */
    private boolean isCount;

    @Override
    public void initComponents() {
        // 60 000 ms in 1 000 ms steps, reported back through timerDoing and timerDone on this
        // activity.
        countTimer = new CountTimer(60 * 1000, 1 * 1000, this);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_login_phone);
        et_phone = findViewById(R.id.et_phone);
        et_pwd = findViewById(R.id.et_pwd);
        btn_login = findViewById(R.id.btn_login);
        tv_forgetpass = findViewById(R.id.tv_forgetpass);
        tv_regist = findViewById(R.id.tv_regist);
        tv_left = findViewById(R.id.tv_left);
        tv_wx = findViewById(R.id.tv_wx);
        tv_getmsg = findViewById(R.id.tv_getmsg);
        tv_xieyi = findViewById(R.id.tv_xieyi);
        tv_yinsi = findViewById(R.id.tv_yinsi);
    }

    @Override
    public void initListener() {
        et_phone.addTextChangedListener(this);
        et_pwd.addTextChangedListener(this);
        tv_regist.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_forgetpass.setOnClickListener(this);
        tv_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //微信登录
                FamilyApplication.WX_FLAG = 0;
                // Without the WeChat client installed no request is sent; the user only gets a
                // toast.
                if (!FamilyApplication.mWxApi.isWXAppInstalled()) {
                    com.nortatra.familytree.nohttp.ToastUtil.showToast("您还未安装微信客户端");
                    return;
                }
                // Builds a WeChat authorization request with the user-info scope and a fixed state
                // string, sent through the application-wide mWxApi.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "diandi_wx_login";
                FamilyApplication.mWxApi.sendReq(req);
            }
        });
        //点击获取验证码
        tv_getmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled and counting before the request goes out, so a second tap cannot send
                // another; onFailure undoes this if the request fails.
                tv_getmsg.setEnabled(false);
                countTimer.start();
                isCount = true;
                getCodePost();
            }
        });
        //点击跳转
        tv_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PhoneLoginActivity.this, CommonWebActivity.class);
                // The page title is the link's own visible text, and CommonWebActivity gets the
                // address under the "link" extra.
                intent.putExtra("title", tv_xieyi.getText().toString().trim());
                intent.putExtra("link", HttpAddress.USER_AGREEMENT);
                startActivity(intent);
            }
        });
        tv_yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PhoneLoginActivity.this, CommonWebActivity.class);
                intent.putExtra("title", tv_yinsi.getText().toString().trim());
                intent.putExtra("link", HttpAddress.PRIVACY_POLICY);
                startActivity(intent);
            }
        });
    }

    /**
     * 验证码请求
     */
    private void getCodePost() {
        // Sends the cached phone value; the button that calls this is only enabled after
        // afterTextChanged saw it match the mobile pattern.
        showProgressDialog(this);
        GetCodeReBean getCodeReBean = new GetCodeReBean();
        //手机号码
        getCodeReBean.setMobile(phone);
        //验证码类型
        getCodeReBean.setType("10001");
        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.APP_GODE_URL);
        // Flag 2 is what callback.onSuccess checks to treat the reply as a code response.
        request.setRequestFlag(2);
        request.setReqBean(getCodeReBean);
        request.start(callback);
    }

    @Override
    public void initData() {
        titleLeftAndCenter("登录族谱");
        // Hides the left title button, so this screen offers no back action in the title bar.
        tv_left.setVisibility(View.GONE);
        // Prefills the number saved by an earlier successful login or registration.
        if (!StringUtil.isEmpty(SPUtil.getString(this, "phone"))) {
            et_phone.setText(SPUtil.getString(this, "phone"));
        }
    }

    /**
     * 登录
     */
    public void login() {
        loginPost();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login://登录
                login();
                break;
            case R.id.tv_forgetpass://忘记密码
                Intent intent1 = new Intent(this, FindPassForeActivity.class);
                startActivity(intent1);
                break;
            case R.id.tv_regist://注册
                // The register entry opens LoginActivity, not RegistActivity.
                Intent intent2 = new Intent(this, LoginActivity.class);
                startActivity(intent2);
                break;
        }
    }

    private void loginPost() {
        // Unlike getCodePost, reads the fields directly; the code typed in et_pwd is sent as
        // verify_code.
        showProgressDialog(this);
        LogReqBean loginReqBean = new LogReqBean();
        //手机号码
        loginReqBean.setMobile(et_phone.getText().toString());
        //验证码
        loginReqBean.setVerify_code(et_pwd.getText().toString());
        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.ACCOUNT_LOGIN);
        // Flag 1 marks the reply as a login response in callback.
        request.setRequestFlag(1);
        request.setReqBean(loginReqBean);
        request.start(callback);
    }

    @Override
    public void afterTextChanged(Editable s) {
        phone = et_phone.getText().toString();
        passWord = et_pwd.getText().toString();
        // Skipped during a countdown so the code button stays disabled until timerDone or
        // onFailure.
        if (!isCount) {
            // The pattern needs exactly 11 digits: a 1, then 3 to 9, then nine more digits.
            // "13800000000" matches; "12800000000" fails on the second digit and "1380000000" is
            // one digit short.
            if (phone.matches("^(1(([3456789][0-9])))\\d{8}$")) {
                tv_getmsg.setEnabled(true);
            } else {
                tv_getmsg.setEnabled(false);
            }
        }

        // Login needs exactly six characters of code plus a matching number, whatever isCount is;
        // "12345" or "1234567" keeps the button off.
        if (passWord.length() == 6 && phone.matches("^(1(([3456789][0-9])))\\d{8}$")) {
            btn_login.setEnabled(true);
        } else {
            btn_login.setEnabled(false);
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
        // Ends the countdown state so the next edit can again enable or disable the button by the
        // number pattern.
        isCount = false;
        tv_getmsg.setEnabled(true);
        tv_getmsg.setText("获取验证码");
    }

    @Override
    public void timerDoing(long remainTime) {
        // remainTime / 1000 is integer division, so 45 999 shows as "45秒".
        tv_getmsg.setText((remainTime / 1000) + "秒");
    }

    /**
     * Shared by loginPost and getCodePost; requstFlag 1 is the login reply and 2 the code reply.
     */
    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject jsonObject, int requstFlag) {
            super.onSuccess(headers, jsonObject, requstFlag);
            // The data is read only when parserJsonWithCode accepts the reply; otherwise the
            // message from parserJsonWithMsg is toasted.
            if (DYJsonUtil.parserJsonWithCode(jsonObject)) {
                if (1 == requstFlag) {
                    Object dataObj = DYJsonUtil.parserJsonWithData(jsonObject, UserBean.class);
                    if (dataObj != null && dataObj instanceof UserBean) {
                        UserBean userBean = (UserBean) dataObj;
                        if (userBean != null) {
                            // These keys are read elsewhere: "phone" prefills initData next time
                            // and "uid" makes SplashActivity open MainActivity directly.
                            SPUtil.putString(PhoneLoginActivity.this, "phone", et_phone.getText().toString());
                            SPUtil.putString(PhoneLoginActivity.this, "password", et_pwd.getText().toString());
                            SPUtil.putString(PhoneLoginActivity.this, "uid", userBean.uid);
                            String isFrist = userBean.is_first;
                            // finish removes this screen so going back from MainActivity does not
                            // return to login.
                            startActivity(new Intent(PhoneLoginActivity.this, MainActivity.class));
                            finish();
                        }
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
                customviews.ToastUtil.showToast(PhoneLoginActivity.this, DYJsonUtil.parserJsonWithMsg(jsonObject));
            }
        }

        @Override
        public void onFailure(int requstFlag, String errorMsg, int startFlag) {
            super.onFailure(requstFlag, errorMsg, startFlag);
            customviews.ToastUtil.showToast(PhoneLoginActivity.this, errorMsg);
            // Runs for either flag, so a failed login also resets the code button and clears
            // isCount, letting typing control it again.
            isCount = false;
            tv_getmsg.setEnabled(true);
            tv_getmsg.setText("获取验证码");
        }
    };
}
