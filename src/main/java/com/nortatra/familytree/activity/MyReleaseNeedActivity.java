/*
 * Displays the act_my_release_need layout under its title bar; it registers no listeners and loads
 * no data.
 */
package com.nortatra.familytree.activity;

import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseActivity;

public class MyReleaseNeedActivity extends BaseActivity {


    @Override
    public void initComponents() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.act_my_release_need);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        titleLeftAndCenter("我发布的需求");
    }

}
