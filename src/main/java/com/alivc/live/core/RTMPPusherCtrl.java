/*
 * Starts and stops an RTMP push on the Sophon engine and forwards the engine's push events to one
 * listener given at construction. publishRTMP builds a publish config from the live config,
 * switches the engine to the RTMP live channel profile, initialises RTMP publishing with converted
 * RTMP settings, and then starts the push with an inline event callback. stopPublish undoes this
 * by stopping first and then uninitialising. Each engine event is logged. When a listener exists,
 * the event's six parameters are copied into the live SDK's own callback data type and handed on
 * with the unchanged event id.
 */
package com.alivc.live.core;

import com.alivc.live.AliLiveConfig;
import com.alivc.live.bean.AliLivePusherCallbackData;
import com.alivc.live.utils.LiveRtcConvertor;
import com.alivc.live.utils.MircoUtil;

import org.webrtc.alirtcInterface.ALI_RTC_INTERFACE;
import org.webrtc.alirtcInterface.AliPusherCallbackData;
import org.webrtc.alirtcInterface.AliRtmpConfig;
import org.webrtc.alirtcInterface.SophonEngine;
import org.webrtc.utils.AlivcLog;

/**
 * RTMP推流管理类
 */
public class RTMPPusherCtrl {

    private static final String TAG = RTMPPusherCtrl.class.getSimpleName();

    private AliLiveEngineImpl mAliLiveEngine = null;
    private SophonEngine mSophonEngine = null;

    // 外部RTMP推流回调函数
    private OnLiveRTMPPushDataCallback mOnLiveRTMPPushDataCallback = null;

    /**
     * 构造函数
     *
     * @param aliLiveEngineImpl 直播主事件类
     * @param sophonEngine      RTC引擎接口
     * @param callback          RTMP推流事件回调函数
     */
    public RTMPPusherCtrl(AliLiveEngineImpl aliLiveEngineImpl, SophonEngine sophonEngine, OnLiveRTMPPushDataCallback callback) {
        mAliLiveEngine = aliLiveEngineImpl;
        mSophonEngine = sophonEngine;
        mOnLiveRTMPPushDataCallback = callback;

        // Both engine references must be non-null; the listener may be null, in which case events
        // are only logged.
        MircoUtil.ASSERT(mAliLiveEngine != null);
        MircoUtil.ASSERT(mSophonEngine != null);
    }

    /**
     * 开始RTMP推流
     *
     * @param url    推流地址
     * @param config 配置对象
     */
    public void publishRTMP(String url, AliLiveConfig config) {
        ALI_RTC_INTERFACE.AliPublishConfig publishConfig = getRtmpPublishConfig(config);

        // The channel profile and RTMP init are applied before startRtmpPublish, so the push
        // starts with the RTMP live profile and the converted RTMP settings already in place.
        mSophonEngine.SetChannelProfile(ALI_RTC_INTERFACE.AliRTCSDK_Channel_Profile.AliRTCSDK_RTMP_Live);

        {
            AliRtmpConfig rtmpConfig = LiveRtcConvertor.convertLiveRtmpConfig(config, config.rtmpConfig);
            mSophonEngine.initRtmpPublishWithConfig(rtmpConfig);
        }

        // The start result is only written to the log; publishRTMP returns nothing either way.
        int ret = mSophonEngine.startRtmpPublish(url, publishConfig, new ALI_RTC_INTERFACE.OnRtmpPusherDataCallback() {
            public void onDataCallback(int eventId, AliPusherCallbackData data) {
                AlivcLog.d(TAG, "OnRtmpPusherDataCallback  event id  = " + eventId + " , data =  " + data);

                // The listener field is read each time an event arrives; with no listener the
                // event is logged and then dropped.
                if (mOnLiveRTMPPushDataCallback != null) {
                    AliLivePusherCallbackData callback = new AliLivePusherCallbackData();

                    callback.param1 = data.param1;
                    callback.param2 = data.param2;
                    callback.param3 = data.param3;
                    callback.param4 = data.param4;
                    callback.param5 = data.param5;
                    callback.param6 = data.param6;

                    mOnLiveRTMPPushDataCallback.onDataCallback(eventId, callback);
                }
            }
        });

        AlivcLog.d(TAG, "startRtmpPublish ret = " + ret);
    }

    /**
     * 获取RTMP推流配置
     *
     * @param config 直播配置
     */
    private ALI_RTC_INTERFACE.AliPublishConfig getRtmpPublishConfig(AliLiveConfig config) {
        // Both arrays are sized by the MAX entry's value and indexed by each source type's
        // ordinal. With audioOnly false, the large and small camera slots are true and each gets
        // the profile id converted from videoPushProfile. With audioOnly true every slot stays
        // false and every profile stays 0, so only audio is pushed.
        ALI_RTC_INTERFACE.AliPublishConfig publishConfig = new ALI_RTC_INTERFACE.AliPublishConfig();

        /**
         * 设置音视频推流类型
         */
        boolean[] videoTracks = new boolean[ALI_RTC_INTERFACE.AliRTCSdk_VideSource_Type.AliRTCSDK_VideoSource_Type_MAX.getValue()];
        videoTracks[ALI_RTC_INTERFACE.AliRTCSdk_VideSource_Type.AliRTCSDK_VideoSource_Type_CameraLarge.ordinal()] = !config.audioOnly;
        videoTracks[ALI_RTC_INTERFACE.AliRTCSdk_VideSource_Type.AliRTCSDK_VideoSource_Type_CameraSmall.ordinal()] = !config.audioOnly;
        videoTracks[ALI_RTC_INTERFACE.AliRTCSdk_VideSource_Type.AliRTCSDK_VideoSource_Type_ScreenShare.ordinal()] = false;
        videoTracks[ALI_RTC_INTERFACE.AliRTCSdk_VideSource_Type.AliRTCSDK_VideoSource_Type_CameraSuper.ordinal()] = false;

        // Audio is always published, whether or not audioOnly is set.
        publishConfig.audio_track = true;       // 推流音频(默认推流)
        publishConfig.video_tracks = videoTracks;  // 推流视频

        /**
         * 设置音视频参数配置
         */
        publishConfig.swapWidthAndHeight = false;
        int[] videoTrackProfiles = new int[ALI_RTC_INTERFACE.AliRTCSdk_VideSource_Type.AliRTCSDK_VideoSource_Type_MAX.getValue()];
        for (int i = 0; i < videoTracks.length; ++i) {
            if (videoTracks[i]) {
                videoTrackProfiles[i] = LiveRtcConvertor.convertPushProfileToId(config.videoPushProfile);
            }
        }
        publishConfig.video_track_profile = videoTrackProfiles;

        return publishConfig;
    }

    /**
     * 停止RTMP推流
     */
    public void stopPublish() {
        // Stop comes before uninitialising, which reverses the init-then-start order in
        // publishRTMP.
        mSophonEngine.stopRtmpPublish();
        mSophonEngine.unInitRtmpPublish();
    }

    /**
     * RTMP推流底层事件回调
     */
    public interface OnLiveRTMPPushDataCallback {
        /**
         * Named values for the eventId that onDataCallback receives unchanged from the engine, so
         * a listener can compare against them.
         */
        int ALILIVE_RTMP_INVALID_STATE = 805439745;
        int ALILIVE_RTMP_SETUPURL_ERROR = 805439746;
        int ALILIVE_RTMP_CONNECT_ERROR = 805439747;
        int ALILIVE_RTMP_CONNECT_STREAM_ERROR = 805439748;
        int ALILIVE_RTMP_INVALID_URL = 805439749;
        int ALILIVE_RTMP_RECONNECT_FAIL = 805439750;
        int ALILIVE_RTMP_SEND_DATA_TIMEOUT = 805439751;


        int ALILIVE_RTMP_OOM = 805374209;
        int ALILIVE_RTMP_PUSH_STARTED = -268236543;
        int ALILIVE_RTMP_PUSH_STOPED = -268236542;
        int ALILIVE_RTMP_SENDED_FIRST_AV = -268236536;
        int ALILIVE_RTMP_DROP_FRAME = -268236537;
        int ALILIVE_RTMP_CONNECTION_LOST = -268236534;
        int ALILIVE_RTMP_SENDED_SEI = -268236535;
        int ALILIVE_RTMP_NETWORK_POOR = -268236541;
        int ALILIVE_RTMP_NETWORK_RECOVERY = -268236540;
        int ALILIVE_RTMP_RECONNECT_START = -268236539;
        int ALILIVE_RTMP_RECONNECT_SUCCESS = -268236538;


        /**
         * 底层事件回调
         *
         * @param eventId 事件ID
         * @param data    事件结构
         */
        void onDataCallback(int eventId, AliLivePusherCallbackData data);
    }
}
