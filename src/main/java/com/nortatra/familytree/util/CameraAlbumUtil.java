/*
 * Starts the camera or the gallery picker for a result and shows the chosen picture scaled down in
 * an ImageView. Two static fields carry state between the calls. selectCamera creates resultFile
 * before the camera app writes into it, and showPicFromResultFile later reads that same file. Both
 * show methods decode twice, first only the bounds and then the pixels with a power-of-two sample
 * size. They keep the last successful bitmap in resultBitmap. Callers must follow that order,
 * because a show call made before any selectCamera finds no file and does nothing.
 */
package com.nortatra.familytree.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照/相册选图：拍照写入 resultFile，显示后的图片存于 resultBitmap 供上传
 */
public class CameraAlbumUtil {

    private static final String TAG = "CameraAlbumUtil";

    /** 图片最长边不超过这个像素数 */
    private static final int MAX_SIDE = 1024;

    /** 最近一次显示的图片 */
    public static Bitmap resultBitmap;

    /** 最近一次拍照的文件 */
    public static File resultFile;

    public static void selectCamera(Activity activity, int requestCode) {
        activity.startActivityForResult(cameraIntent(activity), requestCode);
    }

    public static void selectCamera(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(cameraIntent(fragment.getActivity()), requestCode);
    }

    public static void selectAlbum(Activity activity, int requestCode) {
        activity.startActivityForResult(albumIntent(), requestCode);
    }

    public static void selectAlbum(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(albumIntent(), requestCode);
    }

    /**
     * 显示拍照得到的 resultFile
     */
    public static void showPicFromResultFile(Context context, ImageView imageView) {
        if (resultFile == null || !resultFile.exists()) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels, so a large
        // photo can be sized before it is decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(resultFile.getAbsolutePath(), options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(resultFile.getAbsolutePath(), options);
        show(bitmap, imageView);
    }

    /**
     * 显示相册选中的图片
     */
    public static void showPicFromUri(Context context, Uri uri, ImageView imageView) {
        if (uri == null) {
            return;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Each decode opens a new stream from the resolver, because the first pass has already
            // consumed the stream it read.
            decode(context, uri, options);
            options.inSampleSize = sampleSize(options);
            options.inJustDecodeBounds = false;
            show(decode(context, uri, options), imageView);
        } catch (IOException e) {
            // A URI that cannot be opened is logged, and neither the ImageView nor resultBitmap
            // changes.
            Log.e(TAG, "showPicFromUri " + uri, e);
        }
    }

    private static void show(Bitmap bitmap, ImageView imageView) {
        if (bitmap == null) {
            return;
        }
        resultBitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Doubles the sample until the longer side, divided by it, fits MAX_SIDE. For example,
     * 4000x3000 gives 4000/2 = 2000, still too large, then 4000/4 = 1000, so 4. Images of 1024 or
     * less keep 1.
     */
    private static int sampleSize(BitmapFactory.Options options) {
        int sample = 1;
        int side = Math.max(options.outWidth, options.outHeight);
        while (side / sample > MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    private static Intent cameraIntent(Context context) {
        // Prefers the external cache and falls back to internal cache storage when the external
        // one is not available.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        resultFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", resultFile);
        } else {
            uri = Uri.fromFile(resultFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grant flags let the camera app write to, and read, the content URI it was given.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static Intent albumIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }
}
