/*
 * Has no layout of its own. initData copies both extras into a RESULT_OK result and finishes
 * immediately, so a missing extra reaches the caller as null.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;

import com.nortatra.familytree.base.BaseActivity;

/**
 * 小视频录制结束后的落脚页：把录制器给的 "video_uri" 和 "video_screenshot" 交回发起录制的界面
 * （它在 onActivityResult 里以请求码 1000 读取）。
 */
public class SendSmallVideoActivity extends BaseActivity {

    @Override
    public void initComponents() {
    }

    @Override
    public void initView() {
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initData() {
        Intent result = new Intent();
        result.putExtra("video_uri", getIntent().getStringExtra("video_uri"));
        result.putExtra("video_screenshot", getIntent().getStringExtra("video_screenshot"));
        setResult(RESULT_OK, result);
        finish();
    }
}
