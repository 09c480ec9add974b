/*
 * Posts a prayer for a temple. The right-hand button checks that the trimmed text is not empty,
 * then sends it with the temple_id extra from the launching intent and the stored uid. On a "2000"
 * code it shows the server message, sets the DAO_GAO_FLAG value and closes the screen.
 */
package com.nortatra.familytree.activity.xinyuan;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ClearEditText;
import customviews.ToastUtil;

public class DaoGaoActivity extends BaseActivity implements HttpListener<JSONObject> {
    private ClearEditText et_remark;
    private TextView tv_right;

    @Override
    public void initComponents() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_dao_gao_list);
        et_remark = findViewById(R.id.et_remark);
        tv_right = findViewById(R.id.tv_right);
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input is rejected here with a toast, and no request is sent.
                if (StringUtil.isEmpty(et_remark.getText().toString().trim())){
                    ToastUtil.showToast(getApplicationContext(),"请输入祷告内容");
                    return;
                }
                    FastJsonRequest fastJsonRequest = new FastJsonRequest(HttpAddress.TEMPLTE_PRAYER_ADD);
                    // temple_id is read from the launching intent on each tap; if that extra is
                    // absent, getStringExtra yields null.
                    fastJsonRequest.add("temple_id", getIntent().getStringExtra("temple_id"));
                    fastJsonRequest.add("message", et_remark.getText().toString().trim());
                    // uid comes from the value stored under "uid" via SPUtil, not from an intent
                    // extra.
                    fastJsonRequest.add("uid", SPUtil.getString(DaoGaoActivity.this,"uid"));
                    // Request id 0 is the only one this screen sends, so onSucceed does not check
                    // it.
                    request(0, fastJsonRequest, DaoGaoActivity.this, false, true);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("发布祷告");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("发布");
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();
        // Any code other than "2000" keeps the screen open with the typed text, so the user can
        // send again.
        if ("2000".equals(jsonObject.getString("code"))) {
            ToastUtil.showToast(this, jsonObject.getString("msg"));
            // tells the calling screen that a new prayer was posted
            SPUtil.putString(DaoGaoActivity.this,"DAO_GAO_FLAG","1");
            finish();
        } else {
            ToastUtil.showToast(this, jsonObject.getString("msg"));
        }

    }

    /**
     * A network failure does nothing: no toast is shown and the screen stays open.
     */
    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }


}
