/*
 * On each broadcast, looks up the active network and calls every registered listener when that
 * network is a connected Wi-Fi network. Registration is static, so it is shared by all receiver
 * instances and lasts until unregOnWifiConnected.
 */
package com.elriren.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered listeners when the phone has joined a Wi-Fi network.
 */
public class NetworkReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkReceiver.class.getSimpleName();
    /**
     * The list is unsynchronised, and onReceive walks it with a for-each loop, so calling reg or
     * unreg from inside onConnected would change the list during that loop and throw
     * ConcurrentModificationException.
     */
    private static final List<OnWifiConnected> listeners = new ArrayList<>();

    public interface OnWifiConnected {
        void onConnected();
    }

    public static void regOnWifiConnected(OnWifiConnected listener) {
        // Duplicates are skipped, so a listener runs at most once per broadcast.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregOnWifiConnected(OnWifiConnected listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            Log.i(TAG, "wifi connected");
            for (OnWifiConnected listener : listeners) {
                listener.onConnected();
            }
        }
    }
}
