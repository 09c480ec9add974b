/*
 * Screen shown after a purchase, titled 购买成功, with two exits: one opens the order list
 * (MyOrderActivity) and the other opens MainActivity.
 */
package com.nortatra.familytree.activity.shop;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nortatra.familytree.MainActivity;
import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseActivity;

public class PayResultActivity extends BaseActivity {
    private TextView tv_buy_record, tv_return;

    @Override
    public void initComponents() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_pay_result);
        tv_buy_record = (TextView) findViewById(R.id.tv_buy_record);
        tv_return = (TextView) findViewById(R.id.tv_return);
    }

    @Override
    public void initListener() {
        tv_buy_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() is never called, so this screen stays on the back stack beneath
                // whichever activity is opened.
                Intent intent = new Intent(PayResultActivity.this, MyOrderActivity.class);
                startActivity(intent);
            }
        });
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayResultActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("购买成功");

    }
}
