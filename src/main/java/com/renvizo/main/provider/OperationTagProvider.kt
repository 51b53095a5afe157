/*
 * Fetches the operation tag configuration from the server and holds the first successful result in
 * memory for the life of this provider. Later fetch calls answer from memory without a new
 * request. On a successful reply, the camera config list goes to the camera function config
 * provider, camera2 filter switches and keys go to package shared preferences, and only then is
 * onSuccess called. getCached and getCachedOperationTag both return the held value, which is null
 * until a fetch succeeds.
 */
package com.renvizo.main.provider

import AppLogger.Logger2
import android.util.Log
import com.alibaba.android.arouter.facade.annotation.Route
import com.renvizo.base.arouter.ServiceProvider
import com.renvizo.base.provider.ICameraFuncConfigProvider
import com.renvizo.common.global.SPGlobal
import com.renvizo.common.global.ServerDataGetter
import com.renvizo.common.utils.ARouterUtils
import com.renvizo.common.utils.SpUtils
import com.renvizo.network.NetworkHolder
import com.renvizo.network.bean.OperationTag
import com.renvizo.network.service.ConfigService
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONArray
import v3.DebugLog

@Route(path = "/mainProvider/operationTag")
class OperationTagProvider : ServiceProvider(), ServerDataGetter.IOperationTagProvider {
    private val service: ConfigService  by lazy {
        NetworkHolder.Holder.INSTANCE.getService(ConfigService::class.java)
    }

    /**
     * Set only by a successful fetch and never cleared in this class.
     */
    private var operationTag: OperationTag? = null

    /**
     * One counter shared by all fetches, because there is no per-key split as in EntranceProvider.
     */
    private val fetchToken = AtomicLong(0)

    override fun fetch(onSuccess: (OperationTag) -> Unit, onFailed: (Throwable) -> Unit) {
        Log.e(TAG,"fetch: ")
        operationTag?.let {
            onSuccess.invoke(it)
            return
        }
        
        // Example: if fetch is called twice before any reply, the calls get tokens 1 and 2, and
        // reply 1 then goes to onFailed as "invalid token" even though it was valid data.
        val currentToken = fetchToken.incrementAndGet()

        service.requestResourceSpace()
            .subscribeOn(Schedulers.io())
            .subscribe(
                { response ->
                    if (currentToken != fetchToken.get()) {
                        onFailed.invoke(Exception("invalid token"))
                    } else if(!response.isSuccess) {
                        Logger2.error(TAG, "fetch data error: $response", null)
                        onFailed.invoke(Exception("not success"))
                    } else {
                        response.data?.let {
                            operationTag = it
                            // The lookup uses a route string; if no provider is registered under
                            // it, the safe call skips onReceiveConfigs and the fetch still
                            // succeeds.
                            ARouterUtils.getServiceProvider(
                                ICameraFuncConfigProvider::class.java,
                                "/preview/cameraFuncConfig"
                            )?.onReceiveConfigs(it.cameraConfigList)
                            // Preferences are written before onSuccess, so code run by the
                            // callback already sees the new values.
                            saveCamera2FilterConfig(it);
                            onSuccess.invoke(it)
                        } ?: onFailed.invoke(Exception("no data"))
                    }
                },
                { throwable ->
                    onFailed.invoke(throwable)
                    // The token check is not applied here, so errors from older requests also
                    // reach onFailed.
                    DebugLog.log("fetch error for displayLocation ", throwable.message, TAG, null)
                }
            )
    }


    override fun getCached(): OperationTag? {
        return operationTag
    }

    /**
     * Returns the same field as getCached.
     */
    fun getCachedOperationTag(): OperationTag? {
        return operationTag
    }
    /**
     * 保存Camera2滤镜控制配置和滤镜Keys到SharedPreferences
     */
    private fun saveCamera2FilterConfig(operationTag: OperationTag) {
        try {
            val instanceMap = SpUtils.instanceMap
            val packageSPUtils = SPGlobal.packageSPUtils
            
            // 保存开关状态
            packageSPUtils.putBoolean("key_camera2_filter_control", operationTag.isCamera2FilterControl)
            packageSPUtils.putBoolean("key_camera2_all_filter_control", operationTag.isAllCamera2FilterControl)
            packageSPUtils.putBoolean("key_wide_telescopic_lens_control", operationTag.isWideTelescopicLensControl)
            
            // 保存Filter Keys列表（如果不为null）
            if (operationTag.camera2FilterKeys != null && operationTag.camera2FilterKeys!!.isNotEmpty()) {
                val jsonArray = JSONArray(operationTag.camera2FilterKeys)
                packageSPUtils.putString("key_camera2_filter_keys", jsonArray.toString())
            } else {
                packageSPUtils.putString("key_camera2_filter_keys", "[]")
            }
        } catch (e: Exception) {
            // Failures are only printed; values written before the failure stay, and the fetch
            // still goes on to onSuccess.
            e.printStackTrace()
        }
    }
    companion object {
        const val TAG = "OperationTagProvider"
    }
}
