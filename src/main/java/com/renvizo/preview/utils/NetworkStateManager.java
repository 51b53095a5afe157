/*
 * Tracks whether the device has an internet-capable network and whether it is Wi-Fi: registration
 * seeds both flags from the active network, then a default-network callback keeps them current.
 */
package com.renvizo.preview.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Keeps the device's network state current from the system's default-network callbacks.
 */
public final class NetworkStateManager {
    private static final NetworkStateManager INSTANCE = new NetworkStateManager();

    /**
     * Volatile because the callback writes these on a system thread while getters read them
     * without the lock.
     */
    private volatile boolean registered;
    private volatile boolean connected;
    private volatile boolean wifi;

    private NetworkStateManager() {
    }

    public static NetworkStateManager getInstance() {
        return INSTANCE;
    }

    /** Starts listening, once per process. */
    public synchronized void registerNetworkListener(Context context) {
        if (registered) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            // Returning before registered is set lets a later call try again.
            return;
        }
        // Seeding first gives current flags before any callback arrives; a null capabilities
        // result clears both flags.
        update(cm.getNetworkCapabilities(cm.getActiveNetwork()));
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                update(capabilities);
            }

            @Override
            public void onLost(Network network) {
                // A lost network brings no capabilities, so both flags are cleared here.
                connected = false;
                wifi = false;
            }
        });
        registered = true;
    }

    private void update(NetworkCapabilities capabilities) {
        // Only the INTERNET capability is needed, not validation; cellular data, for example,
        // gives connected true and wifi false.
        connected = capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        wifi = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isWifi() {
        return wifi;
    }
}
