// Stand-in for the Aliyun player's AliPlayer: accepts a URL and goes through prepared/started/stopped, drawing and playing nothing.
package com.aliyun.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;

public class AliPlayer implements IPlayer {

    private static final String TAG = "AliPlayer";

    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean isAutoPlay = false;
    private ScaleMode mScaleMode = ScaleMode.SCALE_ASPECT_FILL;
    private PlayerConfig mConfig = new PlayerConfig();
    private OnErrorListener mOnErrorListener;
    private UrlSource mSource;
    private Surface mSurface;

    AliPlayer(Context context) {
    }

    public void setAutoPlay(boolean autoPlay) {
        isAutoPlay = autoPlay;
    }

    public void setScaleMode(ScaleMode scaleMode) {
        mScaleMode = scaleMode;
    }

    public PlayerConfig getConfig() {
        return mConfig;
    }

    public void setConfig(PlayerConfig config) {
        mConfig = config;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setDataSource(UrlSource source) {
        mSource = source;
    }

    /**
     * Prepares the source set last; with auto play on, playing starts once prepared. A missing
     * address is reported to the error listener on the main thread.
     */
    public void prepare() {
        if (mSource == null || TextUtils.isEmpty(mSource.getUri())) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnErrorListener != null) {
                        ErrorInfo errorInfo = new ErrorInfo();
                        errorInfo.setMsg("播放地址为空");
                        mOnErrorListener.onError(errorInfo);
                    }
                }
            });
            return;
        }
        // Only logs; there is no decoding and no onPrepared callback, unlike the Aliyun player,
        // which prepares asynchronously.
        setState("prepared");
        if (isAutoPlay) {
            setState("started");
        }
    }

    public void stop() {
        setState("stopped");
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    /**
     * Empty here; the Aliyun player redraws for the new surface size.
     */
    public void surfaceChanged() {
    }

    public void release() {
        setState("released");
        mOnErrorListener = null;
        mSurface = null;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    private void setState(String state) {
        Log.i(TAG, state + (mSource == null ? "" : " " + mSource.getUri()));
    }
}
