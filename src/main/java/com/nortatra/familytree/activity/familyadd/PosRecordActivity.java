/*
 * Shows two tabs of POS transaction records, each a fragment placed in R.id.fl_common. A summary
 * line shows a total that the first tab's fragment reports through setTotal. Both initData and the
 * tab taps go through showFragment, which reuses a fragment found by its tag "0" or "1" or adds a
 * new one, then hides the one shown before. The tab buttons' selected state is set next to each
 * showFragment call and is not tracked by it.
 */
package com.nortatra.familytree.activity.familyadd;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.fragment.PosDoneFragment;
import com.nortatra.familytree.fragment.PosWellFragment;

public class PosRecordActivity extends BaseActivity implements PosDoneFragment.PosDoneCallBack {

    private TextView tv_done;
    private TextView tv_well;
    private TextView tv_total;
    private Fragment currentFragment;

    /**
     * Filled from the launching intent in initComponents.
     */
    public String POS_NUMBER = "";

    @Override
    public void initComponents() {
        POS_NUMBER = getIntent().getStringExtra("POS_NUMBER");
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_pos_record);
        tv_done = (TextView) findViewById(R.id.tv_done);
        tv_well = (TextView) findViewById(R.id.tv_well);
        tv_total = (TextView) findViewById(R.id.tv_total);
    }

    @Override
    public void initListener() {
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_done.setSelected(true);
                tv_well.setSelected(false);
                showFragment(0);
            }
        });
        tv_well.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_done.setSelected(false);
                tv_well.setSelected(true);
                showFragment(1);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("交易明细");
        tv_done.setSelected(true);
        tv_well.setSelected(false);
        showFragment(0);
    }

    /**
     * 动态切换 Fragment
     */
    private void showFragment(int i) {
        // The tag is the tab index as a string, so a fragment restored by the fragment manager is
        // found and reused instead of being added a second time.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("" + i);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fragment == null) {
            if (i == 0) {
                fragment = new PosDoneFragment();
            } else if(1 == i){
                fragment = new PosWellFragment();
            }
            ft.add(R.id.fl_common, fragment, "" + i);
        }
        // On the first call only a restored fragment of the other tab is hidden, and the newly added fragment is visible by default.
        if (currentFragment == null) {
            // 1 - i is the other tab's tag: for i = 0 it looks up "1", and for i = 1 it looks up
            // "0".
            currentFragment = getSupportFragmentManager().findFragmentByTag("" + (1 - i));
        }
        if (currentFragment != null) {
            ft.hide(currentFragment);
            currentFragment.setUserVisibleHint(false);
            ft.show(fragment);
        }
        ft.commit();
        // The hint is set on the target fragment whether it was just added or already present.
        fragment.setUserVisibleHint(true);
        currentFragment = fragment;
    }

    @Override
    public void setTotal(String n) {
        tv_total.setText("未结算pos机交易总额：" + n);
    }
}
