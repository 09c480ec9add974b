/*
 * Shows a menu page with two entries under the title 我的商务. One entry opens
 * VIPTuozhanFirstListActivity and the other opens MyPosActivity, and neither passes any extras. No
 * data is read from the launching intent.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseActivity;

/**
 * 我的商务
 */
public class MyBusinessActivity extends BaseActivity {

    private TextView tv_vip_tuozhan;
    private TextView tv_pos_tuozhan;

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_business);
        tv_vip_tuozhan = (TextView) findViewById(R.id.tv_vip_tuozhan);
        tv_pos_tuozhan = (TextView) findViewById(R.id.tv_pos_tuozhan);
    }

    @Override
    public void initComponents() {

    }

    @Override
    public void initListener() {
        tv_vip_tuozhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyBusinessActivity.this, VIPTuozhanFirstListActivity.class));
            }
        });

        tv_pos_tuozhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyBusinessActivity.this, MyPosActivity.class));
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("我的商务");
    }
}
