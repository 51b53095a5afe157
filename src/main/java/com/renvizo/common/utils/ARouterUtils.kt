/*
 * Looks up ARouter service providers by path and caches each non-null one in a concurrent map, so
 * later lookups for the same path skip navigation.
 */
package com.renvizo.common.utils

import com.alibaba.android.arouter.facade.template.IProvider
import com.alibaba.android.arouter.launcher.ARouter
import java.util.concurrent.ConcurrentHashMap

object ARouterUtils {

    private const val TAG = "ARouterUtils"

    private val serviceProviders = ConcurrentHashMap<String, IProvider>()

    /**
     * @param clazz 用于简化返回值
     * @param path ARouter service path
     */
    @JvmStatic
    fun <T : IProvider> getServiceProvider(
        clazz: Class<T>,
        path: String
    ): T? {
        try {
            var provider = serviceProviders[path]
            if (null == provider) {
                // A null navigation result is not cached, so the path is tried again on the next
                // call; an exception also yields null.
                provider = ARouter.getInstance().build(path).navigation() as IProvider?
                val provider1 = provider ?: return null
                serviceProviders[path] = provider1
            }
            @Suppress("UNCHECKED_CAST")
            return provider as T
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}
