/*
 * Hosts three tab buttons that switch a shared container among three fragments, plus a back button
 * that finishes the activity. Each tab click marks its own button selected, clears the other two
 * and calls showFragment with index 0, 1 or 2. Fragments are created when first shown and tagged
 * with their index string. Later switches look them up by that tag, then hide the old fragment and
 * show the found one.
 */
package com.nortatra.familytree.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.fragment.MyNeedFragment;
import com.nortatra.familytree.fragment.MySayingHallFragment;
import com.nortatra.familytree.fragment.NeedJoinFragment;

import customviews.cstview.MyTextView;

public class MyNeedActivity extends BaseActivity implements View.OnClickListener{
	private MyTextView tv_left;
	private MyTextView left_fg,center_frg,right_frg;
	private Fragment currentFragment;

	@Override
	public void initComponents() {
		
	}

	@Override
	public void initView() {
		setContentView(R.layout.act_myneed);
		tv_left=(MyTextView) findViewById(R.id.tv_left);
		left_fg=(MyTextView) findViewById(R.id.left_frg);
		center_frg=(MyTextView) findViewById(R.id.center_frg);
		right_frg=(MyTextView) findViewById(R.id.right_frg);
	}

	@Override
	public void initListener() {
		tv_left.setOnClickListener(this);
		left_fg.setOnClickListener(this);
		center_frg.setOnClickListener(this);
		right_frg.setOnClickListener(this);
	}

	@Override
	public void initData() {
		left_fg.setSelected(true);
		center_frg.setSelected(false);
		right_frg.setSelected(false);
		showFragment(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
		case R.id.left_frg:
			left_fg.setSelected(true);
			center_frg.setSelected(false);
			right_frg.setSelected(false);
			showFragment(0);
			break;
		case R.id.center_frg:
			center_frg.setSelected(true);
			left_fg.setSelected(false);
			right_frg.setSelected(false);
			showFragment(1);
			break;
		case R.id.right_frg:
			center_frg.setSelected(false);
			left_fg.setSelected(false);
			right_frg.setSelected(true);
			showFragment(2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs the hide and show in one transaction and moves the user-visible hint from the old
	 * fragment to the new one, so only the fragment on screen reports itself visible.
	 */
	private void showFragment(int num){
		Fragment	tempFragmet=getSupportFragmentManager().findFragmentByTag(""+num);
		FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        if (tempFragmet==null) {
        	if(num == 0){
        		tempFragmet=new MySayingHallFragment();
        	}else if(1 == num){
        		tempFragmet=new MyNeedFragment();
        	}else if(2 == num){
        		tempFragmet=new NeedJoinFragment();
        	}
           transaction.add(R.id.fl_common,tempFragmet,""+num); 
        }
        // On the first call there is nothing to hide, and the freshly added fragment is visible by
        // default, so show is only needed once a previous fragment exists.
        if(currentFragment != null){
        	transaction.hide(currentFragment);
        	currentFragment.setUserVisibleHint(false);
        	transaction.show(tempFragmet);
        }
		 transaction.commit();
		 tempFragmet.setUserVisibleHint(true);
		 currentFragment=tempFragmet;
	}
}
