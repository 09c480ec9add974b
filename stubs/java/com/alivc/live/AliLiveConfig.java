// Stand-in for the Alivc live SDK's AliLiveConfig: the settings of a live push.
package com.alivc.live;

import android.graphics.Bitmap;

public class AliLiveConfig {

    public AliLiveRTMPConfig rtmpConfig;
    public boolean audioOnly = false;
    public AliLiveConstants.AliLiveVideoPushProfile videoPushProfile = AliLiveConstants.AliLiveVideoPushProfile.AliLiveVideoProfile_540P;
    public int videoFPS = 20;
    public boolean enableHighDefPreview = true;
    /** Picture pushed while the push is paused. */
    public Bitmap pauseImage;
    /** Free text added to every log report. */
    public String extra;

    public AliLiveConfig(AliLiveRTMPConfig rtmpConfig) {
        this.rtmpConfig = rtmpConfig;
    }
}
