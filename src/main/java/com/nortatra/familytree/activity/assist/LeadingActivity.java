/*
 * Builds one LeadingFragment per entry in PAGES and pages through them in a ViewPager via
 * FragAdapter. A fragment lifecycle callback sets each page's tv_goto visibility once that page's
 * view exists. The button is shown only when the fragment's currentPager argument equals the last
 * PAGES entry.
 */
package com.nortatra.familytree.activity.assist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nortatra.familytree.R;
import com.nortatra.familytree.adapter.FragAdapter;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.fragment.LeadingFragment;

import java.util.ArrayList;

/**
 * 引导页：首次启动时由闪屏打开，最后一页的按钮进入登录
 */
public class LeadingActivity extends BaseActivity {

    // 每页的图片资源，LeadingFragment 把它设为背景
    private static final int[] PAGES = {R.mipmap.act_splash_back, R.color.person_bg, R.color.colorSubBack};

    private ViewPager vp_leading;
    private ArrayList<LeadingFragment> fragmentList;

    @Override
    public void initComponents() {
        fragmentList = new ArrayList<>();
        for (int page : PAGES) {
            fragmentList.add(LeadingFragment.newInstance(page));
        }
        // 只有最后一页显示进入按钮
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof LeadingFragment) {
                    // This compares the fragment's stored "currentPager" argument with the last
                    // array value, so it depends on newInstance keeping the value it was given
                    // under that key.
                    boolean isLast = f.getArguments().getInt("currentPager") == PAGES[PAGES.length - 1];
                    ((LeadingFragment) f).tv_goto.setVisibility(isLast ? View.VISIBLE : View.GONE);
                }
            }
        }, false);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_leading);
        vp_leading = (ViewPager) findViewById(R.id.vp_leading);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        vp_leading.setAdapter(new FragAdapter(getSupportFragmentManager(), fragmentList));
    }
}
