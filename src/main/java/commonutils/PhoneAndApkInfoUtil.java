/*
 * Reads facts about the device and this app. The app label and version name come from the
 * PackageManager, the system version and model from Build, and a device identifier from the
 * ANDROID_ID setting. Each method stands alone and keeps no state.
 */
package commonutils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * 手机与本应用的信息
 */
public class PhoneAndApkInfoUtil {

    /**
     * 应用名称
     */
    public static String getApplicationName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // The label is the manifest's application label, resolved by the PackageManager.
        return packageManager.getApplicationLabel(applicationInfo).toString();
    }

    /**
     * 版本名称，取不到时为 ""
     */
    public static String getVersionName(Context context) {
        try {
            // Looks up this package's own info with no flags. Both a failed lookup and a missing
            // versionName give "".
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName == null ? "" : packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 设备标识：IMEI 需要权限读不到，这里用 ANDROID_ID；没有时用由硬件信息算出的固定 UUID
     */
    public static String getPhoneImmi(Context context) {
        String androidId = null;
        try {
            // Any error while reading the setting is printed and treated as having no ANDROID_ID.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (androidId != null && androidId.length() > 0) {
            return androidId;
        }
        // The fallback is a name-based UUID of the concatenated Build fields. The same hardware
        // strings always give the same id, so devices of the same model and build share it.
        String hardware = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(hardware.getBytes()).toString();
    }

    /**
     * 系统版本，如 "9"
     */
    public static String getSystemVersion() {
        // This is the user-visible release string, not the API level.
        return Build.VERSION.RELEASE;
    }

    /**
     * 手机型号
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }
}
