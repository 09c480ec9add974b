/*
 * Answers whether the device has a connected network and which type it is. Both answers come from
 * the ConnectivityManager's active NetworkInfo, read through getActiveNetworkInfo. No active
 * network, or one that is not yet connected, counts as none.
 */
package commonutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前连接的类型（ConnectivityManager.TYPE_WIFI = 1，TYPE_MOBILE = 0），无连接返回 -1
     */
    public static int getConnectedType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info != null && info.isConnected()) {
            // Returns the platform type constant, such as TYPE_WIFI. A network that is still
            // connecting returns -1.
            return info.getType();
        }
        return -1;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // The service is looked up through the application context; a null manager is treated as
        // no network.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        return manager.getActiveNetworkInfo();
    }
}
