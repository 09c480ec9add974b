/*
 * Shows the current user's promotion totals from one RECOMMEND_INFO request sent with the stored
 * uid. The response's total, vip_total, total_money and info fields go into four text views, and
 * the title-bar button opens TuiGuangLvOneActivity. The views change only for request id 0 with
 * code "2000" and a non-null data object; other responses and failures leave them as laid out.
 */
package com.nortatra.familytree.activity.zyx;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.shop.TuiGuangLvOneActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;

public class MyTuiGuangDetailActivity extends BaseActivity implements HttpListener<JSONObject> {
    private TextView tv_1, tv_2, tv_3, tv_right,tv_info;

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_tui_guang_detail);
          tv_1= (TextView) findViewById(R.id.tv_1);
          tv_2= (TextView) findViewById(R.id.tv_2);
          tv_3= (TextView) findViewById(R.id.tv_3);
          tv_info = (TextView) findViewById(R.id.tv_info);
          tv_right=(TextView)findViewById(R.id.tv_right);
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyTuiGuangDetailActivity.this,TuiGuangLvOneActivity.class));
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("推广详情");
        // The request is sent before tv_right is set up; its response arrives later through
        // onSucceed.
        loadData();
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("推广列表");
    }

    private void loadData(){
        FastJsonRequest r = new FastJsonRequest(HttpAddress.RECOMMEND_INFO);
        // The uid is read through the application context under the "uid" key.
        r.add("uid", SPUtil.getString(FamilyApplication.myApplication,"uid"));
        // Id 0 is the only request id onSucceed handles.
        request(0, r, this, false, true);
    }
    @Override
    public void initComponents() {

    }



    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject json = response.get();
        String code=json.getString("code");
        if(what==0){
            if("2000".equals(code)){
                JSONObject data = json.getJSONObject("data");
                if(data!=null){
                    // Values are read as strings and shown exactly as sent, with no number
                    // formatting.
                    String total = data.getString("total");
                    String vip_total = data.getString("vip_total");
                    String total_money = data.getString("total_money");
                    String info = data.getString("info");
                    tv_1.setText(total);
                    tv_2.setText(vip_total);
                    tv_3.setText(total_money);
                    tv_info.setText(info);

                }
            }
        }

    }

    /**
     * Failures are ignored, and the text views keep their layout values.
     */
    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }
}
