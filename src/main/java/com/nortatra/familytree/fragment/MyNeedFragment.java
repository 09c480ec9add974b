/*
 * Shows two tabs, each backed by a child fragment in the fl_common container: the left tab holds
 * NeedUndoFragment and the right tab holds NeedDoneFragment. onCreateView and each tab click mark
 * the chosen tab as selected and call showFragment. showFragment finds the child by its tag,
 * creates and adds it the first time, hides the previous child and has the shown one load. Each
 * child gets the host activity captured in BaseFragment.onAttach.
 */
package com.nortatra.familytree.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseFragment;

import customviews.cstview.MyTextView;

/**
 * 我的需求：进行中（NeedUndoFragment）和已完成（NeedDoneFragment）两个列表，
 * 由 MyNeedActivity 直接 new 出，按 MyNeedActivity 的方式切换。
 */
public class MyNeedFragment extends BaseFragment implements View.OnClickListener {
    private MyTextView left_frg, right_frg;
    private Fragment currentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_my_need, null);
        left_frg = (MyTextView) view.findViewById(R.id.left_frg);
        right_frg = (MyTextView) view.findViewById(R.id.right_frg);
        left_frg.setOnClickListener(this);
        right_frg.setOnClickListener(this);
        left_frg.setSelected(true);
        right_frg.setSelected(false);
        showFragment(0);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_frg:
                left_frg.setSelected(true);
                right_frg.setSelected(false);
                showFragment(0);
                break;
            case R.id.right_frg:
                left_frg.setSelected(false);
                right_frg.setSelected(true);
                showFragment(1);
                break;
        }
    }

    /**
     * Each list is tagged "0" or "1" in this fragment's own manager, created once, then only hidden
     * or shown; it loads the first time it is shown.
     */
    private void showFragment(int num) {
        // Uses the child fragment manager, so these lists are tied to this fragment rather than to
        // the activity.
        Fragment tempFragmet = getChildFragmentManager().findFragmentByTag("" + num);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (tempFragmet == null) {
            if (num == 0) {
                tempFragmet = new NeedUndoFragment().setActivity(activity);
            } else {
                tempFragmet = new NeedDoneFragment().setActivity(activity);
            }
            transaction.add(R.id.fl_common, tempFragmet, "" + num);
        }
        // On the first call nothing is current, so the fragment is only added; later calls hide
        // the old one and show the chosen one, and clicking the tab already shown hides and
        // re-shows the same fragment.
        if (currentFragment != null) {
            transaction.hide(currentFragment);
            transaction.show(tempFragmet);
        }
        transaction.commit();
        // loadData is called on every switch to a tab, whether its fragment was just created or
        // found by its tag.
        if (num == 0) {
            ((NeedUndoFragment) tempFragmet).loadData();
        } else {
            ((NeedDoneFragment) tempFragmet).loadData();
        }
        currentFragment = tempFragmet;
    }
}
