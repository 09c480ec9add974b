// Stand-in for the Alivc live SDK's AliLivePusherCallbackData: the parameters of a push event as the app-side listener sees them.
package com.alivc.live.bean;

public class AliLivePusherCallbackData {

    public long param1;
    public long param2;
    public long param3;
    public long param4;
    public long param5;
    public long param6;
}
