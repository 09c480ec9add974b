/*
 * Shows a union's introduction text, passed as the "desc" extra, under a fixed title.
 */
package com.nortatra.familytree.activity.xiehui;

import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseActivity;

import commonutils.StringUtil;

public class UnionDetailsActivity extends BaseActivity {

	private String desc;
	private TextView tv_intro;

	@Override
	public void initComponents() {
		desc = getIntent().getStringExtra("desc");

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_union_details);
		tv_intro = (TextView) findViewById(R.id.tv_intro);
	}

	@Override
	public void initListener() {

	}

	@Override
	public void initData() {
		titleLeftAndCenter("商会介绍");
		// When StringUtil.isEmpty reports desc as empty, the text view keeps whatever text its
		// layout sets.
		if(!StringUtil.isEmpty(desc)){
			tv_intro.setText(desc);
		}
	}

}
