/*
 * Shows the membership introduction with a button to VipOpenActivity and fills two text blocks
 * from the server. initData clears tv_1 and tv_4, then requests the VIP info with what 1.
 * onSucceed writes primary_vip_text into tv_1 and senior_vip_text into tv_4 when the code is
 * "2000", and otherwise shows the server's msg.
 */
package com.nortatra.familytree.activity.ryan;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.StringUtil;

public class VipIntroductionActivity extends BaseActivity implements HttpListener<JSONObject> {
    private TextView tv_pay;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    private TextView tv_5;
    private TextView tv_6;
    private TextView tv_7;
    private TextView tv_8;

    @Override
    public void initComponents() {
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_vip_introduction2);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_4 = (TextView) findViewById(R.id.tv_4);
        tv_5 = (TextView) findViewById(R.id.tv_5);
        tv_6 = (TextView) findViewById(R.id.tv_6);
        tv_7 = (TextView) findViewById(R.id.tv_7);
        tv_8 = (TextView) findViewById(R.id.tv_8);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        titleLeftAndCenter("会员介绍");
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VipIntroductionActivity.this, VipOpenActivity.class));
            }
        });
        // Cleared so these two blocks stay empty until a successful reply fills them.
        tv_1.setText("");
        tv_4.setText("");
        FastJsonRequest jsonRequest = new FastJsonRequest(HttpAddress.VIP_VIP_INFO);
        request(1, jsonRequest, this, false, true);

    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject json = response.get();
        // A null body, or any what other than 1, is ignored.
        if (json != null) {
            if (what == 1) {
                // Any exception while reading the reply, such as a missing data object, is caught
                // and printed, and both blocks are left empty.
                try {
                    // Only a non-empty code equal to "2000" fills the text; any other code shows
                    // the server's msg as a toast.
                    if (!StringUtil.isEmpty(json.getString("code")) && json.getString("code").equals("2000")) {
                        JSONObject data = json.getJSONObject("data");
                        tv_1.setText(data.getString("primary_vip_text"));
                        tv_4.setText(data.getString("senior_vip_text"));
                    } else {
                        ToastUtil.showToast(json.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }
}
