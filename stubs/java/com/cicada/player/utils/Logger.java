// Stand-in for the cicada player's Logger: keeps the log settings, there is no native player to log.
package com.cicada.player.utils;

import android.content.Context;

public class Logger {

    public enum LogLevel {
        AF_LOG_LEVEL_TRACE
    }

    private static Logger sInstance;

    private boolean mConsoleLog = true;
    private LogLevel mLogLevel;

    private Logger() {
    }

    public static synchronized Logger getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Logger();
        }
        return sInstance;
    }

    public void enableConsoleLog(boolean enable) {
        // Only stored; no native player logging changes.
        mConsoleLog = enable;
    }

    public void setLogLevel(LogLevel level) {
        mLogLevel = level;
    }
}
