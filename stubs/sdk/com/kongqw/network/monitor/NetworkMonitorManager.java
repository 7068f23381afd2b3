// Stand-in for NetworkMonitor's NetworkMonitorManager (com.kongqw NetworkMonitor isn't served):
// listens to the default network through ConnectivityManager and, when its state changes, calls
// the @NetworkMonitor methods of the registered objects on the main thread.
package com.kongqw.network.monitor;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import com.kongqw.network.monitor.enums.NetworkState;
import com.kongqw.network.monitor.interfaces.NetworkMonitor;
import com.kongqw.network.monitor.util.NetworkStateUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class NetworkMonitorManager {
    private static final NetworkMonitorManager INSTANCE = new NetworkMonitorManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Object> subscribers = new ArrayList<>();
    private Context context;
    private NetworkState state;

    private NetworkMonitorManager() {
    }

    public static NetworkMonitorManager getInstance() {
        return INSTANCE;
    }

    public void register(Object obj) {
        if (!subscribers.contains(obj)) subscribers.add(obj);
    }

    public void unregister(Object obj) {
        subscribers.remove(obj);
    }

    /** Starts following the default network; called once from the Application. */
    public void init(Application application) {
        context = application;
        state = NetworkStateUtils.getNetworkState(context);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                main.post(NetworkMonitorManager.this::check);
            }

            @Override
            public void onLost(Network network) {
                main.post(NetworkMonitorManager.this::check);
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                main.post(NetworkMonitorManager.this::check);
            }
        });
    }

    private void check() {
        NetworkState now = NetworkStateUtils.getNetworkState(context);
        if (now == state) return;
        state = now;
        for (Object subscriber : new ArrayList<>(subscribers)) {
            for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    Class<?>[] params = method.getParameterTypes();
                    if (method.isAnnotationPresent(NetworkMonitor.class) && params.length == 1
                            && params[0] == NetworkState.class) {
                        try {
                            method.setAccessible(true);
                            method.invoke(subscriber, now);
                        } catch (ReflectiveOperationException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }
    }
}
