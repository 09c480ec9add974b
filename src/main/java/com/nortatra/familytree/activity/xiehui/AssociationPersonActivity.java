/*
 * Hosts two tab fragments, PersonFragment and VerifyFragment, in one container, switching between
 * them and keeping each once created. The union id and admin flag come from the intent; an
 * is_admin of 0 hides the tab bar, leaving only the first tab reachable. Each tab click sets both
 * labels' selected state and then calls showFragment.
 */
package com.nortatra.familytree.activity.xiehui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseActivity;

/**
 * 个人中心
 *
 */
public class AssociationPersonActivity extends BaseActivity {

    private TextView tv_xiehui, tv_mine;
    private LinearLayout ll_title;

    /**
     * Public fields holding the intent's union_id and is_admin; is_admin is 0 when the extra is
     * absent.
     */
    public String union_id;
    public int is_admin;
    private Fragment currentFragment;

    @Override
    public void initComponents() {

        union_id = getIntent().getStringExtra("union_id");
        is_admin = getIntent().getIntExtra("is_admin", 0);

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_xiehui_person);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        tv_xiehui = (TextView) findViewById(R.id.tv_xiehui);
        tv_mine = (TextView) findViewById(R.id.tv_mine);
    }

    @Override
    public void initListener() {
        tv_xiehui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_xiehui.setSelected(true);
                tv_mine.setSelected(false);
                showFragment(0);
            }
        });
        tv_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_xiehui.setSelected(false);
                tv_mine.setSelected(true);
                showFragment(1);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("个人中心");
        // Values other than 0 and 1 leave the tab bar as the layout defines it.
        if (is_admin == 0) {
            ll_title.setVisibility(View.GONE);
        } else if (is_admin == 1) {
            ll_title.setVisibility(View.VISIBLE);
        }
        tv_xiehui.setSelected(true);
        tv_mine.setSelected(false);
        showFragment(0);
    }


    /**
     * 显示fragment
     */
    private void showFragment(int index) {
        // Fragments are found by the tag "0" or "1", so one already added is reused instead of
        // created again.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("" + index);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment == null) {
            // Only indexes 0 and 1 create a fragment.
            if (index == 0) {
                fragment = new PersonFragment();
            } else if (1 == index) {
                fragment = new VerifyFragment();
            }
            transaction.add(R.id.fl_common, fragment, "" + index);
        }

        // On the first call nothing is hidden or shown explicitly; the new fragment is visible
        // because it was just added.
        if (currentFragment != null) {
            transaction.hide(currentFragment);
            currentFragment.setUserVisibleHint(false);
            transaction.show(fragment);
        }
        transaction.commit();

        // The fragment is recorded as current so the next switch hides it.
        fragment.setUserVisibleHint(true);
        currentFragment = fragment;
    }

}
