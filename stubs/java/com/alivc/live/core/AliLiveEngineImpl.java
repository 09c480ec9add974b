// Stand-in for the Alivc live SDK's AliLiveEngineImpl: pushes through RTMPPusherCtrl to the stand-in SophonEngine; no camera, no stream, draws nothing.
package com.alivc.live.core;

import android.content.Context;

import com.alivc.live.AliLiveBeautyManager;
import com.alivc.live.AliLiveCallback;
import com.alivc.live.AliLiveConfig;
import com.alivc.live.AliLiveConstants;
import com.alivc.live.AliLiveEngine;
import com.alivc.live.AliLiveRenderView;
import com.alivc.live.bean.AliLivePusherCallbackData;

import org.webrtc.alirtcInterface.SophonEngine;

public class AliLiveEngineImpl extends AliLiveEngine {

    private Context mContext;
    private AliLiveConfig mConfig;
    private SophonEngine mSophonEngine = new SophonEngine();
    private RTMPPusherCtrl mRtmpPusher;
    private AliLiveBeautyManager mBeautyManager = new AliLiveBeautyManager();
    private AliLiveCallback.AliLiveVideoPreProcessCallback mPreProcessCallback;
    private AliLiveRenderView mPreviewView;
    private AliLiveConstants.AliLiveRenderMode mRenderMode;
    private AliLiveConstants.AliLiveRenderMirrorMode mMirrorMode;
    private boolean isFrontCamera = true;
    private boolean isMute = false;
    private volatile boolean isPublishing = false;
    private String mPublishUrl;

    public AliLiveEngineImpl(Context context, AliLiveConfig config) {
        mContext = context;
        mConfig = config;
        // The push state follows the started / stopped events of the RTMP pusher.
        mRtmpPusher = new RTMPPusherCtrl(this, mSophonEngine, new RTMPPusherCtrl.OnLiveRTMPPushDataCallback() {
            @Override
            public void onDataCallback(int eventId, AliLivePusherCallbackData data) {
                if (eventId == ALILIVE_RTMP_PUSH_STARTED) {
                    isPublishing = true;
                } else if (eventId == ALILIVE_RTMP_PUSH_STOPED) {
                    isPublishing = false;
                }
            }
        });
    }

    @Override
    public void setVidePreProcessDelegate(AliLiveCallback.AliLiveVideoPreProcessCallback callback) {
        mPreProcessCallback = callback;
    }

    @Override
    public AliLiveRenderView createRenderView(boolean overlay) {
        return new AliLiveRenderView(mContext);
    }

    @Override
    public void setPreviewMode(AliLiveConstants.AliLiveRenderMode renderMode,
                               AliLiveConstants.AliLiveRenderMirrorMode mirrorMode) {
        mRenderMode = renderMode;
        mMirrorMode = mirrorMode;
    }

    @Override
    public void startPreview(AliLiveRenderView renderView) {
        // Only keeps the view; no camera preview is drawn into it, unlike the SDK.
        mPreviewView = renderView;
    }

    @Override
    public void stopPreview() {
        mPreviewView = null;
    }

    @Override
    public void startPush(String url) {
        mPublishUrl = url;
        mRtmpPusher.publishRTMP(url, mConfig);
    }

    @Override
    public void stopPush() {
        if (isPublishing) {
            mRtmpPusher.stopPublish();
        }
    }

    @Override
    public boolean isPublishing() {
        return isPublishing;
    }

    @Override
    public String getPublishUrl() {
        return mPublishUrl;
    }

    @Override
    public void switchCamera() {
        // Only flips a flag; there is no camera to switch, unlike the SDK.
        isFrontCamera = !isFrontCamera;
    }

    @Override
    public void setMute(boolean mute) {
        isMute = mute;
    }

    @Override
    public AliLiveBeautyManager getBeautyManager() {
        return mBeautyManager;
    }

    @Override
    public AliLiveConfig getAliLiveConfig() {
        return mConfig;
    }

    @Override
    public void destroy() {
        stopPush();
        stopPreview();
        mPreProcessCallback = null;
    }
}
