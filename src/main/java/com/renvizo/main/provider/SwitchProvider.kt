/*
 * Keeps server-controlled on/off switches in memory, fills them at init from a JSON file saved by
 * an earlier fetch, and refreshes them from the network on login or on an explicit fetch. A
 * successful fetch replaces the map, writes the community and 4K flags into shared preferences,
 * saves the whole response to the file and then posts a GraySwitchEvent. Logout clears the map and
 * deletes the file. Callers read switches through getBooleanSwitch, which looks only at the
 * in-memory map.
 */
package com.renvizo.main.provider

import AppLogger.Logger2
import android.annotation.SuppressLint
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvizo.base.arouter.ServiceProvider
import com.renvizo.common.global.GraySwitch
import com.renvizo.common.global.GraySwitchEvent
import com.renvizo.common.global.SPGlobal
import com.renvizo.common.utils.AppUtils
import com.renvizo.main.bean.SwitchData
import com.renvizo.main.service.SwitchService
import com.renvizo.network.NetworkHolder
import com.renvizo.network.bean.HttpResponse
import org.greenrobot.eventbus.EventBus
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import appcallback.AppRegistry

@SuppressLint("CheckResult")
@Route(path = "/mainProvider/switch")
class SwitchProvider : ServiceProvider(), GraySwitch.ISwitchDataProvider {

    companion object {
        private const val TAG = "SwitchProvider"
        private const val KEY_SWITCH_PIC_4K = "4k_photo"
        private const val KEY_SWITCH_COMMUNITY = "community"

        private const val CACHE_FILE = "menu_switches.json"
    }

    private val service: SwitchService by lazy { NetworkHolder.Singleton.INSTANCE.create(SwitchService::class.java) }
    /**
     * Values are compared with the exact string "on", so any other stored status counts as off.
     */
    private val cacheSwitches = ConcurrentHashMap<String, String>() // <key, on/off>
    private val fetchToken = AtomicLong() // used to ignore unordered http result.
    private val cacheFile: File by lazy { File(AppUtils.getApp().filesDir, CACHE_FILE) }

    private fun applyCommunitySP() {
        val isCommunityOn = "on" == cacheSwitches[KEY_SWITCH_COMMUNITY]
        Logger2.info(TAG, "apply sp: community on: $isCommunityOn", null)

        // update the switch.
        SPGlobal.nameSPUtils.put("KEY_ENABLE_COMMUNITY", isCommunityOn)
        // Besides the preference, the community switch adds or removes the "community" tag on
        // every item in the AppRegistry holder.
        if (isCommunityOn) {
            val tags = arrayOf(KEY_SWITCH_COMMUNITY)
            for (callback in AppRegistry.Holder.INSTANCE.items) {
                callback.addTags(*tags)
            }
        } else {
            val tags = arrayOf(KEY_SWITCH_COMMUNITY)
            for (callback in AppRegistry.Holder.INSTANCE.items) {
                callback.deleteTags(*tags)
            }
        }
        SPGlobal.nameSPUtils.apply()
    }

    private fun applyPic4KSP() {
        val isPic4kOn = "on" == cacheSwitches[KEY_SWITCH_PIC_4K]
        Logger2.info(TAG, "apply sp: pic 4k on: $isPic4kOn", null)
        SPGlobal.nameSPUtils.put("KEY_ENABLE_PIC_4K", isPic4kOn)
        SPGlobal.nameSPUtils.apply()
    }

    /**
     * Parse the response, update the cache.
     */
    private fun updateCacheSwitches(response: HttpResponse<SwitchData>) {
        val map = HashMap<String, String>()

        response.data?.switches?.forEach {
            // Entries with an empty type or status are skipped, so the key is dropped from the
            // cache as if the server had not sent it.
            if (it.type.isNotEmpty() && it.status.isNotEmpty()) {
                map[it.type] = it.status
            }
        }
        // Filled from a full map, then keys missing from the new response are dropped, so reads
        // never see an emptied map in between.
        cacheSwitches.putAll(map)
        // Example: a cache of {a:on, b:off} and a new map of {b:on, c:off} becomes {a:on, b:on,
        // c:off} after putAll, then {b:on, c:off} after retainAll.
        cacheSwitches.keys.retainAll(map.keys)
    }

    override fun fetch() {
        Logger2.info(TAG, "fetch", null)
        // Each call takes a new token, so only the most recently started request may apply its
        // result.
        val token = fetchToken.incrementAndGet()
        service.requestMenuSwitches()
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    // Example: fetch A takes token 1 and fetch B takes token 2, so A's response is
                    // dropped even if it arrives before B's.
                    if (token != fetchToken.get()) {
                        return@subscribe
                    }

                    // A failed response leaves the map, the preferences and the file as they were.
                    if (!it.isSuccess) {
                        Logger2.error(TAG, "fetch data error: $it", null)
                        return@subscribe
                    }

                    // update the cache
                    updateCacheSwitches(it)

                    // sp apply
                    applyCommunitySP()
                    applyPic4KSP()

                    // cache the result into a file
                    val jsonText = Gson().toJson(it)
                    if (cacheFile.parentFile?.exists() == false) {
                        cacheFile.parentFile?.mkdirs()
                    }
                    cacheFile.writeText(jsonText)
                    // Posted only after the map, the preferences and the file are all updated.
                    EventBus.getDefault().post(GraySwitchEvent().apply { action = "FETCH_UPDATED" })
                },
                { e ->
                    Logger2.info(TAG, "fetch error: $e", null)
                }
            )
    }

    override fun getBooleanSwitch(key: String, defValue: Boolean): Boolean {
        // A missing key gives defValue; a stored "off" or "ON" gives false.
        return cacheSwitches[key]?.let { "on" == it } ?: defValue

    }

    override fun init() {
        Logger2.info(TAG, "init", null)

        // read the cached file into memory.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                if (cacheFile.exists()) {
                    val text = cacheFile.readText()
                    val typeToken = object : TypeToken<HttpResponse<SwitchData>>() {}
                    val response = Gson().fromJson<HttpResponse<SwitchData>>(text, typeToken.type)
                    // Gson returns null for an empty file, which makes this throw; the catch below
                    // handles it.
                    updateCacheSwitches(response!!)
                    Logger2.info(TAG, "init switches: ${cacheSwitches.size}", null)
                }
            } catch (e: Exception) {
                // Any read or parse failure leaves the map as it was.
                e.printStackTrace()
            }
        }
    }

    override fun onLogin() {
        Logger2.info(TAG, "on login", null)
        fetch()
    }

    override fun onLogout() {
        Logger2.info(TAG, "on logout", null)
        // Only the map and the file are cleared; the preference flags written earlier are not
        // reset here.
        cacheSwitches.clear()
        cacheFile.delete()
    }
}
