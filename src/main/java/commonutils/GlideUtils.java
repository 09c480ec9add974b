/*
 * Reports and clears the image caches Glide keeps for the app: the disk cache folder under the
 * app's cache directory, and the memory cache. getCacheSize walks that folder recursively with
 * getFolderSize and turns the byte total into a short text with getFormatSize. clearImageAllCache
 * checks which thread is calling and runs each clear on the thread Glide requires: memory on the
 * main thread, disk off it. The class is a lazily created singleton and holds no state besides its
 * instance.
 */
package commonutils;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;

import java.io.File;
import java.math.BigDecimal;

/**
 * Glide 图片缓存的大小与清理
 */
public class GlideUtils {

    private static GlideUtils instance;

    private GlideUtils() {
    }

    /**
     * synchronized so that two threads calling for the first time at once cannot create two
     * instances.
     */
    public static synchronized GlideUtils getInstance() {
        if (instance == null) {
            instance = new GlideUtils();
        }
        return instance;
    }

    /**
     * 磁盘缓存大小，如 "0.0Byte"、"12.34KB"、"1.50MB"
     */
    public String getCacheSize(Context context) {
        // This is the folder Glide uses for its default internal disk cache; if the folder is
        // missing, the size is 0 bytes.
        File dir = new File(context.getCacheDir(), InternalCacheDiskCacheFactory.DEFAULT_DISK_CACHE_DIR);
        return getFormatSize(getFolderSize(dir));
    }

    /**
     * 清除磁盘缓存（在子线程中）和内存缓存（在主线程中）
     */
    public void clearImageAllCache(final Context context) {
        // The application context is used so that the background thread never holds on to an
        // Activity.
        final Context appContext = context.getApplicationContext();
        // Glide's clearMemory must run on the main thread, and clearDiskCache must run off it. On
        // the main thread both caches are cleared, the disk one on a new thread; off the main
        // thread only the disk cache is cleared and the memory cache is left as it is.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(appContext).clearMemory();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(appContext).clearDiskCache();
                }
            }).start();
        } else {
            Glide.get(appContext).clearDiskCache();
        }
    }

    /**
     * Sums file lengths depth-first; a folder whose listFiles returns null adds nothing.
     */
    private long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Divides by 1024 for each unit and picks the first unit whose value is below 1, rounded half
     * up to two decimals. For example, 1536 bytes gives kiloByte 1.5, returned as "1.50KB". Below
     * 1024 bytes the raw double is printed, so 0 bytes is "0.0Byte".
     */
    private String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "Byte";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
