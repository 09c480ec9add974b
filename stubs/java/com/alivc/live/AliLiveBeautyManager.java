// Stand-in for the Alivc live SDK's AliLiveBeautyManager: the beauty filter state (always off, nothing is filtered).
package com.alivc.live;

public class AliLiveBeautyManager {

    public enum EnableType {
        Off,
        Basic
    }

    private EnableType mEnableType = EnableType.Off;

    public EnableType getEnableType() {
        return mEnableType;
    }
}
