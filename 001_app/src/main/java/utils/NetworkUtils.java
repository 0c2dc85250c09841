/*
 * Checks connectivity through the active network of ConnectivityManager and toasts warnings before
 * a live.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.dooone.douke.app.AppContext;

public class NetworkUtils {
    private static NetworkInfo activeNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A missing active network counts as unavailable, as does one that is not connected.
        return info != null && info.isConnected();
    }

    /** Warns before a live when there is no network or only a mobile one. */
    public static void checkNetwork(Activity activity) {
        if (!isNetworkAvailable(activity)) {
            AppContext.showToast(activity, "网络连接不可用");
        } else if (activeNetwork(activity).getType() != ConnectivityManager.TYPE_WIFI) {
            AppContext.showToast(activity, "您正在使用移动网络直播,请注意流量");
        }
    }
}
