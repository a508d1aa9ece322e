/*
 * Keeps one process-wide instance, made by init, that registers a default-network callback and
 * turns its onAvailable and onLost calls into MainEvent_Network posts on EventBus. getInstance
 * returns null until init has run. A non-null callback marks an active registration, so
 * startListening and stopListening can both be called more than once.
 */
package com.dalralio.yinbiqing.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import eventbus.MainEvent_Network;

import org.greenrobot.eventbus.EventBus;

/** Posts MainEvent_Network(true/false) when the default network comes or goes. */
public class NetworkStatusManager {
    private static NetworkStatusManager instance;
    private ConnectivityManager cm;
    private ConnectivityManager.NetworkCallback callback;

    public static void init(Context context) {
        if (instance == null) instance = new NetworkStatusManager();
    }

    public static NetworkStatusManager getInstance() {
        return instance;
    }

    public void startListening(Context context) {
        // Already registered, so a second start adds no other callback.
        if (callback != null) return;
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return;
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                EventBus.getDefault().post(new MainEvent_Network(true));
            }

            @Override
            public void onLost(Network network) {
                EventBus.getDefault().post(new MainEvent_Network(false));
            }
        };
        try {
            cm.registerDefaultNetworkCallback(callback);
        } catch (RuntimeException e) {
            // Clearing the callback on failure lets a later startListening try again.
            callback = null;
        }
    }

    public void stopListening() {
        if (cm == null || callback == null) return;
        try {
            cm.unregisterNetworkCallback(callback);
        } catch (RuntimeException ignored) {
        }
        // Cleared even when unregistering threw, so the next start registers afresh.
        callback = null;
    }
}
