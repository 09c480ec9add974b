// Stand-in for the Alivc live SDK's ProcessCpuTracker: this process's CPU use between two updates.
package com.alivc.live.event.core;

import android.content.Context;
import android.os.Process;
import android.os.SystemClock;

public class ProcessCpuTracker {

    private long mLastCpuTime = Process.getElapsedCpuTime();
    private long mLastWallTime = SystemClock.elapsedRealtime();
    private float mCpuPercent = 0f;

    /**
     * Measures the CPU time used since the previous update, as a percent of the wall time passed.
     */
    public void updateCpuUsages(Context context) {
        long cpuTime = Process.getElapsedCpuTime();
        long wallTime = SystemClock.elapsedRealtime();
        long wallDelta = wallTime - mLastWallTime;
        if (wallDelta > 0) {
            mCpuPercent = (cpuTime - mLastCpuTime) * 100f / wallDelta;
        }
        mLastCpuTime = cpuTime;
        mLastWallTime = wallTime;
    }

    public float getMyPicCpuPercent() {
        return mCpuPercent;
    }
}
