/*
 * Binds a phone number to a token set: the screen receives a JSON object in the "jsonObject"
 * extra, lets the user request an SMS code and type it, then posts the tokens with the phone and
 * code. Two request paths run side by side. The code request goes through the HttpRequest
 * singleton with flag 2 and returns to the callback field, while the bind request goes through
 * request(0, ...) and returns to onSucceed. The isCount flag is set when the code button is tapped
 * and cleared when the countdown ends or the code request fails; while it is set, afterTextChanged
 * does not re-enable that button.
 */
package com.nortatra.familytree.activity.assist;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.MainActivity;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.GetCodeReBean;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;
import commonutils.counttimmer.CountTimer;
import commonutils.counttimmer.CountTimerCallBack;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import okhttp3.Headers;

public class WxLoginActivity extends BaseActivity implements TextWatcher, CountTimerCallBack,HttpListener<JSONObject> {

    private EditText et_phone, et_msgcode;
    private TextView tv_getmsg;
    private MyTextView tv_next;
    private CountTimer countTimer;
    /**
     * Raw contents of the two inputs, refreshed on every edit. The submit path reads the views
     * directly and trims them instead.
     */
    private String phone, code;
    /**
     * True from the code-button tap until timerDone or a failed code request. While true, the
     * watcher leaves tv_getmsg alone.
     */
    private boolean isCount;
	/**
	 * Token fields parsed once from the intent. onSucceed declares a local of the same name, so
	 * this field is not replaced there.
	 */
	private JSONObject jsonObject;
    private boolean isPayType;

	@Override
	public void initComponents() {
		jsonObject = JSON.parseObject(getIntent().getStringExtra("jsonObject"));
        // Built with a 60000 ms span and a 1000 ms step, and reports back to this activity through
        // timerDoing and timerDone.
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
	                // The button is disabled and isCount is set before the request, so a second
	                // tap or an edit cannot start another countdown. The failure paths in callback
	                // undo all three.
	                tv_getmsg.setEnabled(false);
	                countTimer.start();
	                isCount = true;
	                getMsgCode();
	            }
	        });
	      tv_next.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	final FastJsonRequest request = new FastJsonRequest(HttpAddress.WEIXIN_LOGIN_BINDMOBILE);
	            	// Each token value is read by key, and a missing key gives null here.
	            	String access_token = jsonObject.getString("access_token");
	            	String expires_in = jsonObject.getString("expires_in");
	            	String refresh_token = jsonObject.getString("refresh_token");
	            	String openid = jsonObject.getString("openid");
	            	String scope = jsonObject.getString("scope");
	            	String unionid = jsonObject.getString("unionid");
	            	request.add("access_token", access_token);
	            	request.add("expires_in", expires_in);
	            	request.add("refresh_token", refresh_token);
	            	request.add("openid", openid);
	            	request.add("scope", scope);
	            	request.add("unionid", unionid);
	            	// Phone and code are trimmed here, unlike the values the watcher checks, so
	            	// the trimmed forms are what get sent.
	            	request.add("mobile", et_phone.getText().toString().trim());
	            	request.add("code_num", et_msgcode.getText().toString().trim());
	            	// What 0 routes the reply to the what == 0 branch of onSucceed.
	            	request(0, request, WxLoginActivity.this, false, true);
	            }
	        });
	}


	@Override
	public void initData() {
		 titleLeftAndCenter("微信登录");
		 tv_next.setText("提交");
		
	}
    public void getMsgCode() {
        showProgressDialog(WxLoginActivity.this);
        GetCodeReBean reBean = new GetCodeReBean();
        reBean.setMobile(et_phone.getText().toString().trim());
        reBean.setType("10004");
        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.APP_GODE_URL);
        // Flag 2 is what callback tests as requestCode to recognise this reply.
        request.setRequestFlag(2);
        request.setReqBean(reBean);
        request.start(callback);
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both inputs share this watcher, so an edit to either one re-reads both.
        phone = et_phone.getText().toString();
        code = et_msgcode.getText().toString();
        if (!isCount) {
            // Accepts 11 digits that start with 1 and have a second digit of 3 to 9: "13812345678"
            // passes, while "12812345678" and "1381234567" fail.
            if (phone.matches("^(1(([3456789][0-9])))\\d{8}$")) {
                tv_getmsg.setEnabled(true);
            } else {
                tv_getmsg.setEnabled(false);
            }
        }
        // Submit needs exactly 6 code characters plus a valid phone. The code length is checked
        // untrimmed, so " 12345" counts as 6.
        if (code.length() == 6 && phone.matches("^(1(([3456789][0-9])))\\d{8}$")) {

            tv_next.setEnabled(true);
        } else {
            tv_next.setEnabled(false);
        }
    }

    @Override
    public void timerDone() {
        tv_getmsg.setEnabled(true);
        tv_getmsg.setText("获取验证码");
        isCount = false;
    }

    @Override
    public void timerDoing(long time) {
        // Shows whole seconds left: a time of 45000 displays as "45秒".
        tv_getmsg.setText(time / 1000 + "秒");
    }

    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject responseObject, int requestCode) {
            super.onSuccess(headers, responseObject, requestCode);
            if (2 == requestCode) {
                // Any code other than "2000" stops the countdown and restores the button at once
                // so the user can retry. The server message is shown either way.
                if (!"2000".equals(responseObject.getString("code"))) {
                    countTimer.cancel();
                    isCount = false;
                    tv_getmsg.setEnabled(true);
                    tv_getmsg.setText("获取验证码");
                }
                ToastUtil.showToast(WxLoginActivity.this, responseObject.getString("msg"));
            }
        }

        @Override
        public void onFailure(int errorCode, String resultString, int requestCode) {
            super.onFailure(errorCode, resultString, requestCode);
            // A transport failure resets the same state as a rejected code request.
            countTimer.cancel();
            isCount = false;
            tv_getmsg.setEnabled(true);
            tv_getmsg.setText("获取验证码");

        }
    };
    
	@Override
	public void onSucceed(int what, Response<JSONObject> response) {
		 JSONObject jsonObject = response.get();
	        // Only what 0, the bind request, is handled.
	        if (what == 0) {
	            String code = jsonObject.getString("code");
	            if ("2000".equals(code)) {
	            	// With a data object, mobile and uid are saved under "phone" and "uid", where
	            	// WxSettingPWActivity later reads uid. This screen is then replaced by
	            	// MainActivity. With no data object, nothing happens.
	            	JSONObject dateObject = jsonObject.getJSONObject("data");
	            	if(dateObject!=null){
		            	String is_first = dateObject.getString("is_first");
		            	String phone = dateObject.getString("mobile");
		            	String uid = dateObject.getString("uid");
		            	SPUtil.putString(this, "phone", phone);
		            	SPUtil.putString(this, "uid", uid);
		            	Intent intent = new Intent(this, MainActivity.class);
		            	startActivity(intent);
		            	finish();		            	
	            	}
	            } else {
	            	String msg = jsonObject.getString("msg");
	            	ToastUtil.showToast(this, msg);	
	            	// Besides the toast, this one exact server message also leads to MainActivity.
	            	// Any other failure message leaves the user here to retry.
	            	if ("手机号用户不存在".equals(msg)) {		
						Intent intent = new Intent(this, MainActivity.class);
						startActivity(intent);
						finish();
					} 
	            	
	            }
	        }
	}
	@Override
	public void onFailed(int what, Response<JSONObject> response) {
	}
	
   
}
