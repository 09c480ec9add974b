/*
 * Typed reads and writes over one private SharedPreferences file named by SP_NAME, which every key
 * in the app shares. Each write opens an editor, puts one value and applies it asynchronously, so
 * a read right after already sees the new value in memory. A missing key reads as a fixed default
 * for its type ("", 0, 0, false or 0f) unless the overload takes a default. clearSP removes every
 * key in the file.
 */
package commonutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地偏好设置，全部存放在同一个 SharedPreferences 文件中
 */
public class SPUtil {

    /**
     * Changing this name points every read at a new, empty file, and the old values can no longer
     * be reached.
     */
    public static final String SP_NAME = "familytree_sp";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        getSP(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A missing key gives "", so an empty stored string and an absent key look the same.
        return getSP(context).getString(key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return getSP(context).getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getSP(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as 0, which cannot be told apart from a stored 0.
        return getSP(context).getInt(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        getSP(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getSP(context).getLong(key, 0);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getSP(context).getLong(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSP(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getSP(context).getBoolean(key, false);
    }

    public static void putFloat(Context context, String key, float value) {
        getSP(context).edit().putFloat(key, value).apply();
    }

    public static float getFloat(Context context, String key) {
        return getSP(context).getFloat(key, 0f);
    }

    /**
     * Clears every key in the file at once, whichever caller wrote it.
     */
    public static void clearSP(Context context) {
        getSP(context).edit().clear().apply();
    }
}
