/*
 * Hosts four video tabs (家人, 父母, 孩子, 朋友) for the user in the "uid" extra, each a ViedoFragment
 * kept in list_fragment and served to the ViewPager by TabAdapter. initData checks whether the
 * viewer is that user: if so it shows the upload button and sets flag, otherwise it titles the
 * page from the "name" extra. Selecting a tab asks that fragment to load data and releases every
 * JZVideoPlayer, and pausing or pressing back also goes through the player. onResume reads the
 * new_viedo and edit_viedo preference keys, reloads the tab they name and resets each key to "0".
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.nortatra.familytree.R;
import com.nortatra.familytree.base.TopActivity;
import com.nortatra.familytree.fragment.ViedoFragment;

import commonutils.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class ViedoActivity extends TopActivity {


    private TabLayout tl_tab;
    private ViewPager vp_pager;
    private List<ViedoFragment> list_fragment;
    private TabAdapter tabAdapter;
    private String uid;
    private TextView tv_right;
    /**
     * True only when the logged-in uid equals the viewed uid, the same case that shows the upload
     * button.
     */
    public boolean flag;

    @Override
    public void initComponents() {
        uid = getIntent().getStringExtra("uid");
        getIntent().getStringExtra("name");
        list_fragment = new ArrayList<>();

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_viedo);

        tl_tab = (TabLayout) findViewById(R.id.tl_tab);
        vp_pager = (ViewPager) findViewById(R.id.vp_pager);
        tv_right = (TextView) findViewById(R.id.tv_right);

    }

    /**
     * snackbar提示框修改样式
     * @param snackbar
     * @param messageColor
     * @param backgroundColor
     */
    public void setSnackbarColor(Snackbar snackbar, int messageColor, int backgroundColor ) {
        // The text view is looked up inside the Snackbar's own view by the support library's
        // snackbar_text id.
        View view = snackbar.getView();
        if (view != null) {
            view.setBackgroundColor(backgroundColor);
            ((TextView) view.findViewById(R.id.snackbar_text)).setTextColor(messageColor);
        }
    }

    @Override
    public void initListener() {
        tl_tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // The tab position indexes list_fragment directly, which works because the tabs
                // come from the same adapter in the same order.
                ViedoFragment viedoFragment = list_fragment.get(position);

                viedoFragment.loadData(uid,ViedoActivity.this);

                // Stops any video still playing in the previous tab.
                JZVideoPlayer.releaseAllVideos();

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload screen is reached only through this button, which initData hides
                // unless the viewer owns the videos.
                startActivity(new Intent(ViedoActivity.this,NewViedoActivity.class));
            }
        });
    }

    @Override
    public void initData() {
        tv_right.setText("上传视频");

        // Comparing SPUtil's value against uid keeps the call safe when the "uid" extra is absent.
        if (SPUtil.getString(this,"uid").equals(uid)) {
            super.titleLeftAndCenter("幸福视频");
            tv_right.setVisibility(View.VISIBLE);
            flag = true;
        }else{
            super.titleLeftAndCenter(getIntent().getStringExtra("name")+"的视频");
            tv_right.setVisibility(View.GONE);
            flag = false;
        }

        // The order here must match getPageTitle, because position 0 to 3 selects both the
        // fragment and its label.
        list_fragment.add(new ViedoFragment().setUrl("家人").setActivity(this));
        list_fragment.add(new ViedoFragment().setUrl("父母").setActivity(this));
        list_fragment.add(new ViedoFragment().setUrl("孩子").setActivity(this));
        list_fragment.add(new ViedoFragment().setUrl("朋友").setActivity(this));

        tabAdapter = new TabAdapter(getSupportFragmentManager());
        vp_pager.setAdapter(tabAdapter);

        tl_tab.setupWithViewPager(vp_pager);
    }

    public class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position beyond 3 gets an empty title.
            String title = "";
            switch (position) {
                case 0:
                    title = "家人";
                    break;
                case 1:
                    title = "父母";
                    break;
                case 2:
                    title = "孩子";
                    break;
                case 3:
                    title = "朋友";
                    break;
            }
            return title;
        }

        @Override
        public Fragment getItem(int position) {
            return list_fragment.get(position);
        }

        @Override
        public int getCount() {
            return list_fragment.size();
        }

        /**
         * Left empty, so the base class never detaches a fragment that scrolls off screen, and
         * each of the four fragments stays attached with its state.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // When the player consumes the press, for example to leave full screen, the activity is
        // not closed.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each key holds a one-based tab index, or "0" when nothing is pending.
        String new_viedo = SPUtil.getString(this,"new_viedo","0");
        String edit_viedo = SPUtil.getString(this,"edit_viedo","0");

        if (!"0".equals(new_viedo)){
            int index = Integer.parseInt(new_viedo);
            // Example: new_viedo "3" gives index 3, which selects list_fragment.get(2), the 孩子
            // tab.
            ViedoFragment fragment = list_fragment.get(index-1);
            fragment.loadNetData(uid,this);
            // Reset to "0" so the reload happens once and not on every later resume.
            SPUtil.putString(this,"new_viedo","0");
        }

        if (!"0".equals(edit_viedo)){
            // The same one-based mapping as new_viedo, applied to an edited video.
            int index = Integer.parseInt(edit_viedo);
            ViedoFragment fragment = list_fragment.get(index-1);
            fragment.loadNetData(uid,this);
            SPUtil.putString(this,"edit_viedo","0");
        }
    }
}
