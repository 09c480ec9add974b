/*
 * First step of changing the bound phone number: the user re-enters the password for the current
 * number, which arrives as the "phoneNumber" extra. The password is checked by posting a
 * LogReqBean to the login endpoint, and code "2000" opens the second step. This screen stays on
 * the back stack during later steps. It registers a receiver for an action named after this class,
 * and PhoneChangeThirdAcitivity sends that broadcast when it is destroyed, which finishes this
 * screen. The receiver is registered in initComponents and unregistered in onDestroy.
 */
package com.nortatra.familytree.activity.assist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.LogReqBean;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import okhttp3.Headers;

/**
 * 更换绑定手机第一步
 */
public class PhoneChangeFirstActivity extends BaseActivity implements OnClickListener,TextWatcher {

	private MyTextView tv_one,tv_two,tv_three,tv_one_text,tv_two_text,tv_three_text,tv_next;
	private TextView tv_phone;
	private EditText et_password;
	private String phone,password;
	
	@Override
	public void initView() {
		setContentView(R.layout.act_changephone);
		tv_one = findViewById(R.id.tv_one);
		tv_one_text = findViewById(R.id.tv_one_text);
		tv_two = findViewById(R.id.tv_two);
		tv_two_text = findViewById(R.id.tv_two_text);
		tv_three = findViewById(R.id.tv_three);
		tv_three_text = findViewById(R.id.tv_three_text);
		tv_next = findViewById(R.id.tv_next);
		tv_phone = findViewById(R.id.tv_phone);
		et_password = findViewById(R.id.et_password);
	}

	@Override
	public void initComponents() {
		if(getIntent() != null){
			// If the extra is missing, phone stays null and the phone label is left empty.
			phone = getIntent().getStringExtra("phoneNumber");
		}
		IntentFilter filter = new IntentFilter("com.nortatra.familytree.activity.assist.PhoneChangeFirstActivity");
		this.registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	public void initListener() {
		tv_next.setOnClickListener(this);
		et_password.addTextChangedListener(this);
	}
	
	@Override
	public void initData() {
		titleLeftAndCenter("更换绑定手机");
		tv_phone.setText(phone);
		// Step indicator: only step one and its label are highlighted.
		tv_one.setSelected(true);
		tv_one_text.setSelected(true);
		tv_two.setSelected(false);
		tv_two_text.setSelected(false);
		tv_three.setSelected(false);
		tv_three_text.setSelected(false);
	}

	@Override
	public void onClick(View v) {
		// The number sent is whatever the label shows, read again on each tap.
		phone = tv_phone.getText().toString();
		password = et_password.getText().toString();
		switch (v.getId()) {
		case R.id.tv_next:
			loginPost();//验证身份
			break;

		default:
			break;
		}
	}
	
	/**
	 * 验证密码请求
	 */
	private void loginPost() {
		// Reuses the login endpoint with the current number and typed password, so a successful
		// login response counts as identity verified.
		showProgressDialog(this);
		LogReqBean bean = new LogReqBean();
		bean.setMobile(phone);
		bean.setUser_pass(password);
		HttpRequest request = HttpRequest.getInstance();
		request.setUrl(HttpAddress.APP_LOG_URL);
		request.setReqBean(bean);
		request.start(callback);
	}

	HttpCallBack callback = new HttpCallBack(this) {
		@Override
		protected void onSuccess(Headers headers, JSONObject json, int flag) {
			super.onSuccess(headers, json, flag);
			String code = json.getString("code");
			String msg = json.getString("msg");
			// On success this activity is not finished; it closes later through the broadcast.
			if("2000".equals(code)){
				Intent intent = new Intent(PhoneChangeFirstActivity.this, PhoneChangeSecondActivity.class);
				startActivity(intent);
			}else{
				ToastUtil.showToast(PhoneChangeFirstActivity.this, msg);
			}
		};
	};
	
	@Override
	public void afterTextChanged(Editable s) {
		password = et_password.getText().toString();
		// Example: "abc123" (six characters) enables Next; "abc12" disables it.
		if(password.length() >= 6){
			tv_next.setEnabled(true);
		}else{
			tv_next.setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action this screen registered for triggers finish.
			if (intent.getAction().equals("com.nortatra.familytree.activity.assist.PhoneChangeFirstActivity")) {
				finish();
			}
			abortBroadcast();
		}
	};
}
