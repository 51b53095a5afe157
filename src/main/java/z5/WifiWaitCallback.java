package z5;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import paywallview.AiProMaterialPreloader;

/** Waits on the default network for Wi-Fi; once it is there the AI-Pro materials download. */
public final class WifiWaitCallback extends ConnectivityManager.NetworkCallback {
    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            AiProMaterialPreloader.onWifiConnected();
        }
    }
}
