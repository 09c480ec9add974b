// Stand-in for the Alivc RTC engine's AlivcLog: writes through android.util.Log.
package org.webrtc.utils;

import android.util.Log;

public class AlivcLog {

    private AlivcLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
