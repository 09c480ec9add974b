/*
 * Lets the user send a suggestion with a name, a contact and a message, using the act_business_com
 * form. The submit button in the title bar checks that name and contact are filled, shows a
 * progress dialog and posts a BusinessCoopReq to BUSINESS_COOP through the shared HttpRequest. The
 * callback closes the dialog, then finishes the screen on code "2000" or shows the server's msg
 * otherwise.
 */
package com.nortatra.familytree.activity;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.BusinessCoopReq;

import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import okhttp3.Headers;

/**
 * 建议留言
 */
public class SuggestionActivity extends BaseActivity{

    private MyTextView tv_right;
    private EditText et_name;
    private EditText et_connect;
    private EditText et_cooperation;



    @Override
    public void initComponents() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.act_business_com);
        tv_right = (MyTextView) findViewById(R.id.tv_right);
        et_name = (EditText) findViewById(R.id.et_name);
        et_connect = (EditText) findViewById(R.id.et_connect);
        et_cooperation = (EditText) findViewById(R.id.et_cooperation);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        titleLeftAndCenter("建议留言");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("提交");
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name is checked before contact, so only the first empty field is reported and
                // nothing is sent.
                if(StringUtil.isEmpty(et_name.getText().toString())) {
                    ToastUtil.showToast(SuggestionActivity.this, "姓名不能为空");
                    return;
                }
                if(StringUtil.isEmpty(et_connect.getText().toString())) {
                    ToastUtil.showToast(SuggestionActivity.this, "联系方式不能为空");
                    return;
                }
                // The dialog opened here is closed in the callback's onSuccess.
                showProgressDialog(SuggestionActivity.this);
                submit();
            }
        });

    }

    /**
     * 提交
     */
    private void submit() {
        BusinessCoopReq compReq = new BusinessCoopReq();
        // Contact and message are URL-encoded before being set, while the name is set as typed.
        compReq.setMobile(StringUtil.urlEncode(et_connect.getText().toString()));
        compReq.setName(et_name.getText().toString());
        compReq.setRemark(StringUtil.urlEncode(et_cooperation.getText().toString()));
        // The shared instance gets its url and request bean right before start, so both must be
        // set on every submit.
        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.BUSINESS_COOP);
        request.setReqBean(compReq);
        request.start(callback);
    }



    /**
     * 成功
     */
    HttpCallBack callback = new HttpCallBack(this) {
		@Override
		protected void onSuccess(Headers headers, JSONObject result, int reqCode) {
			// super.onSuccess runs before the dialog is dismissed and the code is read.
			super.onSuccess(headers, result, reqCode);
			dismissProgressDialog();
			String code = result.getString("code");
			String msg = result.getString("msg");
			if("2000".equals(code)) {
                ToastUtil.showToast(SuggestionActivity.this, "提交成功");
                finish();
			}else {
				ToastUtil.showToast(SuggestionActivity.this, msg);
			}
		}
	};

}
