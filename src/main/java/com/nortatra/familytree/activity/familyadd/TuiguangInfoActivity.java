/*
 * A menu screen that forwards the POS_NUMBER and POS_UID extras it was started with to two other
 * screens. The next-list button passes both values to POSNextListActivity. The record button
 * passes only POS_NUMBER to PosRecordActivity, which reads it in initComponents.
 */
package com.nortatra.familytree.activity.familyadd;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseActivity;

public class TuiguangInfoActivity extends BaseActivity {

    private TextView tv_next;
    private TextView tv_record;
    private String POS_NUMBER = "";
    private String POS_UID = "";

    @Override
    public void initComponents() {
        // Both values are read once here. An absent extra yields null, and null is forwarded
        // unchanged by the buttons below.
        POS_NUMBER = getIntent().getStringExtra("POS_NUMBER");
        POS_UID = getIntent().getStringExtra("POS_UID");
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_tuiguang_info);
        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_record = (TextView) findViewById(R.id.tv_record);
    }

    @Override
    public void initListener() {
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("POS_NUMBER", POS_NUMBER);
                intent.putExtra("POS_UID", POS_UID);
                intent.setClass(TuiguangInfoActivity.this, POSNextListActivity.class);
                startActivity(intent);
            }
        });
        tv_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("POS_NUMBER", POS_NUMBER);
                intent.setClass(TuiguangInfoActivity.this, PosRecordActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("推广信息");
    }
}
