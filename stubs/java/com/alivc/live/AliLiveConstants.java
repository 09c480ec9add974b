// Stand-in for the Alivc live SDK's AliLiveConstants: the push profile, render and image format types.
package com.alivc.live;

public class AliLiveConstants {

    public enum AliLiveVideoPushProfile {
        AliLiveVideoProfile_540P
    }

    public enum AliLiveRenderMode {
        AliLiveRenderModeAuto
    }

    public enum AliLiveRenderMirrorMode {
        AliLiveRenderMirrorModeOnlyFront
    }

    /** Format of the frames given to AliLiveVideoPreProcessCallback.onVideoData (the stand-in has no frames). */
    public enum AliLiveImageFormat {
    }
}
