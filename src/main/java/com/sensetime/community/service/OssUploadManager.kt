/*
 * Process-wide singleton that owns one OSS client and a map of in-flight put tasks keyed by object
 * key. initOssClient must run before any upload. Each upload method wraps an asyncPutObject call
 * in an Observable, so the put is issued only on subscription, and each subscription issues a new
 * one. The completion callbacks signal the emitter and remove their key from uploadTasks, while
 * cancelUpload, cancelAllUploads and release cancel and remove entries from outside. buildPath
 * turns bucket, endpoint and key into the URL handed to file-upload listeners.
 */
package com.sensetime.community.service

import common.Logger2
import common.LogUtils
import android.content.Context
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.sensetime.community.bean.OssAuthInfo
import com.sensetime.community.bean.OssUploadResult
import com.sensetime.community.utils.MainThreadUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.ConcurrentHashMap

/**
 * OSS上传管理器
 * 支持文件上传、字节数组上传、进度显示
 */
class OssUploadManager private constructor() {
    
    /**
     * Null until initOssClient succeeds, and null again after release. Each upload checks it first
     * and errors the stream with IllegalStateException while it is null.
     */
    private var ossClient: OSS? = null
    /**
     * Internal so the callbacks in this package can remove their own entry. A second upload to the
     * same key overwrites the stored task, and a removal by either callback clears that key.
     */
    internal val uploadTasks: ConcurrentHashMap<String, OSSAsyncTask<PutObjectResult>> = ConcurrentHashMap()

    companion object {
        private const val TAG = "OssUploadManager"
        
        @Volatile
        private var instance: OssUploadManager? = null
        
        fun getInstance(): OssUploadManager {
            // Double-checked locking: the volatile read skips the lock once the instance exists.
            // The second check inside synchronized stops two racing threads from each creating an
            // instance.
            return instance ?: synchronized(this) {
                instance ?: OssUploadManager().also { instance = it }
            }
        }

        // 发送上传进度通知
        private fun notifyProgress(currentSize: Long, totalSize: Long, objectKey: String, uploadCallback: OssUploadCallback?) {
            // Multiplying before dividing keeps the integer percentage exact up to truncation. For
            // example, 512 of 2048 bytes gives 51200 / 2048 = 25, and 2047 of 2048 gives 99, not
            // 100.
            val progress = (currentSize * 100 / totalSize).toInt()
            // 记录上传进度
            Logger2.info(TAG, "\u4e0a\u4f20\u8fdb\u5ea6: $objectKey - ${progress}%", null)
            
            uploadCallback?.onProgress(objectKey, progress, currentSize, totalSize)
        }

        // 在主线程中发送进度更新
        private fun postProgress(objectKey: String, uploadCallback: OssUploadCallback?, request: PutObjectRequest, currentSize: Long, totalSize: Long) {
            // The SDK reports progress on its own thread, so onProgress is posted to run on the
            // main thread.
            MainThreadUtil.runOnMainThread {
                notifyProgress(currentSize, totalSize, objectKey, uploadCallback)
            }
        }

        // 创建并执行字节数组上传任务
        private fun uploadBytesTask(
            manager: OssUploadManager,
            bucketName: String,
            objectKey: String,
            data: ByteArray,
            uploadCallback: OssUploadCallback?,
            emitter: ObservableEmitter<OssUploadResult>
        ) {
            // Returns early with an error, so no task is stored and onStart is not called.
            if (manager.ossClient == null) {
                emitter.onError(IllegalStateException("OSS\u5ba2\u6237\u7aef\u672a\u521d\u59cb\u5316"))
                return
            }
            
            val putRequest = PutObjectRequest(bucketName, objectKey, data)

            // asyncPutObject returns the task without waiting; the result arrives later through
            // BytesUploadCallback.
            val task = manager.ossClient!!.asyncPutObject(
                putRequest,
                BytesUploadCallback(objectKey, uploadCallback, emitter, manager)
            )
            
            // Stored by key so cancelUpload can find it. onStart fires only after the put has been
            // handed to the client.
            manager.uploadTasks[objectKey] = task
            uploadCallback?.onStart(objectKey)
        }
    }
    
    /**
     * 构建完整的OSS文件URL
     * 
     * @param bucket 存储桶名称
     * @param endPoint OSS端点
     * @param key 对象键（文件在OSS中的路径）
     * @return 完整的文件URL
     */
    fun buildPath(bucket: String, endPoint: String, key: String): String {
        // An endpoint on an IP address (a server of the base URL setting) holds the object path
        // style, where the OSS SDK puts it, as OSSUploadManager.buildPath does.
        if (android.net.Uri.parse(endPoint).host.orEmpty().matches(Regex("[0-9.]+"))) return "$endPoint/$bucket/$key"
        // 将endPoint中的"https://"替换为"."，然后和bucket组合
        val cleanEndPoint = endPoint.replace("https://", ".")
        
        // 生成路径
        return "https://${bucket}${cleanEndPoint}/${key}"
    }
    
    /**
     * 初始化OSS客户端
     * 
     * @param ossAuthInfo OSS认证信息对象
     * @param context Android 上下文
     */
    fun initOssClient(context: Context, ossAuthInfo: OssAuthInfo) {
        // Any failure here is only logged, and ossClient keeps its previous value. A repeated call
        // replaces the client without cancelling tasks already running on the old one.
        try {
            // 创建认证提供者
            val stsProvider = StsCredentialProvider(ossAuthInfo)

            // 创建客户端配置
            val config = ClientConfiguration().apply {
                connectionTimeout = 15 * 1000 // 15秒连接超时
                socketTimeout = 15 * 1000     // 15秒读写超时
                maxConcurrentRequest = 5      // 最大并发数
                maxErrorRetry = 2             // 重试次数
            }

            // 创建OSS客户端
            ossClient = OSSClient(context, ossAuthInfo.endpoint, stsProvider, config)

            Logger2.info(TAG, "OSS\u5ba2\u6237\u7aef\u521d\u59cb\u5316\u6210\u529f", null)

        } catch (e: Exception) {
            Logger2.error(TAG, "OSS\u5ba2\u6237\u7aef\u521d\u59cb\u5316\u5931\u8d25", e)
        }
    }

    /**
     * 从文件上传到OSS
     *
     * @param bucketName 存储桶名称
     * @param endPoint OSS端点
     * @param objectKey 对象键（文件在OSS中的路径）
     * @param filePath 本地文件路径
     * @param uploadCallback 上传回调（可选）
     * @return Observable<OssUploadResult>
     */
    fun uploadFile(
        bucketName: String,
        endPoint: String,
        objectKey: String,
        filePath: String,
        uploadCallback: OssUploadCallback? = null
    ): Observable<OssUploadResult> {
        // The checks, the request and the put all run on whichever thread subscribes, once per
        // subscription.
        return Observable.create<OssUploadResult> { emitter ->
            if (ossClient == null) {
                emitter.onError(IllegalStateException("OSS\u5ba2\u6237\u7aef\u672a\u521d\u59cb\u5316"))
                return@create
            }

            // 验证文件存在
            if (!LogUtils.isFileExists(filePath)) {
                // The file check happens before any request is built, so a missing path errors the
                // stream without contacting OSS.
                emitter.onError(IllegalArgumentException("\u6587\u4ef6\u4e0d\u5b58\u5728: $filePath"))
                return@create
            }

            // 创建上传请求
            val putRequest = PutObjectRequest(bucketName, objectKey, filePath).apply {
                // Only file uploads install a progress callback; byte uploads never trigger
                // onProgress.
                progressCallback = OSSProgressCallback<PutObjectRequest> { request, currentSize, totalSize ->
                    postProgress(objectKey, uploadCallback, request, currentSize, totalSize)
                }
            }

            // 记录上传任务
            val task = ossClient!!.asyncPutObject(
                putRequest,
                FileUploadCallback(objectKey, emitter, this, uploadCallback, bucketName, endPoint)
            )
            
            uploadTasks[objectKey] = task
            
            uploadCallback?.onStart(objectKey)
        }
    }

    /**
     * 从字节数组上传到OSS
     *
     * @param bucketName 存储桶名称
     * @param objectKey 对象键（文件在OSS中的路径）
     * @param data 字节数组数据
     * @param uploadCallback 上传回调（可选）
     * @return Observable<OssUploadResult>
     */
    fun uploadBytes(
        bucketName: String,
        objectKey: String,
        data: ByteArray,
        uploadCallback: OssUploadCallback? = null
    ): Observable<OssUploadResult> {
        // Runs the same client check and put as uploadFile, through the companion helper, but with
        // no file check and no progress callback.
        return Observable.create<OssUploadResult> { emitter ->
            uploadBytesTask(this, bucketName, objectKey, data, uploadCallback, emitter)
        }
    }

    /**
     * 取消指定的上传任务
     * 
     * @param objectKey 对象键
     */
    fun cancelUpload(objectKey: String) {
        // An unknown key only produces the log line. If the completion callback later removes the
        // same key, removing a missing key does nothing.
        uploadTasks[objectKey]?.cancel()
        uploadTasks.remove(objectKey)
        Logger2.info(TAG, "\u53d6\u6d88\u4e0a\u4f20: $objectKey", null)
    }

    /**
     * 取消所有上传任务
     */
    fun cancelAllUploads() {
        // Iterating a ConcurrentHashMap's values does not throw if completion callbacks remove
        // entries during the loop.
        uploadTasks.values.forEach { it.cancel() }
        uploadTasks.clear()
        Logger2.info(TAG, "\u53d6\u6d88\u6240\u6709\u4e0a\u4f20\u4efb\u52a1", null)
    }

    /**
     * 释放资源
     */
    fun release() {
        // Tasks are cancelled while the client is still set. Afterwards every upload errors until
        // initOssClient runs again on this same instance.
        cancelAllUploads()
        ossClient = null
        Logger2.info(TAG, "OSS\u4e0a\u4f20\u7ba1\u7406\u5668\u5df2\u91ca\u653e", null)
    }
}
