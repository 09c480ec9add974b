/*
 * Collects a name, mobile number and introduction, checks them in order, and sends them with the
 * stored uid to CELEBRITY_APPLY. A progress dialog appears before sending. The success callback
 * dismisses it, shows the server's msg and closes the screen.
 */
package com.nortatra.familytree.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.ApplyRsp;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;

import okhttp3.Headers;

public class BecomeFamousActivity extends BaseActivity {

    private EditText et_name;
    private EditText et_relation;
    private EditText et_intro;
    private TextView tv_submit;
    private RelativeLayout rl_bg;

    @Override
    public void initView() {
        setContentView(R.layout.activity_become_famous);
        et_name = (EditText) findViewById(R.id.et_name);
        et_relation = (EditText) findViewById(R.id.et_relation);
        et_intro = (EditText) findViewById(R.id.et_intro);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
    }

    @Override
    public void initListener() {
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_name.getText().toString().trim();
                String tel = et_relation.getText().toString().trim();
                // Name and number are trimmed before this check and before being sent.
                if (StringUtil.isEmpty(name) || StringUtil.isEmpty(tel)) {
                    ToastUtil.showToast(BecomeFamousActivity.this, "您的姓名或者联系方式不能为空");
                    return;
                }
                // The number must be exactly 11 digits: 1, then a digit from 3 to 9, then nine
                // more digits. For example, 13000000000 passes, while 12000000000 or a 10-digit
                // value fails.
                boolean phone = tel.matches("^(1(([3456789][0-9])))\\d{8}$");
                if (!phone) {
                    ToastUtil.showToast(BecomeFamousActivity.this, "请输入您的手机号码");
                    return;
                }
                // The introduction is checked and sent untrimmed, unlike the other two fields.
                if (StringUtil.isEmpty(et_intro.getText().toString())) {
                    ToastUtil.showToast(BecomeFamousActivity.this, "请输入简介");
                    return;
                }
                showProgressDialog(BecomeFamousActivity.this);
                ApplyRsp rsp = new ApplyRsp();
                // The uid comes from SPUtil storage, not from the form or the intent.
                rsp.setUid(SPUtil.getString(BecomeFamousActivity.this, "uid"));
                rsp.setName(name);
                rsp.setTel(tel);
                rsp.setIntroduce(et_intro.getText().toString());
                HttpRequest req = HttpRequest.getInstance();
                req.setUrl(HttpAddress.CELEBRITY_APPLY);
                req.setReqBean(rsp);
                req.start(new HttpCallBack(BecomeFamousActivity.this) {
                    @Override
                    protected void onSuccess(Headers h, JSONObject json, int i) {
                        // The base callback runs first, then the dialog is dismissed before finish
                        // closes the screen.
                        super.onSuccess(h, json, i);
                        BecomeFamousActivity.this.dismissProgressDialog();
                        ToastUtil.showToast(BecomeFamousActivity.this, json.getString("msg"));
                        BecomeFamousActivity.this.finish();
                    }
                });
            }
        });
    }

    @Override
    public void initComponents() {

    }

    @Override
    public void initData() {
        titleLeftAndCenter("申请名人堂");


        // Depends on rl_bg having been found in initView.
        rl_bg.setBackgroundColor(getResources().getColor(R.color.person_bg));
    }

}
