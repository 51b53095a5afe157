/*
 * Upload lifecycle listener whose every hook has an empty default body, so an implementer
 * overrides only the events it needs, each identified by object key.
 */
package com.renvizo.network.event

interface OssUploadCallback {
    fun onStart(objectKey: String) {}
    fun onProgress(objectKey: String, progress: Int, currentSize: Long, totalSize: Long) {}
    fun onSuccess(objectKey: String, eTag: String) {}
    fun onFailure(objectKey: String, error: Exception) {}
    fun onCancel(objectKey: String) {}
}
