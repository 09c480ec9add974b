/*
 * Stores strings on disk, one file per key, in an ACache folder of the app's cache directory. get
 * returns one shared instance per folder path. put, getAsString and clear are synchronized on that
 * instance, so a read never interleaves with a write. Text is always written and read as UTF-8.
 */
package commonutils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 文本缓存，每个 key 一个文件，放在应用缓存目录的 ACache 目录下
 */
public class ACache {

    private static final Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        // Locking the map keeps two threads from creating separate instances for the same folder.
        synchronized (mInstanceMap) {
            ACache cache = mInstanceMap.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                mInstanceMap.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    /**
     * 保存文本，value 为 null 时删除该 key
     */
    public synchronized void put(String key, String value) {
        File file = getFile(key);
        if (value == null) {
            // Deleting a key that was never stored changes nothing.
            file.delete();
            return;
        }
        // The folder is made on the first write, so reads and clear before that find nothing.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so the new value fully replaces the old
            // one.
            out = new FileOutputStream(file);
            out.write(value.getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 读取文本，没有缓存时返回 null
     */
    public synchronized String getAsString(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            return baos.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 清空全部缓存
     */
    public synchronized void clear() {
        File[] files = cacheDir.listFiles();
        // listFiles gives null when the folder does not exist yet; files are removed but the
        // folder is kept.
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    private File getFile(String key) {
        // The file name is the decimal hashCode of the key, so key "a" lives in file "97"; key
        // must not be null.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
