/*
 * Starts and stops an RTS push on the Sophon engine. publishRTS builds a publish config that
 * carries the push URL, switches the engine to the communication channel profile, and publishes in
 * one call. stopPublish only unpublishes. Unlike the RTMP path, there is no separate init step and
 * no event callback.
 */
package com.alivc.live.core;

import com.alivc.live.AliLiveConfig;
import com.alivc.live.utils.LiveRtcConvertor;
import com.alivc.live.utils.MircoUtil;

import org.webrtc.alirtcInterface.ALI_RTC_INTERFACE;
import org.webrtc.alirtcInterface.SophonEngine;
import org.webrtc.utils.AlivcLog;

public class RTSPusherCtrl {
    private static final String TAG = RTSPusherCtrl.class.getSimpleName();

    private AliLiveEngineImpl mAliLiveEngine = null;
    private SophonEngine mSophonEngine = null;

    public RTSPusherCtrl(AliLiveEngineImpl aliLiveEngineImpl, SophonEngine sophonEngine) {
        mAliLiveEngine = aliLiveEngineImpl;
        mSophonEngine = sophonEngine;

        // Both references must be non-null.
        MircoUtil.ASSERT(mAliLiveEngine != null);
        MircoUtil.ASSERT(mSophonEngine != null);
    }

    /**
     * 开始RTS推流
     */
    public void publishRTS(String url, AliLiveConfig config) {
        AlivcLog.i(TAG, "[Inner]publishRTS");

        // The URL travels inside the config, because publish takes no separate URL argument.
        ALI_RTC_INTERFACE.AliPublishConfig publishConfig = getRTSPublishConfig(url, config);

        // The profile is set before publish, so the publish runs under the communication profile.
        mSophonEngine.SetChannelProfile(ALI_RTC_INTERFACE.AliRTCSDK_Channel_Profile.AliRTCSDK_Communication);
        mSophonEngine.publish(publishConfig);

        AlivcLog.i(TAG, "[Inner][End]publishRTS");
    }

    /**
     * 获取RTS推流配置
     */
    private ALI_RTC_INTERFACE.AliPublishConfig getRTSPublishConfig(String publishUrl, AliLiveConfig config) {
        // Only the large camera slot is enabled, and only when audioOnly is false. That slot gets
        // the profile id converted from videoPushProfile, while every other profile slot stays 0.
        ALI_RTC_INTERFACE.AliPublishConfig publishConfig = new ALI_RTC_INTERFACE.AliPublishConfig();

        /**
         * 设置音视频推流类型
         */
        boolean[] videoTracks = new boolean[ALI_RTC_INTERFACE.AliRTCSdk_VideSource_Type.AliRTCSDK_VideoSource_Type_MAX.getValue()];
        videoTracks[ALI_RTC_INTERFACE.AliRTCSdk_VideSource_Type.AliRTCSDK_VideoSource_Type_CameraLarge.ordinal()] = !config.audioOnly;
        videoTracks[ALI_RTC_INTERFACE.AliRTCSdk_VideSource_Type.AliRTCSDK_VideoSource_Type_CameraSmall.ordinal()] = false;
        videoTracks[ALI_RTC_INTERFACE.AliRTCSdk_VideSource_Type.AliRTCSDK_VideoSource_Type_ScreenShare.ordinal()] = false;
        videoTracks[ALI_RTC_INTERFACE.AliRTCSdk_VideSource_Type.AliRTCSDK_VideoSource_Type_CameraSuper.ordinal()] = false;

        publishConfig.audio_track = true;       // 推流音频(默认推流)
        publishConfig.video_tracks = videoTracks;  // 推流视频

        /**
         * 设置音视频以及视频帧率参数配置
         */
        publishConfig.swapWidthAndHeight = false;

        int[] videoTrackProfiles = new int[ALI_RTC_INTERFACE.AliRTCSdk_VideSource_Type.AliRTCSDK_VideoSource_Type_MAX.getValue()];
        for (int i = 0; i < videoTracks.length; ++i) {
            if (videoTracks[i]) {
                videoTrackProfiles[i] = LiveRtcConvertor.convertPushProfileToId(config.videoPushProfile);
            }
        }

        // Every entry of the config's fps array is set to videoFPS, including slots whose track is
        // disabled.
        for (int i = 0; i < publishConfig.fps.length; ++i) {
            publishConfig.fps[i] = config.videoFPS;
        }

        /**
         * 配置视频参数
         */
        publishConfig.video_track_profile = videoTrackProfiles;

        /**
         * 设置RTS推流地址
         */
        publishConfig.publishUrl = publishUrl;

        return publishConfig;
    }

    /**
     * 停止推流
     */
    public void stopPublish() {
        // Only unpublishes, since no RTS init step was done that would need undoing.
        mSophonEngine.unpublish();
    }
}
