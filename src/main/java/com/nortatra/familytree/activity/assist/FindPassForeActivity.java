/*
 * First step of password recovery for either the login or the payment password, chosen by the
 * isPayType extra. Typing validates the phone format and the 6-character code, enabling the
 * get-code and next buttons. Requesting a code starts a 60-second countdown that blocks resending
 * until it ends or the request is rejected or fails. Next passes the trimmed phone and code to the
 * matching second-step page. A broadcast receiver, registered in initComponents and unregistered
 * in onDestroy, closes this page when either second-step page reports a successful reset.
 */
package com.nortatra.familytree.activity.assist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.nortatra.familytree.vo.request.GetCodeReBean;

import commonutils.counttimmer.CountTimer;
import commonutils.counttimmer.CountTimerCallBack;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import okhttp3.Headers;

/**
 * 描述:找回密码第一个页面
 */
public class FindPassForeActivity extends BaseActivity implements TextWatcher, CountTimerCallBack {

    private EditText et_phone, et_msgcode;
    private TextView tv_getmsg;
    private MyTextView tv_next;
    private CountTimer countTimer;
    /**
     * This is true while the resend countdown runs. While it is set, afterTextChanged leaves
     * tv_getmsg alone, so typing a valid phone cannot re-enable the button mid-countdown.
     */
    private boolean isCount;
    private String phone, code;
    //支付密码
    private boolean isPayType;

    /**
     * Receives the broadcast sent by FindPassAftActivity or FindPayPassAftActivity after a
     * successful reset. It finishes this page so that going back does not return to the code-entry
     * step.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.nortatra.familytree.activity.assist.FindPassForeActivity")) {
                FindPassForeActivity.this.finish();
            }
            this.abortBroadcast();
        }
    };

    @Override
    public void initComponents() {
        // If the extra is absent, the page defaults to login-password mode.
        isPayType = getIntent().getBooleanExtra("isPayType", false);
        IntentFilter filter = new IntentFilter("com.nortatra.familytree.activity.assist.FindPassForeActivity");
        // The receiver is registered here and unregistered in onDestroy, so the two calls must
        // stay paired.
        registerReceiver(mBroadcastReceiver, filter);
        // The timer counts down 60 seconds with a tick every second, and the same instance is
        // restarted on each code request.
        countTimer = new CountTimer(60 * 1000, 1000, this);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_forget_fore);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_msgcode = (EditText) findViewById(R.id.et_msgcode);
        tv_getmsg = (TextView) findViewById(R.id.tv_getmsg);
        tv_next = (MyTextView) findViewById(R.id.tv_next);
    }

    @Override
    public void initListener() {
        et_phone.addTextChangedListener(this);
        et_msgcode.addTextChangedListener(this);
        tv_getmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and the countdown started before the request goes out, so
                // further taps cannot send another request while this one is pending.
                tv_getmsg.setEnabled(false);
                countTimer.start();
                isCount = true;
                getMsgCode();
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The mode chosen at entry decides which second page handles the new password.
                // Both pages read the same "phone" and "code" extras.
                if (isPayType) {
                    intent = new Intent(FindPassForeActivity.this, FindPayPassAftActivity.class);
                } else {
                    intent = new Intent(FindPassForeActivity.this, FindPassAftActivity.class);
                }
                intent.putExtra("phone", et_phone.getText().toString().trim());
                intent.putExtra("code", et_msgcode.getText().toString().trim());
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        if (isPayType) {
            titleLeftAndCenter("找回支付密码");
        } else {
            titleLeftAndCenter("找回密码");
        }
    }

    /**
     * 获取验证码
     */
    public void getMsgCode() {
        showProgressDialog(this);
        GetCodeReBean msgreqBean = new GetCodeReBean();
        msgreqBean.setMobile(et_phone.getText().toString().trim());
        // The type value sent depends on isPayType, so the recovery mode decides which kind of
        // code the server issues.
        if (isPayType) {
            msgreqBean.setType("10005");
        } else {
            msgreqBean.setType("10002");
        }

        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setUrl(HttpAddress.APP_GODE_URL);
        // Flag 2 marks this as the code request, which is the only flag callback's onSuccess acts
        // on.
        httpRequest.setRequestFlag(2);
        httpRequest.setReqBean(msgreqBean);
        httpRequest.start(callback);
    }

    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject jsonObject, int requestFlag) {
            super.onSuccess(headers, jsonObject, requestFlag);
            // Any code other than "2000" undoes the countdown so the user can ask again
            // immediately. The server message is shown in every case.
            if (2 == requestFlag) {
                String code = jsonObject.getString("code");
                if (!"2000".equals(code)) {
                    countTimer.cancel();
                    isCount = false;
                    tv_getmsg.setEnabled(true);
                    tv_getmsg.setText("获取验证码");
                }
                ToastUtil.showToast(FindPassForeActivity.this, jsonObject.getString("msg"));
            }
        }

        @Override
        public void onFailure(int errorCode, String msg, int requestFlag) {
            super.onFailure(errorCode, msg, requestFlag);
            // A failed request resets the same countdown state as a rejected one.
            countTimer.cancel();
            isCount = false;
            tv_getmsg.setEnabled(true);
            tv_getmsg.setText("获取验证码");
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        phone = et_phone.getText().toString();
        code = et_msgcode.getText().toString();
        //验证用户输入的手机号码格式是否正确
        if (!isCount) {
            // The pattern accepts 11 digits starting with 1 followed by a digit from 3 to 9. For
            // example, "13812345678" passes and "12812345678" fails. The untrimmed text is tested.
            if (!phone.matches("^(1(([3456789][0-9])))\\d{8}$")) {
                tv_getmsg.setEnabled(false);
            } else {
                tv_getmsg.setEnabled(true);
            }
        }
        //验证验证码长度和手机号码格式
        if (code.length() == 6 && phone.matches("^(1(([3456789][0-9])))\\d{8}$")) {
            tv_next.setEnabled(true);
        } else {
            tv_next.setEnabled(false);
        }
    }

    @Override
    public void timerDone() {
        // This re-enables tv_getmsg without re-checking the phone; the next edit runs the check
        // again.
        tv_getmsg.setEnabled(true);
        tv_getmsg.setText("获取验证码");
        isCount = false;
    }

    @Override
    public void timerDoing(long millisecond) {
        // Integer division drops the remainder, so 59999 ms remaining displays as 59 seconds.
        tv_getmsg.setText((millisecond / 1000) + "秒");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }
}
