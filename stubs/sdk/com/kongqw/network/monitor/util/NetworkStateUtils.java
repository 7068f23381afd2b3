// Stand-in for NetworkMonitor's NetworkStateUtils (com.kongqw NetworkMonitor isn't served): reads
// the active connection from ConnectivityManager.
package com.kongqw.network.monitor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.kongqw.network.monitor.enums.NetworkState;

public final class NetworkStateUtils {
    private NetworkStateUtils() {
    }

    public static NetworkState getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        if (caps != null) {
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return NetworkState.WIFI;
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return NetworkState.CELLULAR;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return NetworkState.NONE;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkState.WIFI
                : info.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkState.CELLULAR : NetworkState.NONE;
    }

    /** True when the active connection reaches the internet. */
    public static boolean hasNetworkCapability(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        if (caps != null) return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
