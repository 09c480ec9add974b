// Stand-in for the Alivc RTC engine's AliPusherCallbackData: the parameters of an RTMP pusher event.
package org.webrtc.alirtcInterface;

public class AliPusherCallbackData {

    public long param1;
    public long param2;
    public long param3;
    public long param4;
    public long param5;
    public long param6;
}
