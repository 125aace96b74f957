package com.mivorio.dev245803.app289620;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for downloads and stream polling, read from the ConnectivityManager.
 */
public final class NetworkChecker {
    private NetworkChecker() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** True when some network is connected. */
    public static boolean isConnected(Context context) {
        final NetworkInfo network = activeNetwork(context);
        return network != null && network.isConnected();
    }

    /** True when the connected network is Wi-Fi. */
    public static boolean isOnWifi(Context context) {
        final NetworkInfo network = activeNetwork(context);
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
