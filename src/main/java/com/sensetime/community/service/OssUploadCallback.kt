package com.sensetime.community.service

/**
 * OSS上传回调接口
 */
interface OssUploadCallback {

    /**
     * 上传开始
     * @param objectKey OSS对象标识
     */
    fun onStart(objectKey: String) {}

    /**
     * 上传进度更新
     * @param objectKey OSS对象标识
     * @param progress 进度
     * @param currentSize 已上传大小
     * @param totalSize 总大小
     */
    fun onProgress(objectKey: String, progress: Int, currentSize: Long, totalSize: Long) {}

    /**
     * 上传成功
     * @param objectKey OSS对象标识
     * @param eTag 对象的ETag
     */
    fun onSuccess(objectKey: String, eTag: String) {}

    /**
     * 上传失败
     * @param objectKey OSS对象标识
     * @param error 异常信息
     */
    fun onFailure(objectKey: String, error: Exception) {}

    /**
     * 上传取消
     * @param objectKey OSS对象标识
     */
    fun onCancel(objectKey: String) {}
}
