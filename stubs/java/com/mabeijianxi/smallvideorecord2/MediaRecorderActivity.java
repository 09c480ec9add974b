// Stand-in for small-video-record2's MediaRecorderActivity: no camera; goSmallVideoRecorder opens the follow-up screen as the recorder does after a recording.
package com.mabeijianxi.smallvideorecord2;

import android.app.Activity;
import android.content.Intent;

import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;

public class MediaRecorderActivity {

    private MediaRecorderActivity() {
    }

    /**
     * Starts the activity named overGotoActivity, for the caller's result 1000, with the recorder's extras "output_directory",
     * "video_uri" and "video_screenshot": paths under the video cache folder where a recording
     * would be. No file is written.
     */
    public static void goSmallVideoRecorder(Activity activity, String overGotoActivity, MediaRecorderConfig config) {
        String cachePath = JianXiCamera.getVideoCachePath();
        if (cachePath == null) {
            cachePath = activity.getCacheDir().getAbsolutePath() + "/";
        }
        String key = String.valueOf(System.currentTimeMillis());
        String outputDirectory = cachePath + key + "/";
        Intent intent = new Intent();
        intent.setClassName(activity, overGotoActivity);
        intent.putExtra("output_directory", outputDirectory);
        intent.putExtra("video_uri", outputDirectory + key + ".mp4");
        intent.putExtra("video_screenshot", outputDirectory + key + ".jpg");
        activity.startActivityForResult(intent, 1000);
    }
}
