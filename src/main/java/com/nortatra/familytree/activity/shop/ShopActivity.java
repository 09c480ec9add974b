/*
 * Loads the shop's goods categories from the server and turns them into scrollable tabs over a
 * pager, with one ComLvFragment per category id. titleList and list_fragment are filled together
 * in onSucceed and read by TabAdapter, so index i in both lists refers to the same category. Only
 * after both lists are filled is the adapter built and the tabs bound to the pager. Selecting a
 * tab then asks that tab's fragment to load its own data.
 */
package com.nortatra.familytree.activity.shop;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.fragment.ComLvFragment;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.vo.ClassifyTitleBean;
import com.lidroid.xutils.util.LogUtils;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.mainvp.CstViewPager;

import java.util.ArrayList;
import java.util.List;

public class ShopActivity extends BaseActivity implements HttpListener<JSONObject> {
    private TabLayout tl_tab;
    private CstViewPager vp_classify;
    private ArrayList<ClassifyTitleBean> titleList;
    /**
     * Kept index-aligned with titleList; the tab listener and TabAdapter.getItem both look up
     * fragments by tab position.
     */
    private List<ComLvFragment> list_fragment;
    private TabAdapter tabAdapter;

    @Override
    public void initComponents() {
        titleList = new ArrayList<>();
        list_fragment = new ArrayList<>();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_shop);
        tl_tab = (TabLayout) findViewById(R.id.tl_tab);
        vp_classify = (CstViewPager) findViewById(R.id.vp_classify);
    }

    @Override
    public void initListener() {
        tl_tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs exist only after setupWithViewPager in onSucceed, by which time
                // list_fragment holds one fragment per tab, so this position is in range.
                int position = tab.getPosition();
                ComLvFragment fragment = list_fragment.get(position);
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
        titleLeftAndCenter("姓氏商城");
        // Scrollable mode lets any number of categories fit in one row of tabs.
        tl_tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        getTitleList();
    }

    private void getTitleList() {
        Request request = new FastJsonRequest(HttpAddress.CLASSIFY_TITLE_LIST);
        request.add("userId", SPUtil.getString(this, "userId"));
        // Code 0 is the only request code this screen sends, matching the single branch in
        // onSucceed.
        request(0, request, this, true, false);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();
        if (jsonObject != null) {
            if (0 == what) {
                if (StringUtil.isEmpty(jsonObject.getString("code"))) {

                } else {
                    if (jsonObject.getString("code").equals("2000")) {
                        // Any exception while reading data or goods_category, or while building
                        // the tabs, is only logged, leaving the pager without an adapter.
                        try {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            List<ClassifyTitleBean> classifyTitleBeanList = JSON.parseArray(jsonObject1.getString("goods_category"), ClassifyTitleBean.class);
                            titleList.clear();
                            titleList.addAll(classifyTitleBeanList);
                            for (int i = 0; i < titleList.size(); i++) {
                                ComLvFragment fragment = ComLvFragment.newInstance(titleList.get(i).id);
                                list_fragment.add(fragment);
                            }
                            // The adapter is built only after both lists are filled, because
                            // getCount and getItem read them directly.
                            tabAdapter = new TabAdapter(getSupportFragmentManager());
                            vp_classify.setAdapter(tabAdapter);
                            // Tab labels come from getPageTitle.
                            tl_tab.setupWithViewPager(vp_classify);
                        } catch (Exception e) {
                            LogUtils.d(e.toString());
                        }
                    } else {
                        ToastUtil.showToast(jsonObject.getString("msg"));
                    }
                }
            }
        }
    }

    /**
     * Failures are ignored, with no message and no retry, so the screen stays without tabs.
     */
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
            // The count comes from titleList while getItem indexes list_fragment, so both lists
            // must have the same size.
            return titleList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions are below titleList.size(), so the modulo returns the position itself,
            // e.g. position 2 of 5 gives 2.
            return titleList.get(position % titleList.size()).name;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }

}
