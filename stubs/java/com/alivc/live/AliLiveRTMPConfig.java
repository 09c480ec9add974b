// Stand-in for the Alivc live SDK's AliLiveRTMPConfig: the bit rates of an RTMP push, in kbps.
package com.alivc.live;

public class AliLiveRTMPConfig {

    public int videoInitBitrate;
    public int videoTargetBitrate;
    public int videoMinBitrate;
}
