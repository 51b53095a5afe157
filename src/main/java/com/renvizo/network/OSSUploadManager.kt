/*
 * Uploads byte arrays and local files to Alibaba OSS buckets through one shared client, wrapping
 * each asynchronous put in an RxJava Observable that emits a single result and completes, or
 * errors. initOssClient must run before any upload; until then, or after release, every
 * subscription errors at once. Each running task is kept in uploadTasks by object key so
 * cancelUpload and cancelAllUploads can stop it, and the completion callbacks remove it again.
 * uploadFile hands its progress, success and failure callbacks to the main thread through
 * uiHandler, while uploadBytes calls its listener directly.
 */
package com.renvizo.network

import AppLogger.LogUtils
import AppLogger.Logger2
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.renvizo.network.bean.OssAuthInfo
import com.renvizo.network.bean.OssUploadResult
import com.renvizo.network.event.OssUploadCallback
import io.reactivex.Observable
import java.util.concurrent.ConcurrentHashMap

class OSSUploadManager private constructor() {

    private var ossClient: OSS? = null
    /**
     * Live tasks keyed by object key; a second upload with the same key replaces the entry, so
     * cancelling by that key then reaches only the newest task.
     */
    private val uploadTasks = ConcurrentHashMap<String, OSSAsyncTask<PutObjectResult>>()
    /**
     * Main-thread handler that uploadFile uses to deliver progress and listener callbacks; the
     * Observable's own events are not posted through it.
     */
    val uiHandler = Handler(Looper.getMainLooper())

    // --------------------------
    // 1. 上传 Bytes
    // --------------------------
    fun uploadBytes(
        bucketName: String,
        objectKey: String,
        data: ByteArray,
        uploadCallback: OssUploadCallback? = null
    ): Observable<OssUploadResult> {
        // Nothing is sent until subscription, and each subscription starts a separate upload of
        // the same data.
        return Observable.create { emitter ->
            if (ossClient == null) {
                emitter.onError(IllegalStateException("OSS客户端未初始化"))
                return@create
            }

            val request = PutObjectRequest(bucketName,objectKey, data)

            val task = ossClient!!.asyncPutObject(request, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                    androidx.paging.AppHelpers.logInfo("字节数组上传成功: ", objectKey, TAG, null)


                    // 通知回调
                    uploadCallback?.onSuccess(objectKey, result.eTag ?: "")

                    // 发射结果并结束流
                    emitter.onNext(OssUploadResult.Success(objectKey, result.eTag ?: ""))
                    emitter.onComplete()

                    // 清理任务
                    uploadTasks.remove(objectKey)
                }

                override fun onFailure(
                    request: PutObjectRequest,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // A service error is wrapped in a ClientException so the listener and the
                    // emitter receive one exception type; a client error is passed on as is.
                    val error = clientException ?: ClientException(serviceException)
                    Logger2.w(TAG, "字节数组上传失败: $objectKey", error)

                    // 通知回调
                    uploadCallback?.onFailure(objectKey, error)

                    // 发射错误并结束流
                    emitter.onError(error)

                    // 清理任务
                    uploadTasks.remove(objectKey)
                }
            })

            // Recorded after the put is queued so cancelUpload can find it by key; onStart fires
            // only once the task exists.
            uploadTasks[objectKey] = task
            uploadCallback?.onStart(objectKey)
        }
    }

    // --------------------------
    // 2. 文件上传
    // --------------------------
    fun uploadFile(
        bucketName: String,
        endPoint: String,
        objectKey: String,
        filePath: String,
        uploadCallback: OssUploadCallback? = null
    ): Observable<OssUploadResult> {
        return Observable.create { emitter ->
            if (ossClient == null) {
                emitter.onError(IllegalStateException("OSS客户端未初始化"))
                return@create
            }

            // Checked before the request is built, so a missing path ends the stream with
            // IllegalArgumentException and no task is created.
            if (!LogUtils.fileExists(filePath)) {
                emitter.onError(IllegalArgumentException("文件不存在: $filePath"))
                return@create
            }

            val request = PutObjectRequest(bucketName, objectKey, filePath)
            request.setProgressCallback { _, currentSize, totalSize ->
                uiHandler.post {
                    // Multiplying by 100 before dividing keeps the Long integer division from
                    // truncating to 0; 512 of 2048 bytes gives 51200 / 2048 = 25.
                    val progress = (100 * currentSize / totalSize).toInt()
                    Logger2.d(TAG, "上传进度: $objectKey - $progress%", null)
                    uploadCallback?.onProgress(objectKey, progress, currentSize, totalSize)
                }
            }

            val task = ossClient!!.asyncPutObject(request, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                    androidx.paging.AppHelpers.logInfo("文件上传成功: ", objectKey, TAG, null)
                    try {
                        uiHandler.post {
                            // The listener gets the object's full URL from buildPath, while the
                            // emitted result below carries only the object key.
                            uploadCallback?.onSuccess(buildPath(bucketName, endPoint, objectKey), result.eTag ?: "")
                        }
                        emitter.onNext(OssUploadResult.Success(objectKey, result.eTag ?: ""))
                        emitter.onComplete()
                        uploadTasks.remove(objectKey)
                    } catch (e: Exception) {

                    }
                }

                override fun onFailure(
                    request: PutObjectRequest,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    val error = clientException ?: ClientException(serviceException)
                    Logger2.w(TAG, "文件上传失败: $objectKey", error)

                    uiHandler.post {
                        uploadCallback?.onFailure(objectKey, error)
                    }

                    emitter.onError(error)
                    uploadTasks.remove(objectKey)
                }
            })

            uploadTasks[objectKey] = task
            uploadCallback?.onStart(objectKey)
        }
    }

    /**
     * The object's URL: virtual-host style (scheme://bucket.host/key) for a named host, path style
     * (scheme://host:port/bucket/key) for an IP or localhost endpoint, as the OSS SDK addresses them.
     */
    fun buildPath(bucket: String, endPoint: String, key: String): String {
        // Without a scheme, a bare host such as example.com would parse with no host, so https is
        // prefixed first.
        val uri = android.net.Uri.parse(if (endPoint.contains("://")) endPoint else "https://$endPoint")
        val scheme = uri.scheme ?: "https"
        val host = uri.host ?: endPoint
        val authority = uri.encodedAuthority ?: host
        val ipOrLocal = host == "localhost" || host.matches(Regex("[0-9.]+")) || host.contains(":")
        return if (ipOrLocal) "$scheme://$authority/$bucket/$key" else "$scheme://$bucket.$authority/$key"
    }

    fun cancelUpload(objectKey: String) {
        // An unknown key finds no task, so only the log line has an effect.
        uploadTasks[objectKey]?.cancel()
        uploadTasks.remove(objectKey)
        Logger2.d(TAG, "取消上传: $objectKey", null)
    }

    fun cancelAllUploads() {
        uploadTasks.values.forEach { it.cancel() }
        uploadTasks.clear()
        Logger2.d(TAG, "取消所有上传任务", null)
    }

    fun release() {
        // After this, uploads fail with IllegalStateException until initOssClient runs again; the
        // singleton instance itself stays.
        cancelAllUploads()
        ossClient = null
        Logger2.d(TAG, "OSS上传管理器已释放", null)
    }

    fun initOssClient(context: Context, ossAuthInfo: OssAuthInfo) {
        try {
            val credentialProvider = object : OSSFederationCredentialProvider() {
                // Returns a token built from the ossAuthInfo captured at init every time, so fresh
                // credentials need another initOssClient call.
                override fun getFederationToken(): OSSFederationToken {
                    return OSSFederationToken(ossAuthInfo.accessKeyId, ossAuthInfo.accessKeySecret, ossAuthInfo.stsToken, ossAuthInfo.expireUntil)
                }
            }
            val conf = ClientConfiguration().apply {
                // At most five requests run at once, a failed request is retried up to twice, and
                // socket and connect timeouts are 15 seconds each.
                maxConcurrentRequest = 5
                maxErrorRetry = 2
                socketTimeout = 15 * 1000
                connectionTimeout = 15 * 1000
            }
            ossClient = OSSClient(context, ossAuthInfo.endpoint, credentialProvider, conf)
            Logger2.d(TAG, "OSS客户端初始化成功", null)
        } catch (e: Exception) {
            // A failure is only logged, and ossClient keeps its previous value, which may still be
            // null.
            Logger2.w(TAG, "OSS客户端初始化失败", e)
        }
    }

    companion object {
        @Volatile
        private var instance: OSSUploadManager? = null
        private const val TAG = "OssUploadManager"

        fun getInstance(): OSSUploadManager {
            // Double-checked locking: the @Volatile read skips the lock once an instance exists,
            // and the second check inside synchronized stops two threads from each creating one.
            return instance ?: synchronized(this) {
                instance ?: OSSUploadManager().also { instance = it }
            }
        }
    }
}
