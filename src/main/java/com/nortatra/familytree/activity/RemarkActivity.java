/*
 * Lets the user edit a remark about another person and returns it to the calling screen. It reads
 * the starting text and an "isFriend" flag from the intent, and fills the input with that text. On
 * save, the text is trimmed and empty input is rejected. For a friend, the remark is first posted
 * to the relations endpoint, and the screen returns only after the server accepts it. Otherwise it
 * returns at once without any network call. Both paths hand back the text under "remark" with
 * result code 100.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.RemarkReqBean;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ClearEditText;
import customviews.ToastUtil;

import okhttp3.Headers;

public class RemarkActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_right;
    private ClearEditText et_remark;
    private String remarkStr;
    private boolean isFriend;
    private String remark;

    @Override
    public void initComponents() {
        remark = getIntent().getStringExtra("remark");
        // A missing extra defaults to false, so the save button skips the server and only returns
        // the text.
        isFriend = getIntent().getBooleanExtra("isFriend", false);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_remark);
        tv_right = (TextView) findViewById(R.id.tv_right);
        et_remark = (ClearEditText) findViewById(R.id.et_remark);
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleLeftAndCenter("备注信息");
        tv_right.setText("保存");
        tv_right.setVisibility(View.VISIBLE);
        if (!StringUtil.isEmpty(remark)){
            // Without a starting remark the field keeps its layout default.
            et_remark.setText(remark);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_right:
                // Trimmed before the check, so input made only of spaces counts as empty and is
                // rejected below.
                remarkStr = et_remark.getText().toString().trim();
                if (StringUtil.isEmpty(remarkStr)){
                    ToastUtil.showToast(this,"请输入备注信息");
                    return;
                }
                if (isFriend) {
                    showProgressDialog(this);
                    RemarkReqBean remarkReqBean = new RemarkReqBean();
                    // The request pairs the stored own uid with the other person's id from the
                    // "info" extra; the identity field carries the remark text.
                    remarkReqBean.setUid(SPUtil.getString(
                            FamilyApplication.myApplication, "uid"));
                    remarkReqBean.setOther_uid(getIntent().getStringExtra("info"));
                    remarkReqBean.setIdentity(remarkStr);
                    // The shared request instance is set up through its setters before start, here
                    // with request flag 0.
                    HttpRequest request = HttpRequest.getInstance();
                    request.setReqBean(remarkReqBean);
                    request.setRequestFlag(0);
                    request.setUrl(HttpAddress.RELATIONS_SAVEIDENTITY);
                    request.start(new HttpCallBack(this) {
                        @Override
                        protected void onSuccess(Headers headers, JSONObject jsonObject, int flag) {
                            super.onSuccess(headers, jsonObject, flag);
                            dismissProgressDialog();
                            // Only code "2000" counts as success; the server message is shown in
                            // both cases, and on failure the screen stays open for another try.
                            if ("2000".equals(jsonObject.getString("code"))) {
                                ToastUtil.showToast(RemarkActivity.this, jsonObject.getString("msg"));
                                Intent intent = new Intent();
                                intent.putExtra("remark", remarkStr);
                                // Same result code and extra as the local branch below, so the
                                // caller can handle both paths alike.
                                setResult(100, intent);
                                finish();
                            } else {
                                ToastUtil.showToast(RemarkActivity.this, jsonObject.getString("msg"));
                            }
                        }
                    });
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("remark", remarkStr);
                    setResult(100, intent);
                    finish();
                }

                break;
        }
    }
}
