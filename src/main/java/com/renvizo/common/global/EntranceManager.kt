/*
 * Holds one entrance-data provider looked up through ARouter at a fixed path and forwards fetch,
 * cache and lookup calls to it. init must run first. Until then, or if the lookup returned null,
 * fetch and clearCache do nothing, fetch callbacks never fire, getEntranceList returns an empty
 * list and the id and name lookups return null.
 */
package com.renvizo.common.global

import AppLogger.Logger2
import com.alibaba.android.arouter.facade.template.IProvider
import com.renvizo.common.utils.ARouterUtils

/**
 * 活动入口列表
 *
 */
object EntranceManager {
    private const val TAG = "EntranceManager"

    private var provider: IEntranceDataProvider? = null

    /**
     * Guards init so the provider's own init runs once; repeated calls only log a warning.
     */
    private var isInitialized: Boolean = false

    @JvmStatic
    fun init() {
        if (isInitialized) {
            Logger2.warn(TAG, "EntranceManager already initialized", null)
            return
        }
        provider = ARouterUtils.getServiceProvider(
            IEntranceDataProvider::class.java,
            "/mainProvider/entrance"
        )
        provider?.init()
        // This is set even when the lookup returned null, so a later init call will not retry the
        // lookup.
        isInitialized = true
        Logger2.info(TAG, "EntranceManager initialized", null)
    }

    @JvmStatic
    fun fetch(displayLocation: String) {
        // Gives Java callers a one-argument form, since the defaulted overload has no generated
        // overloads; results and errors are dropped.
        provider?.fetch(displayLocation, {}, {})
    }

    @JvmStatic
    fun fetch(
        displayLocation: String,
        onSuccess: (List<EntranceItem>) -> Unit = {},
        onFailed: (Throwable?) -> Unit = {}
    ) {
        provider?.fetch(displayLocation, onSuccess, onFailed)
    }

    @JvmStatic
    fun clearCache() {
        provider?.clearCache()
    }

    @JvmStatic
    fun getEntranceList(displayLocation: String): List<EntranceItem> {
        // The provider may return a null list; callers always get a list.
        return provider?.getEntranceList(displayLocation) ?: emptyList()
    }

    @JvmStatic
    fun getEntranceById(id: String): EntranceItem? {
        return provider?.getEntranceById(id)
    }

    @JvmStatic
    fun getEntranceByName(name: String): EntranceItem? {
        return provider?.getEntranceByName(name)
    }

    /**
     * Implemented elsewhere and registered under the route path used in init.
     */
    interface IEntranceDataProvider : IProvider {
        fun init()
        fun fetch(
            displayLocation: String,
            onSuccess: (List<EntranceItem>) -> Unit = {},
            onFailed: (Throwable?) -> Unit = {}
        )

        fun clearCache()

        fun getEntranceList(displayLocation: String): List<EntranceItem>?

        fun getEntranceById(id: String): EntranceItem?

        fun getEntranceByName(name: String): EntranceItem?
    }
}
