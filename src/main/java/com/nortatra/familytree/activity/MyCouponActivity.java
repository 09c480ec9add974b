/*
 * Shows the user's coupons in three tabs whose titles are added by a runnable posted to the
 * application handler with a 500 ms delay. That runnable builds one CouponTypeFragment per title,
 * reusing any fragment the FragmentManager already holds under the tag FragmentPagerAdapter gives
 * page i, and only then sets the adapter and binds the TabLayout. Selecting a tab tells the
 * fragment at that index to load its data. The HttpListener callbacks have empty bodies.
 */
package com.nortatra.familytree.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.fragment.CouponTypeFragment;
import com.nortatra.familytree.nohttp.HttpListener;
import com.yanzhenjie.nohttp.rest.Response;

import customviews.mainvp.CstViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 类注释：我的优惠券页面
 */
public class MyCouponActivity extends BaseActivity implements HttpListener<JSONObject> {

    private TabLayout tl_tab;
    private CstViewPager view_pager;
    private ArrayList<String> titleList;
    /**
     * Indexes in list_fragment match tab positions, and the adapter reads it by position, so it
     * must hold at least as many entries as titleList.
     */
    private List<CouponTypeFragment> list_fragment;
    private TabAdapter tabAdapter;
    @Override
    public void initComponents() {
        titleList=new ArrayList<>();
        list_fragment=new ArrayList<>();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_coupon);
        tl_tab = (TabLayout) findViewById(R.id.tl_tab);
        view_pager = (CstViewPager) findViewById(R.id.view_pager);
    }

    @Override
    public void initListener() {
        tl_tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                CouponTypeFragment couponTypeFragment = list_fragment.get(position);
                // The tab position is used as an index into list_fragment, which is filled before
                // the adapter and tabs are set up.
                couponTypeFragment.loadNetData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


    }

    @Override
    public void initData() {
        titleLeftAndCenter("我的优惠券");
        // The tab mode is set here, before the delayed runnable adds the tabs.
        tl_tab.setTabMode(TabLayout.MODE_FIXED    );
        getTitleList();
    }

    private  void  getTitleList(){
        FamilyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> new_list = new ArrayList<String>();
                new_list.add("未使用");
                new_list.add("已使用");
                new_list.add("已过期");
                titleList.clear();
                titleList.addAll(new_list);
                for (int i=0;i<titleList.size();i++) {
                    // The tag "android:switcher:<pager id>:<i>" is the one FragmentPagerAdapter
                    // uses, so a fragment kept by the FragmentManager is reused in place of a
                    // second instance.
                    Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + view_pager.getId() + ":" + i);
                    // A new fragment gets its index as a string argument: "0", "1" or "2".
                    CouponTypeFragment couponTypeFragment = restored instanceof CouponTypeFragment ? (CouponTypeFragment) restored : CouponTypeFragment.newInstance(i+"");
                    list_fragment.add(couponTypeFragment);
                }
                tabAdapter =new TabAdapter(getSupportFragmentManager());
                view_pager.setAdapter(tabAdapter);
                tl_tab.setupWithViewPager(view_pager);
            }
        },500);
    }
    @Override
    public void onSucceed(int what, Response<JSONObject> response) {

    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }

    public class TabAdapter extends FragmentPagerAdapter {



        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return list_fragment.get(position);
        }

        @Override
        public int getCount() {
            return titleList.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index within titleList; with three titles, position 4 maps to
            // 1.
            int p =  position % titleList.size();
            return titleList.get(p);
        }
        /**
         * Leaving destroyItem empty keeps pages that scroll out of range attached, so their
         * fragments are not torn down.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }
}
