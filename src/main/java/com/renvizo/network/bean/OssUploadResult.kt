/*
 * Upload outcome keyed by object key: success holds the ETag, failure holds the exception.
 */
package com.renvizo.network.bean

sealed class OssUploadResult {
    data class Success(val objectKey: String, val eTag: String) : OssUploadResult()
    data class Failure(val objectKey: String, val error: Exception) : OssUploadResult()
}
