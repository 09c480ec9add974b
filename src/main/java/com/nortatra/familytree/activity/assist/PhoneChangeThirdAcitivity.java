/*
 * Final step: it shows the new number from the "phone" extra, and OK simply finishes. When
 * destroyed, by OK or back, it broadcasts the action PhoneChangeFirstActivity registered for, so
 * step one also closes and the flow ends.
 */
package com.nortatra.familytree.activity.assist;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseActivity;

import customviews.cstview.MyTextView;

/**
 * 更换绑定手机第三步
 */
public class PhoneChangeThirdAcitivity extends BaseActivity {

	private MyTextView tv_ok, tv_phone;
	private String phone;

	@Override
	public void initView() {
		setContentView(R.layout.act_changephonethree);
		tv_ok = findViewById(R.id.tv_ok);
		tv_phone = findViewById(R.id.tv_phone);
		MyTextView tv_three = findViewById(R.id.tv_three);
		MyTextView tv_three_text = findViewById(R.id.tv_three_text);
		// Step indicator: step three and its label are highlighted.
		tv_three.setSelected(true);
		tv_three_text.setSelected(true);
	}

	@Override
	public void initComponents() {
		Intent intent = getIntent();
		if (intent != null) {
			phone = intent.getStringExtra("phone");
		}
	}

	@Override
	public void initListener() {
		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initData() {
		titleLeftAndCenter("更换绑定手机");
		tv_phone.setText(phone);
	}

	@Override
	public void onDestroy() {
		Intent intent = new Intent();
		// Must match the IntentFilter action in PhoneChangeFirstActivity, or step one stays open.
		intent.setAction("com.nortatra.familytree.activity.assist.PhoneChangeFirstActivity");
		sendBroadcast(intent);
		super.onDestroy();
	}
}
