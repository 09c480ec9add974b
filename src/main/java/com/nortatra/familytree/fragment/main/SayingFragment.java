/*
 * Hosts three tab fragments in one container, switching between them by hiding and showing, and
 * owns a bottom popup that sets a region and text filter for whichever tab is visible. Tab clicks
 * set showType and call showFragment, which finds or creates the fragment tagged with that number
 * and records it as currentFragment. Applying the filter stores the text in the static
 * inputContent and reloads currentFragment from page 1, relying on showType and currentFragment
 * being kept in step.
 */
package com.nortatra.familytree.fragment.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.MyNeedActivity;
import com.nortatra.familytree.base.BaseFragment;
import com.nortatra.familytree.base.TopActivity;

import commonutils.GeneralUtil;

import customviews.cstview.MyTextView;

public class SayingFragment extends BaseFragment implements View.OnClickListener {


    private View frag_saying;
    private TopActivity topActivity;

    /**
     * Index of the visible tab: 0 for SayingHallFragment, 1 for NeedHallFragment, 2 for
     * FamilyStoryFragment; its string form is also the tag used in the fragment manager.
     */
    private int showType = 0;
    private PopupWindow popWindowFilter;
    private MyTextView left_frg;
    private MyTextView center_frg;
    private MyTextView right_frg;
    private FrameLayout fl_common;
    private View popFilter;
    /**
     * The tab fragment shown last; it is null until the first showFragment call, which changes how
     * that call hides the other tabs.
     */
    private Fragment currentFragment;
    private LinearLayout ll_center;
    private ImageView iv_right;
    private Spinner sp_province;
    private Spinner sp_city;
    private Spinner sp_area;
    /**
     * Static so that NeedHallFragment can read it when building its request. It is replaced each
     * time the filter button in the popup is pressed.
     */
    public static String inputContent = "";
    private RelativeLayout rl_pop;
    private MyTextView tv_left;
    private EditText et_family;
    private MyTextView tv_filter;

    /**
     * initComponents must run first because initView finds the filter controls inside the popup
     * view it inflates, and initData runs last because showFragment needs topActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frag_saying = inflater.inflate(R.layout.act_frg_common, null);
        initComponents();
        initView();
        initListener();
        initData();

        return frag_saying;
    }

    /**
     * The host activity must be a TopActivity or the cast throws; its fragment manager holds the
     * tab fragments.
     */
    public void initComponents() {
        popFilter = View.inflate(getContext(), R.layout.pop_distriction_filter, null);
        popWindowFilter = getPopupWindow(popFilter);
        topActivity = (TopActivity) getActivity();
    }

    public void initView() {
        tv_left = (MyTextView) frag_saying.findViewById(R.id.tv_left);
        left_frg = (MyTextView) frag_saying.findViewById(R.id.left_frg);
        center_frg = (MyTextView) frag_saying.findViewById(R.id.center_frg);
        right_frg = (MyTextView) frag_saying.findViewById(R.id.right_frg);
        iv_right = (ImageView) frag_saying.findViewById(R.id.iv_right);
        fl_common = (FrameLayout) frag_saying.findViewById(R.id.fl_common);

        //pop
        ll_center = (LinearLayout) popFilter.findViewById(R.id.ll_center);
        rl_pop = (RelativeLayout) popFilter.findViewById(R.id.rl_pop);
        et_family = (EditText) popFilter.findViewById(R.id.et_family);
        tv_filter = (MyTextView) popFilter.findViewById(R.id.tv_filter);
        sp_province = (Spinner) popFilter.findViewById(R.id.sp_province);
        sp_city = (Spinner) popFilter.findViewById(R.id.sp_city);
        sp_area = (Spinner) popFilter.findViewById(R.id.sp_area);
    }

    public void initListener() {
        tv_filter.setOnClickListener(this);
        rl_pop.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        ll_center.setOnClickListener(this);
        left_frg.setOnClickListener(this);
        center_frg.setOnClickListener(this);
        right_frg.setOnClickListener(this);
        tv_left.setOnClickListener(this);

    }

    /**
     * setCompoundDrawables draws a drawable only within its bounds, so they are set to the icon's
     * minimum size first. The left margin is 10 dp converted to pixels. The first tab starts
     * selected and shown, matching the initial showType of 0.
     */
    public void initData() {
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_xuqiu);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_left.setCompoundDrawables(drawable, null, null, null);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)tv_left.getLayoutParams();
        p.setMargins(GeneralUtil.DPtoPX(10,activity),0,0,0);
        tv_left.setLayoutParams(p);
        left_frg.setText("家乡话");
        center_frg.setText("需求大厅");
        right_frg.setText("家族故事");
        et_family.setHint("在此输入详细内容");
        left_frg.setSelected(true);
        center_frg.setSelected(false);
        right_frg.setSelected(false);
        showFragment(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.center_frg: //需求大厅
                // passPlayer, when set, is stopped before leaving for tabs 1 or 2; switching to
                // tab 0 stops nothing.
                if (SayingHallFragment.passPlayer!=null){
                    SayingHallFragment.passPlayer.stopPaly();
                }
                showType = 1;
                left_frg.setSelected(false);
                right_frg.setSelected(false);
                center_frg.setSelected(true);
                showFragment(showType);
                break;

            case R.id.iv_right:
                // Reopening the filter discards earlier text in the input box, and the region
                // spinners are set up again.
                et_family.setText("");
                initCityLink(sp_province, sp_city, sp_area);
                // The popup opens anchored to the bottom of the tab container.
                popWindowFilter.showAtLocation(fl_common, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.left_frg:
                showType = 0;
                left_frg.setSelected(true);
                center_frg.setSelected(false);
                right_frg.setSelected(false);
                showFragment(showType);

                break;
            case R.id.right_frg:
                if (SayingHallFragment.passPlayer!=null){
                    SayingHallFragment.passPlayer.stopPaly();
                }
                showType = 2;
                left_frg.setSelected(false);
                center_frg.setSelected(false);
                right_frg.setSelected(true);
                showFragment(showType);
                break;
            // Clicking rl_pop inside the popup closes it without applying the filter.
            case R.id.rl_pop:
                popWindowFilter.dismiss();
                break;
            case R.id.tv_filter:
                // The text is stored even when empty, so an empty box replaces any earlier text on
                // the next request that reads inputContent.
                inputContent = et_family.getText().toString();
                popWindowFilter.dismiss();
                // The casts depend on currentFragment being the fragment for showType, which holds
                // because each tab click sets both together; every branch restarts its tab at page
                // 1.
                if (showType == 0) {
                    SayingHallFragment sayingHallFragment = (SayingHallFragment) currentFragment;
                    sayingHallFragment.currentPage = 1;
                    sayingHallFragment.getList();
                } else if (showType == 1) {
                    NeedHallFragment needHallFragment = (NeedHallFragment) currentFragment;
                    needHallFragment.currentPage = 1;
                    needHallFragment.sendNeedHallReq();
                } else {
                    FamilyStoryFragment familyStoryFragment = (FamilyStoryFragment) currentFragment;
                    familyStoryFragment.currentPage = 1;
                    familyStoryFragment.getList();
                }
                break;
            case R.id.tv_left:
                startActivity(new Intent(getContext(), MyNeedActivity.class));
            break;
        }
    }

    /**
     * Tags are the tab index as a string, so a fragment the manager has restored is found and
     * reused instead of being added a second time. The visible-hint flags are updated along with
     * hide and show.
     */
    private void showFragment(int showType) {

        Fragment fragment = topActivity.getSupportFragmentManager().findFragmentByTag(showType + "");
        FragmentTransaction transaction = topActivity.getSupportFragmentManager().beginTransaction();
        if (null == fragment) {
            if (showType == 0) {
                fragment = new SayingHallFragment(); //家乡话
            } else if (1 == showType) { //需求大厅
                fragment = new NeedHallFragment();
            } else if (2 == showType) {
                fragment = new FamilyStoryFragment();
            }
            transaction.add(R.id.fl_common, fragment, showType + "");
        }
        // On the first call there is no current fragment. Any tab fragments restored by the
        // manager are hidden, and the requested one is shown.
        if (currentFragment != null) {
            transaction.hide(currentFragment);
            currentFragment.setUserVisibleHint(false);
            transaction.show(fragment);
        } else {
            for (int i = 0; i < 3; i++) {
                Fragment other = topActivity.getSupportFragmentManager().findFragmentByTag(i + "");
                if (other != null && other != fragment) {
                    transaction.hide(other);
                    other.setUserVisibleHint(false);
                }
            }
            transaction.show(fragment);
        }
        // commit only schedules the transaction, so the new fragment's visible hint and
        // currentFragment are set before the hide and show actually run.
        transaction.commit();
        fragment.setUserVisibleHint(true);
        currentFragment = fragment;

    }
}
