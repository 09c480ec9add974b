/*
 * Shows coupon details for one id in three tabs, unused, used and expired, each backed by a
 * ShopCouponDetailFragment built from the id extra and the tab index. The titles and fragments are
 * created on the application handler 300 ms after initData, and only then is the pager adapter set
 * and the tab bar bound to it. titleList and list_fragment are filled in the same pass so their
 * indexes match, which TabAdapter and the tab listener rely on. Selecting a tab asks its fragment
 * to load its data.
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
import com.nortatra.familytree.fragment.ShopCouponDetailFragment;
import com.nortatra.familytree.nohttp.HttpListener;
import com.yanzhenjie.nohttp.rest.Response;

import customviews.mainvp.CstViewPager;

import java.util.ArrayList;
import java.util.List;

public class ShopCouponDetailActivity extends BaseActivity implements HttpListener<JSONObject> {

    private TabLayout tl_tab;
    private CstViewPager view_pager;

    private TabAdapter tabAdapter;
    private ArrayList<String> titleList;
    private List<ShopCouponDetailFragment> list_fragment;


    @Override
    public void initComponents() {
        titleList = new ArrayList<>();
        list_fragment = new ArrayList<>();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_coupon_detail);
        tl_tab = (TabLayout) findViewById(R.id.tl_tab);
        view_pager = (CstViewPager) findViewById(R.id.view_pager);
    }

    @Override
    public void initListener() {
        tl_tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Tabs exist only after setupWithViewPager in getTitleList, by which point
                // list_fragment already holds one fragment per tab.
                ShopCouponDetailFragment fragment = list_fragment.get(position);
                fragment.loadNetData();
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
        titleLeftAndCenter("优惠券明细");
        tl_tab.setTabMode(TabLayout.MODE_FIXED);
        getTitleList();
    }

    /**
     * 获取标题
     */
    private void getTitleList(){
        FamilyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> list = new ArrayList<>();
                list.add("未使用");
                list.add("已使用");
                list.add("已过期");

                titleList.clear();
                titleList.addAll(list);

                for(int i=0; i<titleList.size(); i++){
                    // The second argument is the tab index as text, "0" for unused through "2" for
                    // expired, and the id is the extra set by the calling screen.
                    ShopCouponDetailFragment fragment = ShopCouponDetailFragment.newInstance(getIntent().getStringExtra("id"), ""+i);
                    list_fragment.add(fragment);
                }
                // The adapter is created only after both lists are filled, because getCount and
                // getItem read them directly.
                tabAdapter = new TabAdapter(getSupportFragmentManager());
                view_pager.setAdapter(tabAdapter);
                tl_tab.setupWithViewPager(view_pager);

            }
        }, 300);
    }



    @Override
    public void onSucceed(int what, Response<JSONObject> response) {

    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }


    /**
     * ViewPagerAdapter
     */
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
        /**
         * Left empty without calling super, so pages that scroll out of range are not removed from
         * the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index in range; with three titles, position 4 would map to
            // title 1.
            return titleList.get(position % titleList.size());
        }
    }

}
