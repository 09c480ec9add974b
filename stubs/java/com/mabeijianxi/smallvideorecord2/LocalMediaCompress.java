// Stand-in for small-video-record2's LocalMediaCompress: no re-encoding; hands back the input video and writes its thumbnail.
package com.mabeijianxi.smallvideorecord2;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.mabeijianxi.smallvideorecord2.model.LocalMediaConfig;
import com.mabeijianxi.smallvideorecord2.model.OnlyCompressOverBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LocalMediaCompress {

    private LocalMediaConfig mConfig;

    public LocalMediaCompress(LocalMediaConfig config) {
        mConfig = config;
    }

    /**
     * Returns the input video path unchanged, and a thumbnail path: a JPEG of the frame at
     * captureThumbnailsTime seconds, in the video cache folder (or beside the video). The JPEG is
     * missing when the frame cannot be read.
     */
    public OnlyCompressOverBean startCompress() {
        String videoPath = mConfig.getVideoPath();
        String cachePath = JianXiCamera.getVideoCachePath();
        File dir = cachePath != null ? new File(cachePath) : new File(videoPath).getParentFile();
        File picFile = new File(dir, System.currentTimeMillis() + ".jpg");
        saveThumbnail(videoPath, picFile);
        return new OnlyCompressOverBean(videoPath, picFile.getAbsolutePath());
    }

    private void saveThumbnail(String videoPath, File picFile) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(mConfig.getCaptureThumbnailsTime() * 1000000L);
            if (frame == null) {
                return;
            }
            File dir = picFile.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(picFile);
            try {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
