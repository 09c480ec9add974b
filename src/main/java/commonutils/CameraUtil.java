/*
 * Drives the camera, gallery and crop screens through startActivityForResult on the given activity
 * and keeps their files in its fields. The usual order is selectFromCamera or selectFromeAlbum,
 * then in the result handler getCropUri or getCutUri, then cutPhoto, then returnFile with the crop
 * request code, and finally deletePhoto. Because fields carry state between these calls, one
 * instance must live across all of them.
 */
package commonutils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import customviews.ToastUtil;

/**
 * 拍照、相册选图与裁剪。请求码：0 拍照，1 相册，2 相册图片裁剪完成，3 拍照图片裁剪完成。
 * 文件放在应用的（外部）缓存目录；Android 7.0 起通过 "包名.fileprovider" 的 FileProvider 交给其他应用
 */
public class CameraUtil {

    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_ALBUM = 1;
    private static final int REQUEST_CUT_ALBUM = 2;
    private static final int REQUEST_CUT_CAMERA = 3;

    private Activity activity;
    /** 拍照的输出文件 */
    public File tempFile;
    /** 拍照时为 tempFile 的 file: Uri，相册返回后为所选图片的 Uri */
    public Uri imageUri;
    /** 相册图片交给裁剪的 Uri */
    public Uri imageCutUri;
    private File albumFile;
    private File cutFile;
    private File cropFile;

    public CameraUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * 打开相机拍照，结果写入 tempFile，请求码 0
     */
    public void selectFromCamera() {
        tempFile = newFile("camera_");
        // imageUri keeps the plain file Uri on every system, while the camera receives the Uri
        // from shareUri.
        imageUri = Uri.fromFile(tempFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareUri(tempFile));
        // The grant flags let the camera app write through the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_CAMERA);
    }

    /**
     * 打开相册选一张图片，请求码 1
     */
    public void selectFromeAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, REQUEST_ALBUM);
    }

    /**
     * 拍好的照片交给裁剪的 Uri
     */
    public Uri getCropUri() {
        return shareUri(tempFile);
    }

    /**
     * 把相册所选图片复制到本地文件，返回交给裁剪的 Uri；复制失败时返回原 Uri
     */
    public Uri getCutUri(Uri uri) {
        albumFile = newFile("album_");
        InputStream in = null;
        OutputStream out = null;
        // Copying into a local file gives the crop screen a Uri this app can grant access to; a
        // null stream or failed copy falls back to the original Uri.
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return uri;
            }
            out = new FileOutputStream(albumFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return shareUri(albumFile);
        } catch (IOException e) {
            e.printStackTrace();
            return uri;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * 以 1:1 裁剪 uri 指向的图片。type 0 为拍照的图片（请求码 3），其他为相册图片（请求码 2）
     */
    public void cutPhoto(Uri uri, int type) {
        // Each crop gets a fresh file that replaces the field, so returnFile and deletePhoto see
        // only the latest crop of each kind.
        File out = newFile("crop_");
        int requestCode;
        if (type == 0) {
            cropFile = out;
            requestCode = REQUEST_CUT_CAMERA;
        } else {
            cutFile = out;
            requestCode = REQUEST_CUT_ALBUM;
        }
        Uri outUri = shareUri(out);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        // With return-data false, the crop screen writes a 300 by 300 image to EXTRA_OUTPUT
        // instead of returning a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        // The output Uri also goes into ClipData because an intent's grant flags cover its data
        // and ClipData Uris, not extras.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, requestCode);
    }

    /**
     * 裁剪结果文件：2 为相册图片的裁剪结果，3 为拍照图片的裁剪结果
     */
    public File returnFile(int requestCode) {
        if (requestCode == REQUEST_CUT_ALBUM) {
            return cutFile;
        } else if (requestCode == REQUEST_CUT_CAMERA) {
            return cropFile;
        }
        return null;
    }

    /**
     * 删除拍照、相册副本和裁剪产生的文件
     */
    public void deletePhoto() {
        // The fields still point at the deleted files, so returnFile afterwards returns files that
        // no longer exist.
        delete(tempFile);
        delete(albumFile);
        delete(cutFile);
        delete(cropFile);
    }

    private void start(Intent intent, int requestCode) {
        // When no app handles the intent, the user sees a toast and no result arrives for that
        // request code.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(activity, "没有可用的应用");
        }
    }

    private File newFile(String prefix) {
        File dir = activity.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable.
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    private Uri shareUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API level N, passing a file: Uri to another app throws FileUriExposedException,
            // so a content Uri is used instead.
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    private static void delete(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
