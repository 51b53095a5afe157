/*
 * Persists FittingCustomParams as Gson JSON in files named by resKey, inside a fitting_param
 * folder in the app files directory. readParams and writeParams do the file work on the IO
 * dispatcher and turn null keys and thrown errors into empty results. The Async variants launch
 * these calls on a shared IO scope and report through an optional callback.
 */
package com.renvizo.preview.utils.border

import AppLogger.Logger
import com.google.gson.Gson
import com.renvizo.common.utils.AppUtils
import com.renvizo.common.utils.FileIOHelper
import java.io.File
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FittingParamManager {

    const val TAG = "FittingParamManager"

    val fileIOHelper = FileIOHelper()

    val dir = File(
        AppUtils.getApp().filesDir,
        "fitting_param"
    )

    /**
     * Runs on first access to the object. It comes after dir because initializers run in
     * declaration order.
     */
    init {
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    val gson = Gson()

    fun getCacheFile(resKey: String) = File(dir, resKey)

    suspend fun readParams(key: String?): FittingCustomParams? =
        withContext(Dispatchers.IO) {
            key ?: return@withContext null
            try {
                Logger.i(
                    TAG,
                    "readParams resKey = $key"
                )
                val result = fileIOHelper.readText(
                    getCacheFile(key)
                )
                // Only a Success result is parsed. A Gson parse error is caught below and yields
                // null.
                return@withContext if (result is FileIOHelper.FileOperationResult.Success) {
                    gson.fromJson(result.data as String, FittingCustomParams::class.java)
                } else {
                    null
                }
            } catch (t: Throwable) {
                Logger.e(
                    TAG,
                    "readParams error",
                    t
                )
                return@withContext null
            }
        }

    /**
     * Returns null for null params or a null resKey, the writeText result otherwise, and Unit if
     * serializing or writing throws.
     */
    suspend fun writeParams(params: FittingCustomParams?): Any? =
        withContext(Dispatchers.IO) {
            params ?: return@withContext null
            val key = params.resKey ?: return@withContext null
            try {
                Logger.i(
                    TAG,
                    "writeParams resKey = $key"
                )
                val json = gson.toJson(params)
                return@withContext fileIOHelper.writeText(
                    getCacheFile(key),
                    json
                )
            } catch (t: Throwable) {
                Logger.e(
                    TAG,
                    "writeParams error",
                    t
                )
            }
            Unit
        }

    val scope = CoroutineScope(Dispatchers.IO)

    @JvmStatic
    fun readParamsAsync(
        key: String?,
        callBack: ((FittingCustomParams?) -> Any?)?
    ) {
        scope.launch {
            // A null key returns early, so the callback is never invoked in that case.
            key ?: return@launch
            val params = readParams(key)
            // The callback runs on an IO thread and receives null for a non-success read or any
            // error.
            callBack?.invoke(params)
        }
    }

    @JvmStatic
    fun writeParamsAsync(
        params: FittingCustomParams?,
        callBack: ((Boolean) -> Any?)?
    ) {
        scope.launch {
            // Null params skip the callback entirely, while a null resKey reaches it as false.
            params ?: return@launch
            val result = writeParams(params)
            // This reports whether the write succeeded, and it runs on an
            // IO thread.
            callBack?.invoke(result is FileIOHelper.FileOperationResult.Success<*>)
        }
    }
}
