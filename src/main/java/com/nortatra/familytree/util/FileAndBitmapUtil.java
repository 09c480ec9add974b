/*
 * Helpers for picture files. One writes a bitmap to a timestamped JPEG in the cache for uploading.
 * One copies a photo into the system gallery and asks the media scanner to index it. One downloads
 * a URL and decodes it into a bitmap. Failures are logged, and the helpers return null or simply
 * do nothing.
 */
package com.nortatra.familytree.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片文件工具：位图存文件、照片加入系统相册、从网络地址解码位图
 */
public class FileAndBitmapUtil {

    private static final String TAG = "FileAndBitmapUtil";

    /**
     * 把位图存为缓存目录下的 jpg 文件（用于上传），失败返回 null
     */
    public static File saveFileFromBitmap(Context context, Bitmap bitmap) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp makes each call write a new file, so earlier upload files are
        // not overwritten.
        File file = new File(dir, "upload_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Writes JPEG at quality 90. The compress result is not checked, so the file is
            // returned whenever no IOException occurs.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file;
        } catch (IOException e) {
            Log.e(TAG, "saveFileFromBitmap", e);
            return null;
        } finally {
            close(out);
        }
    }

    /**
     * 把拍摄的照片加入系统相册并通知媒体库刷新
     */
    public static void refreshAndInputSystemAlbum(Context context, File file) {
        if (file == null || !file.exists()) {
            return;
        }
        try {
            // A failed gallery insert is logged only, and the scan broadcast below is still sent.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        } catch (Exception e) {
            Log.e(TAG, "refreshAndInputSystemAlbum", e);
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * 下载并解码网络图片（在子线程调用），inSampleSize 为缩小倍数，失败返回 null
     */
    public static Bitmap decodeUrlAsBitmap(String url, int inSampleSize) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each give up after 10 seconds, and the decode then returns null
            // through the catch.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.connect();
            // Any status other than 200, including redirects, gives null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A value of 2 decodes half the width and half the height, so a quarter of the pixels.
            options.inSampleSize = inSampleSize;
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            Log.e(TAG, "decodeUrlAsBitmap " + url, e);
            return null;
        } finally {
            // The stream and the connection are released on every path, including the early return
            // for a non-200 status.
            close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
