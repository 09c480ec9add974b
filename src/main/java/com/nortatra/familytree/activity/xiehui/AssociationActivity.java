/*
 * Hosts two tabs, an association list and the user's own associations, and switches between them
 * by hiding and showing tagged fragments in fl_common. A filter popup starts a search screen. Tab
 * clicks swap which header actions are visible: the filter icon on the list tab, the apply and
 * my-applications buttons on the mine tab. The popup is inflated in initComponents so that
 * initView can look up its child views. The search text leaves through the public static
 * inputContent field, while the region names go into the intent.
 */
package com.nortatra.familytree.activity.xiehui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseActivity;

import customviews.cstview.MyTextView;

public class AssociationActivity extends BaseActivity  {

    private TextView tv_xiehui;
    private TextView tv_mine;
    private PopupWindow popWindowFilter;
    private ImageView iv_right;
    private View popFilter;
    /**
     * The fragment shown now; it stays null until the first showFragment call, which tells that
     * call there is nothing to hide.
     */
    private Fragment currentFragment;
    private TextView tv_right;
    private TextView tv_apply;

    private EditText et_association;
    private MyTextView tv_filter;
    private Spinner sp_province;
    private Spinner sp_city;
    private Spinner sp_area;
    /**
     * Public and static, so other classes can read it without an instance and it outlives this
     * activity; it is cleared each time the filter opens and set only when a search starts.
     */
    public static String inputContent = "";
    private LinearLayout ll_center;
    private RelativeLayout rl_pop;

    @Override
    public void initComponents() {
        //筛选
        popFilter = View.inflate(this, R.layout.pop_association, null);
        // Built before initView, which looks up the spinners and buttons inside popFilter.
        popWindowFilter = getPopupWindow(popFilter);
    }

    @Override
    public void initView() {
        super.setContentView(R.layout.activity_xiehui);
        tv_xiehui = (TextView) super.findViewById(R.id.tv_xiehui);
        tv_mine = (TextView) super.findViewById(R.id.tv_mine);
        iv_right = (ImageView) super.findViewById(R.id.iv_right);
        tv_right = (TextView) super.findViewById(R.id.tv_right);
        tv_apply = (TextView) super.findViewById(R.id.tv_apply);

        // These views belong to the popup content, not the activity layout, so they are found
        // through popFilter.
        ll_center = (LinearLayout) popFilter.findViewById(R.id.ll_center);
        rl_pop = (RelativeLayout) popFilter.findViewById(R.id.rl_pop);
        et_association = (EditText) popFilter.findViewById(R.id.et_association); //协会名
        tv_filter = (MyTextView) popFilter.findViewById(R.id.tv_filter);
        sp_province = (Spinner) popFilter.findViewById(R.id.sp_province);
        sp_city = (Spinner) popFilter.findViewById(R.id.sp_city);
        sp_area = (Spinner) popFilter.findViewById(R.id.sp_area);

    }

    @Override
    public void initListener() {
        tv_xiehui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_xiehui.setSelected(true);
                tv_mine.setSelected(false);
                iv_right.setVisibility(View.VISIBLE);
                tv_right.setVisibility(View.GONE);
                tv_apply.setVisibility(View.GONE);
                showFragment(0);
            }
        });

        tv_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_xiehui.setSelected(false);
                tv_mine.setSelected(true);
                tv_apply.setVisibility(View.VISIBLE);
                iv_right.setVisibility(View.GONE);
                tv_right.setVisibility(View.VISIBLE);
                showFragment(1);
            }
        });

        tv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AssociationActivity.this,MakeAssociationActivity.class));
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AssociationActivity.this,MyApplyActivity.class));
            }
        });

        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { //协会筛选
                inputContent="";
                // The three spinners are handed to initDistrictLink each time the popup opens,
                // before it is shown at the bottom of the window that iv_right belongs to.
                initDistrictLink(sp_province,sp_city,sp_area);
                popWindowFilter.showAtLocation(iv_right, Gravity.BOTTOM, 0, 0);

            }
        });

        // Tapping the popup's outer layout dismisses it.
        rl_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindowFilter.dismiss();
            }
        });

        // An empty click listener makes ll_center consume taps, so taps inside the filter panel do
        // not reach rl_pop and close the popup.
        ll_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        tv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //查询
                inputContent = et_association.getText().toString();
                popWindowFilter.dismiss();
                Intent intent = new Intent();
                // The region names are inherited mCurrent fields, read at the moment of the tap.
                intent.putExtra("mCurrentProviceName",mCurrentProviceName);
                intent.putExtra("mCurrentCityName",mCurrentCityName);
                intent.putExtra("mCurrentDistrictName",mCurrentDistrictName);
                intent.setClass(AssociationActivity.this,SearchResultActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("商会协会");
        tv_right.setText("我的申请");
        // The list tab starts selected, while the visibility of iv_right, tv_right and tv_apply is
        // left to the layout until a tab is clicked.
        tv_xiehui.setSelected(true);
        tv_mine.setSelected(false);
        showFragment(0);
    }

    /**
     * 显示fragment
     *
     * @param index fragment的index
     */
    private void showFragment(int index) {
        // Tags are "0" and "1", and looking the tag up first reuses a fragment already added, so
        // each tab's fragment is created once; only indexes 0 and 1 create one.
        String tag = "" + index;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment == null) {
            if (index == 0) {
                fragment = new AssociationListFragment();
            } else if ( 1 == index) {
                fragment = new AssociationMineFragment();
            }

            transaction.add(R.id.fl_common, fragment, tag);
        }

        // On the first call nothing is hidden and the newly added fragment shows by default;
        // clicking the tab already shown hides and then shows the same fragment in one
        // transaction, which leaves it visible.
        if (currentFragment != null) {
            transaction.hide(currentFragment);
            currentFragment.setUserVisibleHint(false);
            transaction.show(fragment);
        }


        transaction.commit();
        // The new fragment is flagged visible and the old one, above, flagged hidden, for
        // fragments that check the user-visible hint.
        fragment.setUserVisibleHint(true);
        currentFragment = fragment;
    }
}
