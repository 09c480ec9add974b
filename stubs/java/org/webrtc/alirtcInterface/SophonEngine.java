// Stand-in for the Alivc RTC engine (SophonEngine): no network or media; an RTMP publish reports started and stopped to its listener.
package org.webrtc.alirtcInterface;

public class SophonEngine {

    /** Event ids of the RTMP pusher (the same numbers as RTMPPusherCtrl's PUSH_STARTED / PUSH_STOPED). */
    private static final int RTMP_PUSH_STARTED = -268236543;
    private static final int RTMP_PUSH_STOPED = -268236542;

    private ALI_RTC_INTERFACE.AliRTCSDK_Channel_Profile mChannelProfile;
    private AliRtmpConfig mRtmpConfig;
    private String mRtmpUrl;
    private ALI_RTC_INTERFACE.OnRtmpPusherDataCallback mRtmpCallback;
    private ALI_RTC_INTERFACE.AliPublishConfig mPublishConfig;

    public void SetChannelProfile(ALI_RTC_INTERFACE.AliRTCSDK_Channel_Profile profile) {
        mChannelProfile = profile;
    }

    public void initRtmpPublishWithConfig(AliRtmpConfig config) {
        mRtmpConfig = config;
    }

    /**
     * Takes the url and reports RTMP_PUSH_STARTED to the callback before returning 0.
     */
    public int startRtmpPublish(String url, ALI_RTC_INTERFACE.AliPublishConfig config,
                                ALI_RTC_INTERFACE.OnRtmpPusherDataCallback callback) {
        mRtmpUrl = url;
        mPublishConfig = config;
        mRtmpCallback = callback;
        if (callback != null) {
            callback.onDataCallback(RTMP_PUSH_STARTED, new AliPusherCallbackData());
        }
        return 0;
    }

    /**
     * Reports RTMP_PUSH_STOPED to the callback of the running publish, if any.
     */
    public void stopRtmpPublish() {
        ALI_RTC_INTERFACE.OnRtmpPusherDataCallback callback = mRtmpCallback;
        mRtmpCallback = null;
        mRtmpUrl = null;
        mPublishConfig = null;
        if (callback != null) {
            callback.onDataCallback(RTMP_PUSH_STOPED, new AliPusherCallbackData());
        }
    }

    public void unInitRtmpPublish() {
        mRtmpConfig = null;
    }

    public void publish(ALI_RTC_INTERFACE.AliPublishConfig config) {
        mPublishConfig = config;
    }

    public void unpublish() {
        mPublishConfig = null;
    }
}
