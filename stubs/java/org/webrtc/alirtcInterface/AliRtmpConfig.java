// Stand-in for the Alivc RTC engine's AliRtmpConfig: the bit rates and frame rate of an RTMP push.
package org.webrtc.alirtcInterface;

public class AliRtmpConfig {

    public int videoInitBitrate;
    public int videoTargetBitrate;
    public int videoMinBitrate;
    public int videoFps;
}
