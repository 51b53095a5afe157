/*
 * Keeps lists of entrance items for each display location in memory and mirrors them to a JSON
 * file in the app's files directory. init loads that file in the background. fetch asks the server
 * for one location's list and, if the reply is still that location's latest, replaces the memory
 * entry and rewrites the whole file. The getters read only memory and never start a request. In
 * memory the items are the common EntranceItem type, and on disk they are the main bean type,
 * converted field by field in both directions.
 */
package com.renvizo.main.provider

import AppLogger.Logger2
import android.annotation.SuppressLint
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvizo.base.arouter.ServiceProvider
import com.renvizo.common.global.EntranceItem
import com.renvizo.common.global.EntranceManager
import com.renvizo.common.utils.AppUtils
import com.renvizo.main.service.EntranceService
import com.renvizo.network.NetworkHolder
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * subscribe returns a Disposable that is not kept, so a request cannot be cancelled from here; the
 * annotation silences the lint check for that.
 */
@SuppressLint("CheckResult")
@Route(path = "/mainProvider/entrance")
class EntranceProvider : ServiceProvider(), EntranceManager.IEntranceDataProvider {

    /**
     * Created on first use, so the network holder is first touched by the first fetch.
     */
    private val service: EntranceService by lazy {
        NetworkHolder.Holder.INSTANCE.getService(EntranceService::class.java)
    }

    /**
     * Keyed by display location. fetch and init fill it, the getters read it, and saveToCache
     * writes a snapshot of it to disk.
     */
    private val cacheEntrances = ConcurrentHashMap<String, List<EntranceItem>>()

    /**
     * Each fetch takes a new token of its display location; a response is applied only if its token
     * is still that location's latest, so an older reply arriving late cannot overwrite the cache.
     */
    private val fetchTokens = ConcurrentHashMap<String, AtomicLong>()

    /**
     * Lazy, so the application context is read only when the file is first needed.
     */
    private val cacheFile: File by lazy { File(AppUtils.getContext().filesDir, CACHE_FILE) }

    // 转换方法
    private fun com.renvizo.main.bean.EntranceItem.convertToCommonEntranceItem(): EntranceItem {
        // Copies every field one to one; a field added to either EntranceItem type must be added
        // here and in convertToMainEntranceItem, or it is lost on the way to or from disk.
        return EntranceItem(
            id = this.id,
            name = this.name,
            icon = this.icon,
            previewImage = this.previewImage,
            subtitle = this.subtitle,
            description = this.description,
            weight = this.weight,
            materialType = this.materialType,
            showTips = this.showTips,
            pageType = this.pageType,
            h5Url = this.h5Url,
            badge = this.badge,
            isH5 = this.isH5
        )
    }

    private fun EntranceItem.convertToMainEntranceItem(): com.renvizo.main.bean.EntranceItem {
        return com.renvizo.main.bean.EntranceItem(
            id = this.id,
            name = this.name,
            icon = this.icon,
            previewImage = this.previewImage,
            subtitle = this.subtitle,
            description = this.description,
            weight = this.weight,
            materialType = this.materialType,
            showTips = this.showTips,
            pageType = this.pageType,
            h5Url = this.h5Url,
            badge = this.badge,
            isH5 = this.isH5
        )
    }


    private fun saveToCache() {
        // Each call launches its own coroutine, so several saves can run at once; the lock on
        // cacheFile makes their file writes take turns.
        CoroutineScope(Dispatchers.IO).launch {
            synchronized(cacheFile) {
            try {
                // 转换所有缓存数据
                val convertedCache = cacheEntrances.mapValues { (_, entrances) ->
                    entrances.map { it.convertToMainEntranceItem() }
                }
                
                val json = Gson().toJson(convertedCache)
                // 确保目录存在
                if (cacheFile.parentFile?.exists() == false) {
                    cacheFile.parentFile?.mkdirs()
                }
                cacheFile.writeText(json)
            } catch (e: Exception) {
                Logger2.error(TAG, "save cache error", e)
            }
            }
        }
    }

    /**
     * Tokens are not reset, so a fetch already in flight can still fill the cache and recreate the
     * file after this call.
     */
    override fun clearCache() {
        Logger2.info(TAG, "clear cache", null)
        cacheEntrances.clear()
        cacheFile.delete()
    }

    override fun fetch(displayLocation: String, onSuccess: (List<EntranceItem>) -> Unit, onFailed: (Throwable?) -> Unit) {
        Logger2.info(TAG, "fetch displayLocation: " + displayLocation, null)
        // Increment the token and store it
        val fetchToken = fetchTokens.getOrPut(displayLocation) { AtomicLong(0) }
        // Example: two fetches for "albums" get tokens 1 and 2; if reply 1 arrives after token 2
        // was taken, it sees get() == 2 and is dropped without calling onSuccess or onFailed.
        val currentToken = fetchToken.incrementAndGet()
        
        Logger2.info(TAG, "Starting network request for displayLocation: $displayLocation, token: $currentToken", null)
        service.getEntranceList(displayLocation)
            .subscribeOn(Schedulers.io())
            .subscribe(
                { response ->
                    // Check if this is still the latest request
                    if (currentToken != fetchToken.get()) {
                        // Stale response, ignored
                    } else if(!response.isSuccess) {
                        // An unsuccessful response is logged and reported through onFailed.
                        Logger2.error(TAG, "fetch data error: $response", null)
                        // No throwable exists for a server-side failure, so onFailed receives
                        // null.
                        onFailed(null)
                    } else {
                        // A null data or list is reported through onFailed, and the cached list for
                        // this location stays as it was.
                        response.data?.list?.let { list ->
                            // 转换为 common 模块的类型
                            cacheEntrances[displayLocation] = list.map { it.convertToCommonEntranceItem() }
                            // The whole map is written, not just this location, and the write
                            // finishes in the background, possibly after onSuccess has run.
                            saveToCache()
                            // No observeOn is applied, so the callbacks run on the thread that
                            // emits the response, not on the caller's thread.
                            onSuccess(list.map { it.convertToCommonEntranceItem() })
                        } ?: onFailed(null)
                    }
                },
                { throwable ->
                    onFailed.invoke(throwable)
                    // The token check is not applied on this path, so an error from an older
                    // request still reaches onFailed.
                    Logger2.error(TAG, "fetch error for displayLocation: " + displayLocation, throwable)
                }
            )
    }


    /**
     * Searches every location's list; the ConcurrentHashMap iteration order is not defined, so if
     * one id appears under several locations, which copy is returned is not fixed.
     */
    override fun getEntranceById(id: String): EntranceItem? {
        cacheEntrances.values.forEach { list ->
            list.find { it.id == id }?.let { return it }
        }
        return null
    }

    override fun getEntranceByName(name: String): EntranceItem? {
        cacheEntrances.values.forEach { list ->
            list.find { it.name == name }?.let { return it }
        }
        return null
    }

    /**
     * Empty until init has loaded the file or a fetch for this location has succeeded.
     */
    override fun getEntranceList(displayLocation: String): List<EntranceItem> {
        return cacheEntrances[displayLocation] ?: emptyList()
    }

    override fun init() {
        Logger2.info(TAG, "init", null)
        // Loading runs asynchronously, so getters called right after init may still see an empty
        // cache.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                if (cacheFile.exists()) {
                    val json = cacheFile.readText()
                    // The TypeToken keeps the generic map type that erasure would otherwise drop,
                    // matching the bean format saveToCache writes.
                    val type = object : TypeToken<Map<String, List<com.renvizo.main.bean.EntranceItem>>>() {}.type
                    val loadedCache: Map<String, List<com.renvizo.main.bean.EntranceItem>> = Gson().fromJson(json, type)
                    
                    // 转换所有加载的数据
                    val convertedCache = loadedCache.mapValues { (_, entrances) ->
                        entrances.map { it.convertToCommonEntranceItem() }
                    }
                    
                    // If a fetch finishes before this load, its fresher data is kept and the file
                    // contents only fill locations not yet present.
                    convertedCache.forEach { (location, entrances) ->
                        cacheEntrances.putIfAbsent(location, entrances)
                    }
                }
            } catch (e: Exception) {
                // Unreadable JSON or IO errors are only logged; the memory cache stays as it was
                // and the file is left in place.
                Logger2.error(TAG, "init error", e)
            }
        }
    }

    companion object {
        /**
         * Public location keys that callers pass as displayLocation.
         */
        const val DISPLAY_LOCATION_LARGE_PHOTO = "largePhoto"
        const val DISPLAY_LOCATION_ALBUMS = "albums"


        private const val TAG = "EntranceProvider"
        private const val CACHE_FILE = "entrance_list.json"
    }
}
