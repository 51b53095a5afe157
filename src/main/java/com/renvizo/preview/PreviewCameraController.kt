/*
 * Decides whether the Camera2 filter gray switch applies to the filter currently chosen, and
 * stores the answer in the package preferences during beforeCreate. The filter key is read from
 * the "preview" preference store. The cached server config is checked first, and package
 * preference switches plus a JSON list of keys are the fallback. The result sits in a lazy
 * companion property, so it is worked out once per process and reused later even if the stored key
 * changes.
 */
package com.renvizo.preview

import com.renvizo.common.global.SPGlobal
import com.renvizo.common.global.ServerDataGetter
import com.renvizo.common.tools.KDeviceName
import com.renvizo.common.utils.SPUtils
import logging.logV
import org.json.JSONArray

class PreviewCameraController(activity: PreviewActivity) : CameraControllerBase(activity) {

    companion object {

        private const val TAG = "PreviewCameraController"

        /**
         * 获取相机Camera2模式滤镜灰度
         */
        private val camera2FilterGray by lazy { obtainCamera2FilterGray() }

        /**
         * 检查滤镜是否启用Camera2灰度（通过 SP 配置）
         */
        private fun checkCamera2FilterGrayBySPConfig(filterKey: String): Boolean {
            // Reads the same three rules as the server config: a global switch, a control switch
            // and a key list, here taken from package preferences.
            val packageSPUtils = SPGlobal.packageSPUtils
            
            // 白名单：总开关，全部都灰度
            if (packageSPUtils.preferences.getBoolean("key_camera2_all_filter_control", false)) {
                // The global switch wins over everything else, so the key list is never read when
                // it is on.
                return true
            }
            
            // 灰度开关：控制是否启用灰度，如果为false不管名单
            if (!packageSPUtils.preferences.getBoolean("key_camera2_filter_control", false)) {
                // With the control switch off, a key that is in the list still gives false.
                return false
            }
            
            // 黑名单：灰度的滤镜ID数组
            val keysJson = packageSPUtils.preferences.getString("key_camera2_filter_keys", "[]")
            // Example: control on and keys ["a","b"] with filterKey "b" returns true, while
            // filterKey "c" falls through to false.
            if (!keysJson.isNullOrEmpty()) {
                // A malformed JSON string or a non-string entry throws, and the catch turns that
                // into false instead of a crash.
                try {
                    val jsonArray = JSONArray(keysJson)
                    for (i in 0 until jsonArray.length()) {
                        if (filterKey == jsonArray.getString(i)) {
                            return true
                        }
                    }
                } catch (e: Exception) {
                    // JSON 解析失败，视为未灰度
                }
            }
            
            // Reached when the list is missing, empty or has no matching key.
            return false
        }

        /***
         * 获取相机Camera2模式滤镜灰度
         *
         * @return 是否灰度
         */
        private fun obtainCamera2FilterGray(): Boolean {
            // 从 SP 获取当前滤镜的 key
            val previewSp = SPUtils.getInstance("preview")
            // An empty or missing key means no filter is chosen, so no gray rule is checked.
            val key = previewSp.preferences.getString("key_effect_id", "")
            // Returning here skips both the cached config and the preference fallback.
            if (key.isNullOrEmpty()) {
                return false
            }

            // 1. 优先尝试从 Provider 缓存获取配置
            val cameraFuncConfig = ServerDataGetter.getCached()
            // When a cached config exists it alone decides the result, and the preference values
            // are not consulted.
            if (cameraFuncConfig != null) {
                // 白名单：总开关，全部都灰度
                if (cameraFuncConfig.isAllCamera2FilterControl()) {
                    return true
                }

                // 灰度开关：控制是否启用灰度，如果为false不管名单
                if (cameraFuncConfig.isCamera2FilterControl()) {
                    // 黑名单：灰度的滤镜ID数组
                    return cameraFuncConfig.getCamera2FilterKeys()?.contains(key) == true
                }
                // Control switch off in the cached config gives false, whatever its key list
                // holds.
                return false
            }

            // 2. 缓存没有时，从 SP 配置获取 KEY_CAMERA2_FILTER_KEYS
            return checkCamera2FilterGrayBySPConfig(key)
        }
    }

    /**
     * The first read of camera2FilterGray here starts the lazy evaluation, so the preference reads
     * happen before camera creation continues.
     */
    override fun beforeCreate() {
        //初始化相机Camera2模式滤镜灰度
        SPGlobal.packageSPUtils.putBoolean("key_camera2_filter_gray", camera2FilterGray)
        logV(TAG, "marketName: ${KDeviceName.obtainMarketName()}")
    }

}
