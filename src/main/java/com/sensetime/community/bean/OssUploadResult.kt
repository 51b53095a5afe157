/*
 * Per-file upload outcome: Success holds object key and ETag; Failure holds key and exception.
 */
package com.sensetime.community.bean

/**
 * 单个文件上传结果
 */
sealed class OssUploadResult {
    data class Success(
        val objectKey: String,
        val eTag: String
    ) : OssUploadResult()
    data class Failure(
        val objectKey: String,
        val error: Exception
    ) : OssUploadResult()
}
