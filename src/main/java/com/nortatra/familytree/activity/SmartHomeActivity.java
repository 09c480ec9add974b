/*
 * Shows the smart home screen: it only sets the act_smart_home layout and the title text, with no
 * listeners or data.
 */
package com.nortatra.familytree.activity;

import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseActivity;

public class SmartHomeActivity extends BaseActivity {
    @Override
    public void initComponents() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.act_smart_home);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        titleLeftAndCenter("智能家居");
    }
}
