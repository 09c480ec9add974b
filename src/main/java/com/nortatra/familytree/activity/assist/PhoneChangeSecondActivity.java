/*
 * Second step: the user enters a new number, requests an SMS code and submits both with the stored
 * uid. Both requests share one callback and are told apart by request flag: 1 for the code and 2
 * for the number change. Tapping the code button disables it and starts a 60-second CountTimer.
 * isCount stops afterTextChanged from re-enabling the button until timerDone or onFailure clears
 * it. A successful change saves the new number under "phone", opens PhoneChangeThirdAcitivity with
 * it and finishes.
 */
package com.nortatra.familytree.activity.assist;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.GetCodeReBean;
import com.nortatra.familytree.vo.request.PhoneChangeReq;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.counttimmer.CountTimer;
import commonutils.counttimmer.CountTimerCallBack;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import okhttp3.Headers;

/**
 * 更换绑定手机第二步
 */
public class PhoneChangeSecondActivity extends BaseActivity implements OnClickListener, CountTimerCallBack, TextWatcher {

	private MyTextView tv_two, tv_two_text, tv_next, tv_code;
	private String phone, code;
	private EditText et_phone, et_code;
	private CountTimer countTimer;
	/**
	 * True from the code tap until timerDone or onFailure; while true, afterTextChanged leaves the
	 * code button alone.
	 */
	private boolean isCount;

	@Override
	public void initView() {
		setContentView(R.layout.act_changephonetwo);
		tv_next = findViewById(R.id.tv_next);
		tv_two = findViewById(R.id.tv_two);
		tv_two_text = findViewById(R.id.tv_two_text);
		tv_code = findViewById(R.id.tv_code);
		et_phone = findViewById(R.id.et_phone);
		et_code = findViewById(R.id.et_msgcode);
	}

	@Override
	public void initComponents() {
		// 60000 ms in total with 1000 ms ticks, so timerDoing runs about once per second.
		countTimer = new CountTimer(60 * 1000, 1000, this);
	}

	@Override
	public void initListener() {
		tv_next.setOnClickListener(this);
		tv_code.setOnClickListener(this);
		et_code.addTextChangedListener(this);
		et_phone.addTextChangedListener(this);
	}

	@Override
	public void initData() {
		titleLeftAndCenter("更换绑定手机");
		tv_two.setSelected(true);
		tv_two_text.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		// Both requests use these values, refreshed from the fields on each tap.
		phone = et_phone.getText().toString();
		code = et_code.getText().toString();
		switch (v.getId()) {
			case R.id.tv_next:
				phoneChange();
				break;
			case R.id.tv_code:
				GeneralUtil.hideKeyboard(this);
				// The button is disabled and the countdown started before the request is sent, so
				// repeated taps cannot send again while counting.
				tv_code.setEnabled(false);
				countTimer.start();
				isCount = true;
				getCode();
				break;

			default:
				break;
		}
	}

	/**
	 * 获取验证码请求
	 */
	private void getCode() {
		GetCodeReBean bean = new GetCodeReBean();
		bean.setMobile(phone);
		bean.setType("10003");
		HttpRequest request = HttpRequest.getInstance();
		request.setUrl(HttpAddress.APP_GODE_URL);
		// Flag 1 tells the shared callback this was the code request, so success causes no
		// navigation.
		request.setRequestFlag(1);
		request.setReqBean(bean);
		request.start(callback);
	}

	/**
	 * 修改绑定手机号
	 */
	private void phoneChange() {
		showProgressDialog(this);
		PhoneChangeReq bean = new PhoneChangeReq();
		// The uid saved by LoginActivity after sign-in.
		bean.setUid(SPUtil.getString(this, "uid"));
		bean.setMobile(phone);
		bean.setCodesms(code);
		HttpRequest request = HttpRequest.getInstance();
		request.setUrl(HttpAddress.PHONE_CHANGE);
		request.setRequestFlag(2);
		request.setReqBean(bean);
		request.start(callback);
	}

	HttpCallBack callback = new HttpCallBack(this) {
		@Override
		protected void onSuccess(Headers headers, JSONObject json, int flag) {
			super.onSuccess(headers, json, flag);
			String code = json.getString("code");
			String msg = json.getString("msg");
			// Any code other than "2000" shows the server message, for either request.
			if ("2000".equals(code)) {
				// flag 1 is the verification code request, which needs no follow-up
				if (1 != flag) {
					// Overwrites the saved "phone" so LoginActivity prefills the new number next
					// time.
					SPUtil.putString(PhoneChangeSecondActivity.this, "phone", et_phone.getText().toString());
					Intent intent = new Intent(PhoneChangeSecondActivity.this, PhoneChangeThirdAcitivity.class);
					// PhoneChangeThirdAcitivity reads this "phone" extra to display the number.
					intent.putExtra("phone", phone);
					startActivity(intent);
					finish();
				}
			} else {
				ToastUtil.showToast(PhoneChangeSecondActivity.this, msg);
			}
		};

		@Override
		public void onFailure(int c, String e, int f) {
			super.onFailure(c, e, f);
			// Any failure, from either request, clears isCount and puts the code button back to
			// its enabled starting text.
			isCount = false;
			tv_code.setMyText("获取验证码");
			tv_code.setEnabled(true);
		}
	};

	@Override
	public void timerDone() {
		isCount = false;
		tv_code.setMyText("获取验证码");
		tv_code.setEnabled(true);
	}

	@Override
	public void timerDoing(long time) {
		// Example: 59000 ms remaining shows "59秒".
		tv_code.setMyText(time / 1000 + "秒");
	}

	@Override
	public void afterTextChanged(Editable s) {
		phone = et_phone.getText().toString();
		code = et_code.getText().toString();
		if (!isCount) {
			// Code button enabled only for an 11-digit number such as "13812345678"; a partial
			// number disables it.
			if (phone.matches("^(1(([3456789][0-9])))\\d{8}$")) {
				tv_code.setEnabled(true);
			} else {
				tv_code.setEnabled(false);
			}
		}
		// Next needs both a valid number and exactly six characters in the code field; five
		// characters keep it disabled.
		if (phone.matches("^(1(([3456789][0-9])))\\d{8}$") && et_code.length() == 6) {
			tv_next.setEnabled(true);
		} else {
			tv_next.setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
