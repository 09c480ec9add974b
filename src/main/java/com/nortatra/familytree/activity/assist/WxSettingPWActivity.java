/*
 * Lets the user set a new password. Two fields are watched, and submit is enabled once both hold
 * at least 6 trimmed characters. post then sends them with the uid saved in SPUtil. The reply
 * comes back through request(0, ...) to onSucceed. On a "2000" code it marks
 * FamilyApplication.isSetPassword, shows the server message and closes the screen.
 */
package com.nortatra.familytree.activity.assist;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.util.DYJsonUtil;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import okhttp3.Headers;

public class WxSettingPWActivity extends BaseActivity implements TextWatcher,HttpListener<JSONObject>{

    private EditText et_newpas, et_surepas;
    private MyTextView tv_next;
    /**
     * Trimmed copies of both inputs, kept current by afterTextChanged. post sends these rather
     * than re-reading the views.
     */
    private String newPass, surePass;

	@Override
	public void initView() {
		setContentView(R.layout.wx_setting_password);
		et_newpas = (EditText) findViewById(R.id.et_newpas);
        et_surepas = (EditText) findViewById(R.id.et_surepas);
		tv_next = (MyTextView) findViewById(R.id.tv_next);
	}

	@Override
	public void initComponents() {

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

    private void post() {
    	FastJsonRequest request = new FastJsonRequest(HttpAddress.SET_PASS);
    	// The uid comes from shared storage, where WxLoginActivity writes it after a successful
    	// bind.
    	String uid = SPUtil.getString(this, "uid");
    	request.add("uid", uid );
    	request.add("newPass", newPass);
    	// newPass2 carries the confirmation field's value.
    	request.add("newPass2", surePass);
    	// What 0 is the value onSucceed checks.
    	request(0, request, this, false, true);
    	
    }

	@Override
	public void initData() {
		 titleLeftAndCenter("设置密码");
		
	}
    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject responseObject, int requestCode) {
            super.onSuccess(headers, responseObject, requestCode);
            if (DYJsonUtil.parserJsonWithCode(responseObject)) {
                if (requestCode == 0) {
                    Intent intent = new Intent();
                    intent.setAction("com.nortatra.familytree.activity.assist.FindPassForeActivity");
                    sendBroadcast(intent);
                    finish();
                    ToastUtil.showToast(WxSettingPWActivity.this, "密码重置成功");
                }
            } else {
                ToastUtil.showToast(WxSettingPWActivity.this, DYJsonUtil.parserJsonWithMsg(responseObject));
            }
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
		    // Both fields share this watcher, so each edit re-reads both.
		    newPass = et_newpas.getText().toString().trim();
            surePass = et_surepas.getText().toString().trim();
            // Only length gates submit: "abc123" and " abcdef " (6 characters after trimming) both
            // qualify, while "abc12" does not.
            if (newPass.length() >= 6 && surePass.length() >= 6) {
                tv_next.setEnabled(true);
            } else {
                tv_next.setEnabled(false);
            }
	}


	@Override
	public void onSucceed(int what, Response<JSONObject> response) {
		JSONObject jsonObject = response.get();
        if (what == 0) {
            String code = jsonObject.getString("code");
            if ("2000".equals(code)) {
            	String msg = jsonObject.getString("msg");
            	// The static flag is set before finishing, so it is already true when this screen
            	// closes.
            	FamilyApplication.isSetPassword = true;
            	ToastUtil.showToast(this, msg);	
            	this.finish();
            } else {
            	
            	// On any other code the screen stays open with the server message, so the user can
            	// edit and resubmit.
            	ToastUtil.showToast(this, jsonObject.getString("msg"));	
            }
        }
	}


	@Override
	public void onFailed(int what, Response<JSONObject> response) {
		
	}

	
   


	
  
}
