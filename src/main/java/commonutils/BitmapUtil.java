/*
 * Image helpers: one builds BitmapFactory options with a sample size, and the other shrinks a
 * bitmap to JPEG under a size cap and saves it to a new temp file.
 */
package commonutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * 200 KB, which is 204800 bytes.
     */
    private static final int MAX_FILE_SIZE = 200 * 1024;

    /**
     * 按采样率解码的选项，inSampleSize 为 2 时宽高各取一半
     */
    public static BitmapFactory.Options getBitmapOption(int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        return options;
    }

    /**
     * 把图片压成 JPEG（质量从 90 逐级降低，直到不超过 200KB 或质量到 10）写入临时目录下的新 .jpg 文件。
     * 文件由调用方用完后删除；写入失败返回 null
     */
    public static File compressBitmapToFile(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Tries 90, 80 and so on down to 10, at most nine encodings; if quality 10 is still over
        // the cap, that larger result is written anyway.
        while (baos.size() > MAX_FILE_SIZE && quality > 10) {
            quality -= 10;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        FileOutputStream fos = null;
        try {
            File file = File.createTempFile("img_", ".jpg");
            fos = new FileOutputStream(file);
            // The file holds exactly the last encoding left in the buffer.
            baos.writeTo(fos);
            fos.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
