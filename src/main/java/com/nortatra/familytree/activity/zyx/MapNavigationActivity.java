/*
 * Reads a name and two coordinates from the intent once, in initComponents, and shows them as
 * plain text labelled latitude and longitude. No map or route is drawn.
 */
package com.nortatra.familytree.activity.zyx;

import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseActivity;

/**
 * 宗亲位置：显示要去的地方（名称和经纬度，"x" 为纬度，"y" 为经度）
 */
public class MapNavigationActivity extends BaseActivity {

    private TextView tv_name, tv_latitude, tv_longitude;
    private String name;
    private double x, y;

    @Override
    public void initComponents() {
        name = getIntent().getStringExtra("name");
        // A missing coordinate extra defaults to 0, so a screen opened without coordinates shows
        // 0.0 for both.
        x = getIntent().getDoubleExtra("x", 0);
        y = getIntent().getDoubleExtra("y", 0);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_map_navigation);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_latitude = (TextView) findViewById(R.id.tv_latitude);
        tv_longitude = (TextView) findViewById(R.id.tv_longitude);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        titleLeftAndCenter("宗亲位置");
        // A missing name shows as blank rather than as the text "null".
        tv_name.setText(name == null ? "" : name);
        tv_latitude.setText("纬度：" + x);
        tv_longitude.setText("经度：" + y);
    }
}
