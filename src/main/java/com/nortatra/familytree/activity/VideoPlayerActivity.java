/*
 * Reads "path" before the layout is built. When it is non-empty, the JZ player is set up in normal
 * window mode and starts playing at once. All playback is released whenever the activity pauses,
 * and back first lets the player handle the press.
 */
package com.nortatra.familytree.activity;

import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseActivity;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import commonutils.StringUtil;

/**
 * 播放视频：播放传入的 "path"（本地文件路径或网址）
 */
public class VideoPlayerActivity extends BaseActivity {

    private JZVideoPlayerStandard videoplayer;
    private String path;

    @Override
    public void initComponents() {
        path = getIntent().getStringExtra("path");
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_video_player);
        videoplayer = (JZVideoPlayerStandard) findViewById(R.id.videoplayer);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        titleLeftAndCenter("播放视频");
        // With an empty or missing path, the player is never set up and nothing plays.
        if (!StringUtil.isEmpty(path)) {
            videoplayer.setUp(path, JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
            videoplayer.startVideo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // The activity stays open only when the player reports that it consumed the press itself.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }
}
