/*
 * Caches theme device data fetched through ThemeService. It keeps a DeviceDetailBean map per
 * deviceId that is filled on demand, plus one DeviceInfo list used to map a theme key to a device
 * id. The getOrLoad methods block the calling thread until the request finishes, while the get
 * methods only read what is already cached. getDeviceIdByThemeKey returns null until the list has
 * been loaded. clear empties both caches so the next getOrLoad call fetches again.
 */
package com.renvizo.preview.utils

import com.renvizo.network.NetworkHolder
import com.renvizo.preview.bean.DeviceDetailBean
import com.renvizo.preview.service.ThemeService
import resource.DeviceInfo
import io.reactivex.schedulers.Schedulers
import logger.dw
import logger.tw
import java.util.concurrent.ConcurrentHashMap

/**
 * 主题设备映射缓存
 * - 全局缓存 deviceId -> DeviceDetailBean
 * - themeKey -> deviceId 通过已加载的 DeviceInfo[] 解析
 */
object ThemeDeviceCache {

    private const val TAG = "ThemeDeviceCache"

    /** deviceId -> DeviceDetailBean */
    private val deviceDetailMap = ConcurrentHashMap<String, DeviceDetailBean>()

    /**
     * Volatile so a list stored by a loading thread is seen by readers. null means not loaded yet,
     * while an empty list means loaded, whether it was empty or the request failed.
     */
    @Volatile
    private var deviceList: List<DeviceInfo>? = null


    private val themeService: ThemeService by lazy { obtainThemeService() }

    private fun obtainThemeService() = NetworkHolder.create(ThemeService::class.java)

    private const val IS_TYPE_NEW_VERSION = 2

    /**
     * 同步加载 deviceId -> DeviceDetailBean，使用 blockingGet
     */
    private fun loadDeviceDetail(deviceId: String) {
        try {
            val response = themeService.requestDeviceDetail(deviceId, IS_TYPE_NEW_VERSION)
                .subscribeOn(Schedulers.io())
                .firstOrError()
                .blockingGet()
            val detail = if (response?.isSuccess == true) response.data else null
            if (detail != null) {
                // Only a successful response with data is cached, so after a failure the next
                // getOrLoadDeviceDetail call requests again.
                deviceDetailMap[deviceId] = detail
                dw(TAG, "loadDeviceDetail: deviceId=$deviceId, fitTypes=${detail.fitTypeList?.size ?: 0}", null)
            }
        } catch (e: Exception) {
            tw(TAG, "loadDeviceDetail error: deviceId=$deviceId, ${e.message}", e)
        }
    }

    /**
     * 同步加载 blockingGet
     */
    private fun loadDeviceList() {
        try {
            val response = themeService.requestDeviceList()
                .subscribeOn(Schedulers.io())
                .firstOrError()
                .blockingGet()
            val list = if (response?.isSuccess == true) response.data ?: emptyList() else emptyList()
            deviceList = list
            dw(TAG, "loadDeviceList: size=${list.size}", null)
        } catch (e: Exception) {
            tw(TAG, "loadDeviceList error: ${e.message}", e)
            // An error stores an empty list rather than null, so getOrLoadDeviceList does not
            // request again until clear is called.
            deviceList = emptyList()
        }
    }

    /**
     * 清除全部缓存
     */
    fun clear() {
        deviceList = null
        deviceDetailMap.clear()
        dw(TAG, "clear", null)
    }

    /**
     * 从缓存获取设备详情，无则返回 null
     */
    fun getDeviceDetail(deviceId: String?): DeviceDetailBean? {
        if (deviceId.isNullOrBlank()) return null
        return deviceDetailMap[deviceId]
    }

    /**
     * 根据 themeKey 从已加载的 DeviceInfo 解析 deviceId
     */
    fun getDeviceIdByThemeKey(themeKey: String?): String? {
        if (themeKey.isNullOrBlank()) return null
        val list = deviceList ?: return null
        return list.find { it.getKey() == themeKey }?.getId()
    }

    /**
     * getOrLoadDeviceDetail：从缓存取 DeviceDetailBean，无则同步加载并写入缓存
     */
    fun getOrLoadDeviceDetail(deviceId: String?): DeviceDetailBean? {
        if (deviceId.isNullOrBlank()) return null
        val cached = deviceDetailMap[deviceId]
        if (cached != null) return cached
        loadDeviceDetail(deviceId)
        return deviceDetailMap[deviceId]
    }

    /**
     * getOrLoadDeviceList：从缓存取 DeviceInfo[]，无则同步加载
     */
    fun getOrLoadDeviceList(): List<DeviceInfo>? {
        if (deviceList != null) return deviceList
        loadDeviceList()
        return deviceList
    }

    /**
     * 从缓存获取 DeviceInfo[]，无则返回 null
     */
    fun getDeviceList(): List<DeviceInfo>? = deviceList
}
