/*
 * Runs a camera preview and pushes it to the push_url passed in the intent, using an
 * AliLiveEngine. initData creates the engine and starts the preview. The ll_stop_push button
 * toggles pushing, using iv_push_action's selected state as the flag for "pushing". Other buttons
 * switch the camera, toggle mute, share share_url or close the screen. onDestroy stops the preview
 * and the push and then destroys the engine. Every later engine call checks it for null or
 * recreates it through startPreview.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.alivc.live.AliLiveCallback;
import com.alivc.live.AliLiveConfig;
import com.alivc.live.AliLiveConstants;
import com.alivc.live.AliLiveEngine;
import com.alivc.live.AliLiveRTMPConfig;
import com.alivc.live.AliLiveRenderView;
import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.ToastUtil;

import commonutils.StringUtil;

/**
 * 开启直播
 */
public class LivePushActivity extends BaseActivity {
    private ImageView btn_close;
    private TextView tv_volume;
    private ImageView iv_volume;
    private LinearLayout ll_camera;
    private LinearLayout ll_stop_push;
    private LinearLayout ll_volume;
    private FrameLayout mContainer;

    private TextView tv_push_action;
    private ImageView iv_push_action;
    private ImageView iv_share;

    private String uid;
    private String id;
    private String push_url;
    private String share_url;
    private String title;

    /**
     * true while muted. It drives the mute button's text, and iv_volume is selected only while
     * sound is on.
     */
    private boolean isMuteFlag = false;

    /**
     * Never set to true by the shown code, so each startPreview call passes this check.
     */
    private boolean isPreviewing = false;
    private AliLiveEngine mAliLiveEngine;
    private AliLiveConfig mAliLiveConfig;
    private AliLiveRenderView mAliLiveRenderView;
    /**
     * Last URL given to startPush, used to skip a restart for the same address.
     */
    private String mCurrentPushUrl;

    @Override
    public void initComponents() {
        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        id = intent.getStringExtra("id");
        push_url = intent.getStringExtra("push_url");
        share_url = intent.getStringExtra("share_url");
        title = intent.getStringExtra("title");
    }

    @Override
    public void initView() {
        //不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live);
        mContainer = (FrameLayout) findViewById(R.id.push_container);
        btn_close = (ImageView) findViewById(R.id.btn_close);
        ll_volume = (LinearLayout) findViewById(R.id.ll_volume);
        tv_volume = (TextView) findViewById(R.id.tv_volume);
        iv_volume = (ImageView) findViewById(R.id.iv_volume);
        ll_camera = (LinearLayout) findViewById(R.id.ll_camera);
        ll_stop_push = (LinearLayout) findViewById(R.id.ll_stop_push);
        tv_push_action = (TextView) findViewById(R.id.tv_push_action);
        iv_push_action = (ImageView) findViewById(R.id.iv_push_action);
        iv_share = (ImageView) findViewById(R.id.iv_share);

        // Relies on initComponents having filled push_url before initView runs.
        if (StringUtil.isEmpty(push_url)) {
            ToastUtil.showToast("推流URL不能为空");
            finish();
        }
    }

    @Override
    public void initListener() {
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(share_url, title);
            }
        });

        ll_stop_push.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state of iv_push_action is set by startPublish and cleared by
                // stopPublish, so it tells which action comes next.
                if (iv_push_action.isSelected()) {
                    stopPublish();
                } else {
                    startPublish(push_url);
                }
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAliLiveEngine != null) {
                    // Skipped once onDestroy has destroyed the engine and set it to null.
                    mAliLiveEngine.switchCamera();
                }
            }
        });

        ll_volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMuteFlag) {
                    if (mAliLiveEngine != null) {
                        mAliLiveEngine.setMute(true);
                    }
                    ToastUtil.showToast("已静音");
                    isMuteFlag = true;

                    // The icon's selected state is the opposite of isMuteFlag; initData sets it to
                    // true to match the unmuted start.
                    iv_volume.setSelected(false);
                    tv_volume.setText("取消静音");
                } else {
                    if (mAliLiveEngine != null) {
                        mAliLiveEngine.setMute(false);
                    }
                    iv_volume.setSelected(true);
                    ToastUtil.showToast("取消静音");
                    tv_volume.setText("静音");
                    isMuteFlag = false;
                }
            }
        });
    }

    private void startPublish(String pushUrl) {
        // 如果之前未开启预览，点击开始推流时需先开启预览
        startPreview();

        // The button switches to its stop state before the URL check, so the flag flips even when
        // nothing is pushed.
        iv_push_action.setSelected(true);
        tv_push_action.setText("停止推流");

        if (TextUtils.isEmpty(pushUrl)) {
            return;
        }

        // 正在推同一地址时不重复推流
        if (mAliLiveEngine.isPublishing() && pushUrl.equals(mCurrentPushUrl)) {
            return;
        }
        mCurrentPushUrl = pushUrl;
        // A different URL while already pushing: the old push is stopped before the new one
        // starts. For example, pushing to A and then calling with B runs stopPush and then
        // startPush(B).
        if (mAliLiveEngine.isPublishing()) {
            mAliLiveEngine.stopPush();
            mAliLiveEngine.startPush(mCurrentPushUrl);
        } else {
            mAliLiveEngine.startPush(mCurrentPushUrl);
        }
    }

    private void stopPublish() {
        iv_push_action.setSelected(false);
        tv_push_action.setText("开始推流");

        // destroyEngine calls this too, so it must work after the engine is gone; the UI reset
        // still happens.
        if (null != mAliLiveEngine) {
            if (mAliLiveEngine.isPublishing()) {
                mAliLiveEngine.stopPush();
            }
        }
    }

    private void addSubView(View renderView) {
        ViewParent parent = renderView.getParent();
        // A View can have only one parent, so the render view is detached first, or addView would
        // throw.
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(renderView);
        }
        // 先清空容器
        mContainer.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 places the render view beneath any other children of mContainer.
        mContainer.addView(renderView, 0, params);
    }

    @Override
    public void initData() {
        initLiveSDK();

        // Calling startPreview here means startPublish's own startPreview finds the engine and
        // render view already made.
        startPreview();

        iv_volume.setSelected(true);
    }

    /**
     * 初始化SDK配置
     */
    private void initLiveSDK() {

        // 设置推流参数
        if (mAliLiveConfig == null) {
            // Built only once and kept in mAliLiveConfig, so a re-created engine reuses the same
            // settings. The initial rate 1000 lies between the minimum 600 and the target 1500.
            AliLiveRTMPConfig rtmpConfig = new AliLiveRTMPConfig();

            // 初始码率
            rtmpConfig.videoInitBitrate = 1000;
            // 目标码率
            rtmpConfig.videoTargetBitrate = 1500;
            // 最小码率
            rtmpConfig.videoMinBitrate = 600;
            mAliLiveConfig = new AliLiveConfig(rtmpConfig);
            // 设置帧率
            mAliLiveConfig.videoFPS = 20;
            // 设置推流分辨率
            mAliLiveConfig.videoPushProfile = AliLiveConstants.AliLiveVideoPushProfile.AliLiveVideoProfile_540P;
            // 关闭高清预览
            mAliLiveConfig.enableHighDefPreview = false;
        }

        BitmapFactory.Options option = new BitmapFactory.Options();
        // inScaled false decodes the bitmap at its pixel size without density scaling.
        option.inScaled = false;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.background_push, option);
        if (bmp != null) {
            // If decoding fails, pauseImage keeps whatever it held before.
            mAliLiveConfig.pauseImage = bmp;
        }
        Log.d("PushActivity", "sdk version " + AliLiveEngine.getSdkVersion());
        // Creates a new engine on every call, including when startPreview re-initialises after
        // destroyEngine.
        mAliLiveEngine = AliLiveEngine.create(this, mAliLiveConfig);

        // 设置视频前处理的回调，只打印日志，不改动纹理
        mAliLiveEngine.setVidePreProcessDelegate(new AliLiveCallback.AliLiveVideoPreProcessCallback() {
            @Override
            public int onTexture(int i, int i1, int i2, int i3, int i4) {
                Log.e("PushActivity", "onTexture: " + i + " --- " + i1 + " --- " + i2 + " --- " + i4);
                // Returning the input texture id unchanged leaves the video frames as they are.
                return i;
            }

            @Override
            public void onTextureDestroy() {
                Log.e("PushActivity", "onTexture: ");
            }

            @Override
            public void onVideoData(long timestamp, long pts, long dts, AliLiveConstants.AliLiveImageFormat format,
                                    int width, int height, int ystride, int ustride, int vstride, int rotation) {
                Log.e("PushActivity", "onVideoData: " + timestamp + " --- " + pts + " --- " + dts + " --- " +
                        width + " --- " + height + " --- " + ystride + " --- " + ustride + " --- " + vstride + " --- " + rotation);
            }
        });
    }

    /**
     * 开启预览
     */
    private void startPreview() {
        if (isPreviewing) {
            return;
        }

        if (mAliLiveEngine == null) {
            initLiveSDK();
        }

        // The render view is created and attached once; later calls only restart the preview on
        // it.
        if (mAliLiveRenderView == null) {
            mAliLiveRenderView = mAliLiveEngine.createRenderView(false);
            addSubView(mAliLiveRenderView);
            // 设置预览模式，仅前置摄像头镜像
            mAliLiveEngine.setPreviewMode(AliLiveConstants.AliLiveRenderMode.AliLiveRenderModeAuto, AliLiveConstants
                    .AliLiveRenderMirrorMode.AliLiveRenderMirrorModeOnlyFront);
        }

        mAliLiveEngine.startPreview(mAliLiveRenderView);
    }

    /**
     * 释放sdk资源
     */
    private void destroyEngine() {
        // Preview and push are stopped before destroy. Setting the field to null makes later null
        // checks skip the engine.
        stopPreview();
        stopPublish();
        if (null != mAliLiveEngine) {
            mAliLiveEngine.destroy();
            mAliLiveEngine = null;
        }
    }

    private void stopPreview() {
        if (mAliLiveEngine != null) {
            mAliLiveEngine.stopPreview();
        }
    }

    @Override
    public void onDestroy() {
        // Calls super first, then releases the engine.
        super.onDestroy();
        destroyEngine();
    }

    private void showShare(String url, String title) {
        // The share shows the local ic_launcher.png from the app's files directory and hides the
        // QQ and QZone targets.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 标题
        oks.setTitle("姓氏传承");
        // 标题链接
        oks.setTitleUrl(url);
        // 分享文本
        oks.setText("邀请您观看拜祖直播( " + title + " )");

        // 图片的本地路径
        oks.setImagePath(getFilesDir().toString() + "/ic_launcher.png");

        oks.setUrl(url);
        // 隐藏QQ空间和QQ
        oks.addHiddenPlatform(QZone.NAME);
        oks.addHiddenPlatform(QQ.NAME);

        // 启动分享GUI
        oks.show(this);
    }
}
