/*
 * Logs transitions between Wi-Fi, mobile data and no connection when a connectivity-change
 * broadcast arrives. It keeps the last seen type and the time of each kind of transition in static
 * fields. Broadcasts that repeat the current state, or that arrive in the same second as a
 * recorded transition, are ignored.
 */
package com.renvizo.base.utils;

import a4.Logger2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NetWorkReceiver extends BroadcastReceiver {

    /**
     * Internal codes for the connection state; any connected type other than Wi-Fi or mobile also
     * maps to NETWORK_NULL.
     */
    static final int NETWORK_NULL = -1;
    static final int NETWORK_WIFI = 0;
    static final int NETWORK_DATA = 1;
    public static long wifiTime;
    public static long dataNetTime;
    public static long disconnectTime;

    /**
     * Starts at -3, which matches none of the three codes, so the first broadcast always records
     * and logs whatever state it finds.
     */
    public static int lastNetType = -3;

    @Override
    public final void onReceive(Context context, Intent intent) {
        //网络发生改变
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // The current local time as a yyyyMMddHHmmss number, so any two calls within the same
            // second give equal values.
            long time = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            // Drops the broadcast if it falls in the same second as the last recorded Wi-Fi, data
            // or disconnect transition.
            if (time == wifiTime || time == dataNetTime || time == disconnectTime) {
                return;
            }
            //得到网络管理器
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            //获得当前可用网络
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            int netType = NETWORK_NULL;
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    netType = NETWORK_WIFI;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    netType = NETWORK_DATA;
                }
            }
            // Only a change of type is recorded; a second broadcast reporting the same type falls
            // through every branch and does nothing.
            if (netType == NETWORK_WIFI && lastNetType != NETWORK_WIFI) {
                // wifi
                wifiTime = time;
                lastNetType = netType;
                Logger2.info("NetWorkReceiver", "wifi");
            } else if (netType == NETWORK_DATA && lastNetType != NETWORK_DATA) {
                // 移动网络
                dataNetTime = time;
                lastNetType = netType;
                Logger2.info("NetWorkReceiver", "data net");
            } else if (netType == NETWORK_NULL && lastNetType != NETWORK_NULL) {
                // 断开
                disconnectTime = time;
                lastNetType = netType;
                Logger2.info("NetWorkReceiver", "disconnect");
            }
        }
    }
}
