// Stand-in for the Alivc RTC engine's ALI_RTC_INTERFACE: the publish config, channel profiles, video source types and the RTMP event listener.
package org.webrtc.alirtcInterface;

public class ALI_RTC_INTERFACE {

    public enum AliRTCSDK_Channel_Profile {
        AliRTCSDK_Communication,
        AliRTCSDK_RTMP_Live
    }

    /** Video tracks; getValue() equals ordinal(), and MAX is the number of tracks. */
    public enum AliRTCSdk_VideSource_Type {
        AliRTCSDK_VideoSource_Type_CameraLarge(0),
        AliRTCSDK_VideoSource_Type_CameraSmall(1),
        AliRTCSDK_VideoSource_Type_ScreenShare(2),
        AliRTCSDK_VideoSource_Type_CameraSuper(3),
        AliRTCSDK_VideoSource_Type_MAX(4);

        private final int value;

        AliRTCSdk_VideSource_Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class AliPublishConfig {
        public boolean audio_track;
        public boolean[] video_tracks;
        public boolean swapWidthAndHeight;
        public int[] video_track_profile;
        public int[] fps = new int[AliRTCSdk_VideSource_Type.AliRTCSDK_VideoSource_Type_MAX.getValue()];
        public String publishUrl;
    }

    public interface OnRtmpPusherDataCallback {
        void onDataCallback(int eventId, AliPusherCallbackData data);
    }
}
