/*
 * Lets the user edit a name and hands it back to the caller. The field is prefilled from the
 * "name" extra. On confirm, the trimmed text is returned under "name" with result code 10086 and
 * the screen closes.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseActivity;

import commonutils.StringUtil;

import customviews.cstview.MyEditText;

/**
 * 描述：设置名称
 */
public class SetNameActivity extends BaseActivity {

    private TextView tv_title;
    private MyEditText et_data;
    private TextView tv_right;
    private String name;

    @Override
    public void initComponents() {
        name = getIntent().getStringExtra("name");
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_editsetname);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_data = (MyEditText) findViewById(R.id.et_data);
        tv_right = (TextView) findViewById(R.id.tv_right);
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // No empty check here, so blank or whitespace-only input comes back as an empty
                // string.
                intent.putExtra("name", et_data.getText().toString().trim());
                setResult(10086,intent);
                finish();
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("设置名称");
        tv_title.setText("设置名称");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("确认");
        // This if has no braces and guards only the setText call; setSelection always runs.
        if (!StringUtil.isEmpty(name))
        et_data.setText(name);
        // Puts the cursor after the prefilled text; with no name the length is 0, so the cursor
        // sits at the start.
        et_data.setSelection(et_data.length());
    }
}
