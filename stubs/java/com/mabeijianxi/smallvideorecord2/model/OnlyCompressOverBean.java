// Stand-in for small-video-record2's OnlyCompressOverBean: the video and thumbnail paths after compressing.
package com.mabeijianxi.smallvideorecord2.model;

public class OnlyCompressOverBean {

    private String videoPath;
    private String picPath;

    public OnlyCompressOverBean(String videoPath, String picPath) {
        this.videoPath = videoPath;
        this.picPath = picPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getPicPath() {
        return picPath;
    }
}
