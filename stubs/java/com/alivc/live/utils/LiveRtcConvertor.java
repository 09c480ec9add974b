// Stand-in for the Alivc live SDK's LiveRtcConvertor: turns the live settings into the RTC engine's settings.
package com.alivc.live.utils;

import com.alivc.live.AliLiveConfig;
import com.alivc.live.AliLiveConstants;
import com.alivc.live.AliLiveRTMPConfig;

import org.webrtc.alirtcInterface.AliRtmpConfig;

public class LiveRtcConvertor {

    private LiveRtcConvertor() {
    }

    public static AliRtmpConfig convertLiveRtmpConfig(AliLiveConfig config, AliLiveRTMPConfig rtmpConfig) {
        AliRtmpConfig aliRtmpConfig = new AliRtmpConfig();
        if (rtmpConfig != null) {
            aliRtmpConfig.videoInitBitrate = rtmpConfig.videoInitBitrate;
            aliRtmpConfig.videoTargetBitrate = rtmpConfig.videoTargetBitrate;
            aliRtmpConfig.videoMinBitrate = rtmpConfig.videoMinBitrate;
        }
        aliRtmpConfig.videoFps = config.videoFPS;
        return aliRtmpConfig;
    }

    /**
     * The engine's video profile id: the frame height of the push profile, 0 for none.
     */
    public static int convertPushProfileToId(AliLiveConstants.AliLiveVideoPushProfile profile) {
        if (profile == AliLiveConstants.AliLiveVideoPushProfile.AliLiveVideoProfile_540P) {
            return 540;
        }
        return 0;
    }
}
