/*
 * Phone-and-password sign-in screen. initView must run first, because initListener and initData
 * use the views it finds. While the user types, afterTextChanged enables the login button only
 * when the phone field holds an 11-digit number of the expected shape and the password has at
 * least six characters. Tapping the button posts a LogReqBean to APP_LOG_URL. On success the
 * callback saves phone, password and uid through SPUtil, opens MainActivity and finishes. initData
 * reads those saved values back to prefill the fields, and the WeChat button starts a separate
 * authorization request through the shared API object.
 */
package com.nortatra.familytree.activity.assist;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.nortatra.familytree.vo.UserBean;
import com.nortatra.familytree.vo.request.LogReqBean;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import okhttp3.Headers;

/**
 * 登录
 */
public class LoginActivity extends TopActivity implements OnClickListener, TextWatcher {

	private EditText et_phone, et_pwd;
	private MyTextView btn_login, tv_forgetpass, tv_regist, tv_left;
	private TextView tv_wx, tv_xieyi, tv_yinsi;
	/**
	 * Refreshed from the two fields on every edit by afterTextChanged; loginPost reads the
	 * EditTexts directly instead of these copies.
	 */
	private String passWord, phone;

	@Override
	public void initView() {
		setContentView(R.layout.act_login);
		et_phone = findViewById(R.id.et_phone);
		et_pwd = findViewById(R.id.et_pwd);
		btn_login = findViewById(R.id.btn_login);
		tv_forgetpass = findViewById(R.id.tv_forgetpass);
		tv_regist = findViewById(R.id.tv_regist);
		tv_left = findViewById(R.id.tv_left);
		tv_wx = findViewById(R.id.tv_wx);
		tv_xieyi = findViewById(R.id.tv_xieyi);
		tv_yinsi = findViewById(R.id.tv_yinsi);
	}

	@Override
	public void initComponents() {
		
	}

	@Override
	public void initListener() {
		// Both fields share this activity as watcher, so an edit to either one re-checks the login
		// button.
		et_phone.addTextChangedListener(this);
		et_pwd.addTextChangedListener(this);
		tv_regist.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		tv_forgetpass.setOnClickListener(this);
		tv_wx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// WX_FLAG is a static field on the application class, so setting it to 0 here is
				// visible app-wide before the authorization request goes out.
				FamilyApplication.WX_FLAG = 0;
				// Without the client installed, this shows a toast and returns, so no request is
				// built or sent.
				if (!FamilyApplication.mWxApi.isWXAppInstalled()) {
					com.nortatra.familytree.nohttp.ToastUtil.showToast("您还未安装微信客户端");
					return;
				}
				
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "diandi_wx_login";
				FamilyApplication.mWxApi.sendReq(req);
			}
		});
		tv_xieyi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, CommonWebActivity.class);
				// The web page title is the link's own visible text, trimmed.
				intent.putExtra("title", tv_xieyi.getText().toString().trim());
				intent.putExtra("link", HttpAddress.USER_AGREEMENT);
				startActivity(intent);
			}
		});
		tv_yinsi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, CommonWebActivity.class);
				intent.putExtra("title", tv_yinsi.getText().toString().trim());
				intent.putExtra("link", HttpAddress.PRIVACY_POLICY);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		titleLeftAndCenter("登录族谱");
		tv_left.setVisibility(View.GONE);
		// Prefilling with setText fires afterTextChanged, so saved valid values leave the login
		// button already enabled.
		if (!StringUtil.isEmpty(SPUtil.getString(LoginActivity.this, "phone"))) {
			et_phone.setText(SPUtil.getString(LoginActivity.this, "phone"));
		}
		if (!StringUtil.isEmpty(SPUtil.getString(LoginActivity.this, "password"))) {
			et_pwd.setText(SPUtil.getString(LoginActivity.this, "password"));
		}
	}

	public void login() {
		loginPost();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				login();
				break;
			case R.id.tv_forgetpass:
				Intent intent = new Intent(this, FindPassForeActivity.class);
				startActivity(intent);
				break;
			// The register link only finishes this screen, returning to whatever activity is below
			// it on the back stack.
			case R.id.tv_regist:
				finish();
				break;
		}
	}
	
	/**
	 * 登录
	 */
	private void loginPost() {
		// The dialog appears before the request is built; the callback was constructed with this
		// activity.
		showProgressDialog(this);
		LogReqBean bean = new LogReqBean();
		bean.setMobile(et_phone.getText().toString());
		bean.setUser_pass(et_pwd.getText().toString());
		// The shared HttpRequest instance is reconfigured with URL and request bean on every call
		// before start.
		HttpRequest request = HttpRequest.getInstance();
		request.setUrl(HttpAddress.APP_LOG_URL);
		request.setReqBean(bean);
		request.start(callback);
	}
	
	HttpCallBack callback = new HttpCallBack(this) {
		@Override
		protected void onSuccess(Headers headers, JSONObject json, int flag) {
			super.onSuccess(headers, json, flag);
			// parserJsonWithCode decides success; on failure the server message from
			// parserJsonWithMsg is shown instead.
			if (DYJsonUtil.parserJsonWithCode(json)) {
				Object object = DYJsonUtil.parserJsonWithData(json, UserBean.class);
				// If the data does not parse to a UserBean, nothing happens and no message is
				// shown.
				if (object != null && object instanceof UserBean) {
					UserBean userBean = (UserBean) object;
					if (userBean == null) {
						return;
					}
					// These keys are read back by initData on the next visit, and "uid" is read by
					// PhoneChangeSecondActivity when it submits a number change.
					SPUtil.putString(LoginActivity.this, "phone", et_phone.getText().toString());
					SPUtil.putString(LoginActivity.this, "password", et_pwd.getText().toString());
					SPUtil.putString(LoginActivity.this, "uid", userBean.uid);
					String isFirst = userBean.is_first;//是否首次登陆
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					// Finishing removes the login screen, so going back from MainActivity does not
					// return here.
					finish();
				}
			} else {
				ToastUtil.showToast(LoginActivity.this, DYJsonUtil.parserJsonWithMsg(json));
			}
		}
		@Override
		public void onFailure(int c, String e, int f) {
			super.onFailure(c, e, f);
			ToastUtil.showToast(LoginActivity.this, e);
		}
	};

	@Override
	public void afterTextChanged(Editable s) {
		phone = et_phone.getText().toString();
		passWord = et_pwd.getText().toString();
		// Example: "13912345678" passes (1, then 3, then 9, then eight digits), "12912345678"
		// fails because the second digit is 2, and "1391234567" fails with only ten digits.
		if (passWord.length() >= 6 && phone.matches("^(1(([3456789][0-9])))\\d{8}$")) {
			btn_login.setEnabled(true);
		} else {
			btn_login.setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

}
