/*
 * Resolves the device's market name and caches it in shared preferences. The first read finds
 * nothing stored, starts one background lookup keyed by Build.DEVICE and Build.MODEL, and returns
 * an empty string, so the name only shows up after a later read finds the stored result. A stored
 * empty string means no distinct name was found.
 */
package com.renvizo.common.tools

import android.os.Build
import com.blankj.utilcode.util.Utils
import com.renvizo.common.global.SPGlobal
import devicename.DeviceMarketLookup
import java.util.concurrent.atomic.AtomicBoolean
import logging.logDebug
import logging.logInfo

object KDeviceName {

    private const val TAG = "KDeviceName"
    private const val KEY_DEVICE_MARKET_NAME = "KEY_DEVICE_MARKET_NAME_V2"

    /**
     * Lazy, so the value is fixed for the process: if the lookup has not finished by the first
     * read, this stays empty until the next process start.
     */
    val marketName by lazy { obtainMarketName() }

    private val queryDatabaseTag = AtomicBoolean()

    private fun queryDatabaseToCache() {
        // compareAndSet lets only the first caller schedule the lookup.
        if (!queryDatabaseTag.compareAndSet(false, true)) return
        KExecutors.IO.execute {
            queryMarketName()
        }
    }

    private fun queryMarketName() {
        try {
            logDebug(TAG, "queryDatabaseToCache", null)
            val device = DeviceMarketLookup(Utils.getApp()).query(Build.DEVICE, Build.MODEL)
            val marketName = device?.marketName
            if (null != marketName && marketName.isNotEmpty()) {
                logDebug(TAG, "query market name: $marketName", null)
                if (Build.MODEL == marketName) {
                    logInfo(TAG, "market name == Build.MODEL", null)
                    SPGlobal.nameSPUtils.put(KEY_DEVICE_MARKET_NAME, "")
                } else {
                    SPGlobal.nameSPUtils.put(KEY_DEVICE_MARKET_NAME, marketName)
                }
            } else {
                logDebug(TAG, "invalid device info: ${Build.DEVICE} ${Build.MODEL}", null)
                SPGlobal.nameSPUtils.put(KEY_DEVICE_MARKET_NAME, "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun obtainMarketName(): String {
        val name = SPGlobal.nameSPUtils.sharedPreferences
            .getString(KEY_DEVICE_MARKET_NAME, null)
        if (null == name) {
            queryDatabaseToCache()
            // 异步查询中 当做没有处理
            return ""
        }
        return name
    }

}
