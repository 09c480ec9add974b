// Stand-in for small-video-record2's DeviceUtils: device checks read from android.os.Build.
package com.mabeijianxi.smallvideorecord2;

import android.os.Build;

public class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean isZte() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("zte");
    }
}
