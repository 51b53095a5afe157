/*
 * Keeps the lists of function items for the preview top menu and settings panel, built from server
 * configs fetched through a routed provider service. getDataItems is the entry point. It answers
 * at once when data is ready, uses the built-in defaults when the service or the configs are
 * missing, and otherwise maps the configs through onReceiveDataItems. Every path ends by running
 * the callback on the UI thread. The shared fields are volatile and replaced as whole lists.
 * filterDuplicateItems and filterItemsByTakeMode derive the display lists from them, using the
 * per-item configs saved by onReceiveDataItems.
 */
package com.renvizo.preview

import com.blankj.utilcode.util.ThreadUtils
import com.renvizo.base.provider.ICameraFuncConfigProvider
import com.renvizo.common.utils.ARouterUtils
import com.renvizo.network.bean.CameraFuncConfig
import logging.logE
import logging.logV

object PreviewPanelDataProvider {

    private const val TAG = "PreviewPanelDataProvider"

    /**
     * SWITCH_FLASH has no entry in CONFIG_KEY_ITEM_MAP, so server configs can never produce it.
     */
    enum class FuncItem {
        SWITCH_FLASH,
        CHANGE_RATIO,
        COUNT_DOWN,
        SMALL_WINDOW,
        GRID,
        COLOR_EXP,
        COLOR_TEMP,
        BEAUTY,
        VIDEO_PARAM_FPS_RES,
        SHUTTER,
        ISO,
        SETTING,
        PHOTO_PARAM_RESOLUTION,
    }

    /**
     * Holds only items whose config has isVisible == 1, in server order, and stays empty until
     * getDataItems fills it.
     */
    @JvmStatic
    @Volatile
    var topMenuItems: List<FuncItem> = emptyList()
        private set

    @JvmStatic
    val topMenuItemsPlaceholder = emptyList<FuncItem>()

    @JvmStatic
    @Volatile
    var panelItems: List<FuncItem> = emptyList()
        private set


    /**
     * Used as the panel list when none of the received configs maps to a known item, so the panel
     * still offers SETTING.
     */
    @JvmStatic
    val panelItemsPlaceholder = listOf(FuncItem.SETTING)

    private val DEFAULT_TOP_MENU_ITEMS by lazy {
        listOf(
            FuncItem.VIDEO_PARAM_FPS_RES,
            FuncItem.SMALL_WINDOW
        )
    }

    private val DEFAULT_PANEL_ITEMS by lazy {
        listOf(
            FuncItem.VIDEO_PARAM_FPS_RES,
            FuncItem.CHANGE_RATIO,
            FuncItem.COUNT_DOWN,
            FuncItem.SMALL_WINDOW,
            FuncItem.GRID,
            FuncItem.COLOR_EXP,
            FuncItem.COLOR_TEMP,
            FuncItem.BEAUTY,

            FuncItem.VIDEO_PARAM_FPS_RES,
            FuncItem.SHUTTER,
            FuncItem.ISO,
            FuncItem.SETTING,
            FuncItem.PHOTO_PARAM_RESOLUTION
        )
    }

    /**
     * Stays empty until configs are received, so isItemSupportedInMode then sees no supportModes
     * and uses its defaults.
     */
    @JvmStatic
    @Volatile
    private var funcItemConfigMap: Map<FuncItem, CameraFuncConfig> = emptyMap()

    /**
     * Config keys must match these strings exactly, and unknown keys are skipped.
     */
    private val CONFIG_KEY_ITEM_MAP by lazy {
        mapOf(
            "CHANGE_RATIO" to FuncItem.CHANGE_RATIO,
            "COUNT_DOWN" to FuncItem.COUNT_DOWN,
            "SMALL_WINDOW" to FuncItem.SMALL_WINDOW,
            "GRID" to FuncItem.GRID,
            "COLOR_EXP" to FuncItem.COLOR_EXP,
            "COLOR_TEMP" to FuncItem.COLOR_TEMP,
            "BEAUTY" to FuncItem.BEAUTY,
            "VIDEO_PARAM_FPS_RES" to FuncItem.VIDEO_PARAM_FPS_RES,
            "SHUTTER" to FuncItem.SHUTTER,
            "ISO" to FuncItem.ISO,
            "SETTING" to FuncItem.SETTING,
            "PHOTO_PARAM_RESOLUTION" to FuncItem.PHOTO_PARAM_RESOLUTION,
        )
    }

    /**
     * 数据是否已就绪（onReceiveDataItems 处理过服务端配置后为 true）.
     */
    @JvmStatic
    @Volatile
    var dataReady = false
        private set

    /**
     * Synchronized so that two deliveries cannot interleave. The four fields are still assigned
     * one by one, so a reader on another thread may briefly see a mix of old and new values.
     */
    @JvmStatic
    @Synchronized
    fun onReceiveDataItems(configs: List<CameraFuncConfig>) {
        val panelItemConfig = ArrayList<FuncItem>()
        val topMenuConfig = ArrayList<FuncItem>()
        val map = LinkedHashMap<FuncItem, CameraFuncConfig>()

        for (config in configs) {
            // Configs without a key, or with a key not in the map, add nothing to either list.
            val configKey = config.configKey ?: continue
            val funcItem = CONFIG_KEY_ITEM_MAP[configKey] ?: continue
            // A key that appears twice is added to the panel twice, while the map keeps the later
            // config.
            panelItemConfig.add(funcItem)
            map[funcItem] = config

            // Visibility only decides top-menu membership, and every mapped item still goes to the
            // panel list.
            if (config.isVisible == 1) {
                topMenuConfig.add(funcItem)
            }
        }

        topMenuItems = topMenuConfig
        // Example: configs with keys "GRID" (isVisible 1) and "FOO" give topMenuItems [GRID] and
        // panelItems [GRID]. Only "FOO" would give [SETTING].
        panelItems = panelItemConfig.ifEmpty { panelItemsPlaceholder }
        funcItemConfigMap = map
        // Set last, after the lists, so a getDataItems call that sees true finds them filled.
        dataReady = true
    }

    /**
     * 判断指定功能项在当前拍摄模式下是否适用.
     *
     * @param item           待判断的功能项
     * @param currentSupportMode  mMode固定的拍摄模式(视频：0，拍照：1，延时：2)
     * @return true 表示该功能项在当前模式下应显示
     */
    @JvmStatic
    fun isItemSupportedInMode(item: FuncItem, currentSupportMode: Int): Boolean {
        val config = funcItemConfigMap[item]
        val supportModes = config?.supportModes

        // SMALL_WINDOW ignores its configured supportModes and shows only when the support mode is
        // 1 (photo).
        if(item == FuncItem.SMALL_WINDOW){
            if (supportModes.isNullOrEmpty()) {
                return currentSupportMode == 1  //默认拍照模式显示
            } else {
                logE(TAG, "small window only show in photo take mode")
                return currentSupportMode == 1
            }
        } else if(item == FuncItem.VIDEO_PARAM_FPS_RES){
            // The two parameter items are tied to one mode each and do not read the config:
            // resolution to photo (1), fps/resolution to video (0).
            return currentSupportMode == 0
        } else if(item == FuncItem.PHOTO_PARAM_RESOLUTION){
            return currentSupportMode == 1
        } else {
            // With no config or no modes listed, the item counts as supported in every mode.
            if (supportModes.isNullOrEmpty()) {
                return true
            }
            return supportModes.contains(currentSupportMode)
        }
    }

    /**
     * 获取面板数据。
     * 如果数据已就绪则直接回调，否则尝试从服务获取，获取不到则走默认配置。
     */
    @JvmStatic
    fun getDataItems(callback: () -> Unit) {
        // Only a successful onReceiveDataItems sets dataReady. After the default fallbacks below,
        // the next call asks the service again.
        if (dataReady) {
            logV(TAG, "getDataItems: data already ready")
            ThreadUtils.runOnUiThread { callback() }
            return
        }
        logV(TAG, "getDataItems: start fetching data")
        val service = ARouterUtils.getServiceProvider(
            ICameraFuncConfigProvider::class.java,
            "/preview/cameraFuncConfig"
        )
        // The default lists are used without touching funcItemConfigMap, so mode checks keep
        // whatever configs were stored earlier.
        if (service == null) {
            logE(TAG, "getDataItems: service is null, use default config")
            topMenuItems = DEFAULT_TOP_MENU_ITEMS
            panelItems = DEFAULT_PANEL_ITEMS
            ThreadUtils.runOnUiThread { callback() }
            return
        }
        
        // The callback is posted to the UI thread on every path, whatever thread delivers the
        // configs.
        service.getConfigs { configs ->
            if (configs == null) {
                logE(TAG, "getDataItems: configs is null, use default config")
                topMenuItems = DEFAULT_TOP_MENU_ITEMS
                panelItems = DEFAULT_PANEL_ITEMS
                funcItemConfigMap = emptyMap()
                ThreadUtils.runOnUiThread { callback() }
                return@getConfigs
            }

            logV(TAG, "getDataItems: received ${configs.size} configs")
            onReceiveDataItems(configs)
            logV(TAG, "getDataItems: ${topMenuItems.size}, ${panelItems.size}")
            ThreadUtils.runOnUiThread { callback() }
        }
    }

    /**
     * 从 panelItems 中过滤掉已经在 topMenuItems 中的项目，避免重复显示.
     *
     * @param panelItems 面板功能项列表
     * @param topMenuItems 顶部功能项列表
     * @return 过滤后的面板功能项列表，不包含已在顶部菜单中的项目
     */
    @JvmStatic
    fun filterDuplicateItems(
        panelItems: List<FuncItem>,
        topMenuItems: List<FuncItem>
    ): List<FuncItem> {
        // An empty top menu leaves nothing to remove, so the same list instance is returned.
        val topMenuSet = topMenuItems.toSet()
        if (topMenuSet.isEmpty()) {
            return panelItems
        }
        
        val filtered = panelItems.filter { item ->
            !topMenuSet.contains(item)
        }
        
        // Example: panel [GRID, ISO, BEAUTY] and top [ISO] give [GRID, BEAUTY] and log that one
        // item was removed.
        if (filtered.size != panelItems.size) {
            logV(TAG, "filterDuplicateItems: removed ${panelItems.size - filtered.size} items already in top menu")
        }
        
        return filtered
    }

    /**
     * 根据拍摄模式过滤功能项列表.
     *
     * @return 符合当前拍摄模式的功能项列表
     */
    @JvmStatic
    fun filterItemsByTakeMode(
        items: List<FuncItem>,
        takeMode: Int
    ): List<FuncItem> {
        // Take-mode numbers differ from support-mode numbers, so they are converted before each
        // item is checked.
        val supportMode = convertTakeModeToSupportMode(takeMode)
        val filtered = items.filter { item ->
            isItemSupportedInMode(item, supportMode)
        }

        if (items.size != filtered.size) {
            logV(
                TAG,
                "takeMode=$takeMode, original=${items.size}, filtered=${filtered.size}"
            )
        }

        return filtered
    }

    /**
     * 将拍摄模式(0,1,2,3)转换为功能项支持模式(1,0,0,2)，其余按 1 处理
     */
    private fun convertTakeModeToSupportMode(takeMode: Int): Int {
        // Example: takeMode 2 maps to support mode 0 (video), so filtering keeps
        // VIDEO_PARAM_FPS_RES and drops PHOTO_PARAM_RESOLUTION and SMALL_WINDOW.
        return when (takeMode) {
            1,
            2 -> 0 // 视频

            3 -> 2 // 延时

            0 -> 1 // 拍照

            else -> 1
        }
    }
}
