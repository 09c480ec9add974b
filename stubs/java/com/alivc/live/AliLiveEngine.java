// Stand-in for the Alivc live SDK's AliLiveEngine: the engine API; create() gives the stand-in AliLiveEngineImpl.
package com.alivc.live;

import android.content.Context;

import com.alivc.live.core.AliLiveEngineImpl;

public abstract class AliLiveEngine {

    public static String getSdkVersion() {
        // Returns fixed text, where the SDK gives its real version.
        return "stand-in";
    }

    public static AliLiveEngine create(Context context, AliLiveConfig config) {
        return new AliLiveEngineImpl(context, config);
    }

    public abstract void setVidePreProcessDelegate(AliLiveCallback.AliLiveVideoPreProcessCallback callback);

    public abstract AliLiveRenderView createRenderView(boolean overlay);

    public abstract void setPreviewMode(AliLiveConstants.AliLiveRenderMode renderMode,
                                        AliLiveConstants.AliLiveRenderMirrorMode mirrorMode);

    public abstract void startPreview(AliLiveRenderView renderView);

    public abstract void stopPreview();

    public abstract void startPush(String url);

    public abstract void stopPush();

    public abstract boolean isPublishing();

    public abstract String getPublishUrl();

    public abstract void switchCamera();

    public abstract void setMute(boolean mute);

    public abstract AliLiveBeautyManager getBeautyManager();

    public abstract AliLiveConfig getAliLiveConfig();

    public abstract void destroy();
}
