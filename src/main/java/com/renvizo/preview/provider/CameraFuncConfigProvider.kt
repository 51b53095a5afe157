/*
 * Keeps camera function configs in a JSON file under the app's files directory and serves them
 * back asynchronously. onReceiveConfigs hands the list to the KExecutors.IO executor, which wraps
 * it in an OperationTag, writes it, and posts a CameraFuncChangeEvent on the default EventBus when
 * the list is non-null. getConfigs reads and unwraps the file on the same executor. Reads and
 * writes share the lazily created cacheFile and lock on the provider instance, so a read never
 * overlaps a write.
 */
package com.renvizo.preview.provider

import AppLogger.Logger2
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.renvizo.base.arouter.ServiceProvider
import com.renvizo.base.provider.ICameraFuncConfigProvider
import com.renvizo.common.tools.KExecutors
import com.renvizo.network.bean.CameraFuncConfig
import com.renvizo.network.bean.OperationTag
import com.renvizo.preview.event.CameraFuncChangeEvent
import java.io.File

@Route(path = "/preview/cameraFuncConfig")
class CameraFuncConfigProvider : ServiceProvider(), ICameraFuncConfigProvider {
    companion object {
        private const val CACHE_FILE = "camera_func_configs.json"

        private fun createCacheFile() =
            File(Utils.getApp().filesDir, CACHE_FILE).also {
                it.parentFile?.let { parent ->
                    if (!parent.exists()) {
                        parent.mkdirs()
                    }
                }
            }
        private const val TAG = "CameraFuncConfigProvider"
    }
    private val cacheFile: File by lazy { createCacheFile() }

    override fun getConfigs(callback: (List<CameraFuncConfig>?) -> Unit) {
        Logger2.log(TAG, "getConfigs: $callback", null)
        KExecutors.IO.execute {
            loadConfigs(callback)
        }
    }

    /**
     * The callback gets null when the file is missing or empty, when parsing throws, or when the
     * parsed object has no list. It runs on the executor thread, not the caller's.
     */
    private fun loadConfigs(function: (List<CameraFuncConfig>?) -> Unit) {
        var configs: List<CameraFuncConfig>? = null
        try {
            if (cacheFile.exists()) {
                val json = synchronized(this) { cacheFile.readText() }
                if (json.isNotEmpty()) {
                    configs = GsonUtils.getGson().fromJson(json, OperationTag::class.java)?.cameraConfigList
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        function(configs)
    }

    override fun onReceiveConfigs(configs: List<CameraFuncConfig>?) {
        Logger2.log(TAG, "onReceiveConfigs: ${configs?.size}", null)
        KExecutors.IO.execute {
            saveConfigs(configs)
        }
    }

    /**
     * A null list is still written, replacing the earlier configs, but it posts no event.
     */
    private fun saveConfigs(list: List<CameraFuncConfig>?) {
        try {
            val operationTag = OperationTag()
            operationTag.cameraConfigList = list
            val json = GsonUtils.getGson().toJson(operationTag)
            synchronized(this) {
                this.cacheFile.writeText(json)
            }
            if (list != null) {
                org.greenrobot.eventbus.EventBus.getDefault().post(CameraFuncChangeEvent(list))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
