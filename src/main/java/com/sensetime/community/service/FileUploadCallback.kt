/*
 * Handles completion of a file put started by OssUploadManager.uploadFile. Listener calls are
 * posted to the main thread through MainThreadUtil, while the emitter and the manager's
 * uploadTasks map are updated directly on the callback thread. On success the listener gets the
 * URL that buildPath makes from the bucket, endpoint and key, together with the ETag. On failure
 * the listener and the stream get the same exception. The companion helpers run inside the posted
 * lambdas and get everything they need as arguments.
 */
package com.sensetime.community.service

import common.Logger2
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.sensetime.community.bean.OssUploadResult
import com.sensetime.community.utils.MainThreadUtil
import io.reactivex.ObservableEmitter

/**
 * 文件上传回调
 */
class FileUploadCallback(
    private val objectKey: String,
    private val emitter: ObservableEmitter<OssUploadResult>,
    private val manager: OssUploadManager,
    private val uploadCallback: OssUploadCallback?,
    private val bucketName: String,
    private val endPoint: String
) : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
    
    override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
        Logger2.info("OssUploadManager", "\u6587\u4ef6\u4e0a\u4f20\u6210\u529f: $objectKey", null)
        try {
            // 生成完整的OSS文件路径
            MainThreadUtil.runOnMainThread { invokeSuccess(uploadCallback = uploadCallback, manager, bucketName, endPoint, objectKey, result) }
            // The emitter is signalled at once on the callback thread, so a subscriber may see the
            // result before the posted listener call has run.
            emitter.onNext(OssUploadResult.Success(objectKey, result.eTag ?: ""))
            emitter.onComplete()
            manager.uploadTasks.remove(objectKey)
        } catch (_: Exception) {
        }
    }
    
    override fun onFailure(
        request: PutObjectRequest,
        clientException: ClientException?,
        serviceException: ServiceException?
    ) {
        // Wrapping the server-side error in a ClientException gives the listener and the stream
        // one exception, even when only serviceException is set.
        val error = clientException ?: ClientException(serviceException)
        Logger2.error("OssUploadManager", "\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25: $objectKey", error)
        MainThreadUtil.runOnMainThread { invokeFailure(uploadCallback, objectKey, error) }
        emitter.onError(error)
        manager.uploadTasks.remove(objectKey)
    }

    companion object {
        private fun invokeFailure(uploadCallback: OssUploadCallback?, objectKey: String, exception: Exception) {
            uploadCallback?.onFailure(objectKey, exception)
        }

        private fun invokeSuccess(
            uploadCallback: OssUploadCallback?,
            manager: OssUploadManager,
            bucketName: String,
            endPoint: String,
            objectKey: String,
            result: PutObjectResult
        ) {
            // With no listener, buildPath is never called.
            if (uploadCallback != null) {
                val fullPath = manager.buildPath(bucketName, endPoint, objectKey)
                uploadCallback.onSuccess(fullPath, result.eTag ?: "")
            }
        }
    }
}
