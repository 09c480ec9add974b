// Stand-in for small-video-record2's JianXiCamera: keeps the video cache folder (there is no camera or encoder).
package com.mabeijianxi.smallvideorecord2;

public class JianXiCamera {

    private static String sVideoCachePath;

    private JianXiCamera() {
    }

    public static void setVideoCachePath(String path) {
        sVideoCachePath = path;
    }

    public static String getVideoCachePath() {
        return sVideoCachePath;
    }

    public static void initialize(boolean isDebug, String logPath) {
    }
}
