/*
 * Starts the Sensors Analytics SDK and reports the app-install event. init builds the SDK config
 * from the app's base URL and starts the SDK with the application context. trackAppInstall then
 * sends the install event through the SDK's shared instance, so it relies on init having run
 * first.
 */
package com.renvizo.library_domestic_common

import AppLogger.Logger2
import com.renvizo.common.utils.AppUtils
import com.renvizo.network.NetworkConfig
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/**
 * SensorData 数据埋点初始化
 */
object SensorTracker {
    const val TAG = "SensorTracker"
    /** The tracking endpoint, under the app's base URL setting (the backend stand-in in runs and tests). */
    const val SA_SERVER_PATH = "sa?project=sample_project&token=SA_TOKEN_PLACEHOLDER"

    @JvmStatic
    fun init() {
        // The path is appended straight onto the base URL with no separator added, so the base
        // URL's trailing form decides the final endpoint.
        val sensorsOptions = SAConfigOptions(NetworkConfig.getBaseUrl() + SA_SERVER_PATH).apply {
            // 开启 Log
            enableLog(true)
            // 开启渠道联调
            enableAutoAddChannelCallbackEvent(true)
            // 全埋点采集的事件类型（位掩码）
            setAutoTrackEventType(11)
        }

        // 初始化神策 SDK
        SensorsDataAPI.startWithConfigOptions(AppUtils.getApplicationContext(), sensorsOptions)
    }

    @JvmStatic
    fun trackAppInstall(channel: String?) {
        // Any failure is caught and logged, so a tracking error never reaches the caller.
        try {
            val jsonObject = JSONObject()
            // A null channel is reported as "unknown" instead of being omitted.
            jsonObject.put("DownloadChannel", channel ?: "unknown")
            SensorsDataAPI.sharedInstance().trackAppInstall(jsonObject)
            Logger2.i(TAG, "trackAppInstall")
        } catch (e: Exception) {
            Logger2.e(TAG, "trackAppInstall error", e)
        }
    }
}
