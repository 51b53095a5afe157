/*
 * Relays the outcome of one asynchronous byte-array put to three places: the optional
 * OssUploadCallback, the emitter of the Observable built by OssUploadManager.uploadBytes, and the
 * manager's task map. Success passes the key and the ETag, or an empty string if there is none,
 * and then completes the stream. Failure passes a single exception to the listener and errors the
 * stream. In both cases the key is removed from uploadTasks, and all of this runs on the thread
 * that invokes the callback.
 */
package com.sensetime.community.service

import common.Logger2
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.sensetime.community.bean.OssUploadResult
import io.reactivex.ObservableEmitter

/**
 * 字节数组上传回调
 */
class BytesUploadCallback(
    private val objectKey: String,
    private val uploadCallback: OssUploadCallback?,
    private val emitter: ObservableEmitter<OssUploadResult>,
    private val manager: OssUploadManager
) : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
    
    override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
        Logger2.info("OssUploadManager", "\u5b57\u8282\u6570\u7ec4\u4e0a\u4f20\u6210\u529f: $objectKey", null)
        // The listener receives the bare object key here, whereas FileUploadCallback passes it the
        // full URL built by buildPath.
        uploadCallback?.onSuccess(objectKey, result.eTag ?: "")
        emitter.onNext(OssUploadResult.Success(objectKey, result.eTag ?: ""))
        emitter.onComplete()
        manager.uploadTasks.remove(objectKey)
    }
    
    override fun onFailure(
        request: PutObjectRequest,
        clientException: ClientException?,
        serviceException: ServiceException?
    ) {
        // Without a client exception the service exception is passed on, wrapped.
        val error = clientException ?: ClientException(serviceException)
        Logger2.error("OssUploadManager", "\u5b57\u8282\u6570\u7ec4\u4e0a\u4f20\u5931\u8d25: $objectKey", error)
        uploadCallback?.onFailure(objectKey, error)
        emitter.onError(error)
        manager.uploadTasks.remove(objectKey)
    }
}
