// Stand-in for the Alivc live SDK's LogSender: no log service; a report goes to android.util.Log.
package com.alivc.live.event.core;

import android.util.Log;

import java.util.Map;

public class LogSender {

    private LogSender() {
    }

    public static void sendActually(String logStore, Map<String, String> params) {
        // Logged locally instead of being uploaded as the SDK does.
        Log.d("LogSender", logStore + " " + params);
    }
}
