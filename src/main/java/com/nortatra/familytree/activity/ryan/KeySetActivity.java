/*
 * Collects a six-digit payment password twice, through a custom keyboard and a password field.
 * Keyboard taps feed the field. When the field is full, passwordFull either stores the first entry
 * and clears the field, or compares the second entry with the first. A match is posted with both
 * entries. A mismatch, a server rejection or a network failure all call restart, which drops the
 * first entry so both must be typed again.
 */
package com.nortatra.familytree.activity.ryan;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.zyxpassword.CustomerKeyboard;
import com.nortatra.familytree.zyxpassword.PasswordEditText;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;

import customviews.ToastUtil;

/**
 * 设置支付密码：输入两次6位数字密码，一致后提交
 */
public class KeySetActivity extends BaseActivity implements PasswordEditText.PasswordFullListener,
        CustomerKeyboard.CustomerKeyboardClickListener {

    private TextView tv_hint;
    private PasswordEditText pet_password;
    private CustomerKeyboard ck_keyboard;
    // 第一次输入的密码，null 表示还在第一次输入
    private String firstPassword;

    @Override
    public void initComponents() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.act_key_set);
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        pet_password = (PasswordEditText) findViewById(R.id.pet_password);
        ck_keyboard = (CustomerKeyboard) findViewById(R.id.ck_keyboard);
    }

    @Override
    public void initListener() {
        ck_keyboard.setOnCustomerKeyboardClickListener(this);
        pet_password.setOnPasswordFullListener(this);
    }

    @Override
    public void initData() {
        titleLeftAndCenter("设置支付密码");
        // Puts the hint and the field into first-entry state when the screen opens.
        restart();
    }

    private void restart() {
        firstPassword = null;
        // Clears the field as well as firstPassword, so a restart after a failed post begins with
        // an empty entry.
        pet_password.deleteAll();
        tv_hint.setText("请设置6位数字支付密码");
    }

    @Override
    public void passwordFull(String password) {
        // A null firstPassword means this is the first full entry.
        if (firstPassword == null) {
            firstPassword = password;
            pet_password.deleteAll();
            tv_hint.setText("请再次输入支付密码");
            return;
        }
        // Example: a first entry of "123456" and a second of "123465" show the toast and restart,
        // so both must be entered again.
        if (!firstPassword.equals(password)) {
            ToastUtil.showToast(this, "两次密码不相同");
            restart();
            return;
        }
        postKey(password);
    }

    @Override
    public void click(String number) {
        pet_password.addPassword(number);
    }

    @Override
    public void delete() {
        pet_password.deleteLastPassword();
    }

    private void postKey(String password) {
        FastJsonRequest request = new FastJsonRequest(HttpAddress.KEY_SET);
        request.add("uid", SPUtil.getString(this, "uid"));
        // Both values are sent; they are equal here because postKey runs only after the match
        // check.
        request.add("new_password", firstPassword);
        request.add("new_password2", password);
        request(0, request, new HttpListener<JSONObject>() {
            @Override
            public void onSucceed(int what, Response<JSONObject> response) {
                JSONObject obj = response.get();
                if (obj != null && "2000".equals(obj.getString("code"))) {
                    // 设置页据此改为进入修改支付密码
                    SPUtil.putInt(KeySetActivity.this, "is_have_paypass", 1);
                    ToastUtil.showToast(KeySetActivity.this, "支付密码设置成功");
                    finish();
                } else {
                    ToastUtil.showToast(KeySetActivity.this, obj == null ? "设置失败" : obj.getString("msg"));
                    restart();
                }
            }

            @Override
            public void onFailed(int what, Response<JSONObject> response) {
                // After a network failure the user re-enters both passwords, and no toast is
                // shown.
                restart();
            }
        }, false, true);
    }
}
