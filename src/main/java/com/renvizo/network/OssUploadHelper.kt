/*
 * Uploads files, content Uris and byte arrays to OSS through OSSUploadManager. The helper is a
 * singleton, and it first fetches credentials from OssRepo. initOssUpload must succeed before any
 * upload, because it stores currentAuthInfo, and each upload method reads the bucket and endpoint
 * from that. Until then, and again after release, those methods return an IllegalStateException
 * Observable. Uri uploads copy the content into a temp file in the cache, pass it to uploadFile,
 * and delete the copy on success or error. Keys the caller does not supply are built from the auth
 * filePath prefix, a timestamp and a random number.
 */
package com.renvizo.network

import android.content.Context
import android.net.Uri
import android.util.Log
import com.renvizo.network.bean.OssAuthInfo
import com.renvizo.network.bean.OssUploadResult
import com.renvizo.network.event.OssUploadCallback
import com.renvizo.network.repo.OssRepo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

/**
 * OSS上传助手类
 */
class OssUploadHelper private constructor() {

    companion object {
        private const val TAG = "OssUploadHelper"

        @Volatile
        private var instance: OssUploadHelper? = null

        fun getInstance(): OssUploadHelper {
            return instance ?: synchronized(this) {
                instance ?: OssUploadHelper().also { instance = it }
            }
        }
    }
    data class UploadInfo(var path: String, var width: Int, var height: Int)

    private val ossRepo = OssRepo()
    private val uploadManager = OSSUploadManager.getInstance()

    /**
     * Written by initOssUpload, cleared by release, and read by every upload method and both key
     * generators.
     */
    private var currentAuthInfo: OssAuthInfo? = null

    /**
     * 初始化OSS上传 - 获取认证信息
     */
    fun initOssUpload(context: Context, model: String): Observable<Boolean> {
        // The auth request runs on the io scheduler. The flatMap runs on the main thread, so the
        // auth is stored and the client is set up there. A failed or empty response becomes an
        // error that carries statusMessage.
        return ossRepo.fetchOSSAuth(model)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { response ->
                if (response.isSuccess && response.data != null) {
                    currentAuthInfo = response.data
                    Log.e(TAG, "initOssUpload: $currentAuthInfo")
                    uploadManager.initOssClient(context, response.data!!)
                    Observable.just(true)
                } else {
                    Observable.error(Exception("获取OSS认证信息失败: ${response.statusMessage}"))
                }
            }
            .doOnError { throwable ->
            }
    }

    /**
     * 释放资源
     */
    fun release() {
        uploadManager.release()
        // After this, every upload method fails until initOssUpload succeeds again; the key prefix
        // is also gone.
        currentAuthInfo = null
    }

    /**
     * 取消指定文件的上传
     */
    fun cancelUpload(objectKey: String) {
        uploadManager.cancelUpload(objectKey)
    }

    /**
     * 取消所有上传任务
     */
    fun cancelAllUploads() {
        uploadManager.cancelAllUploads()
    }

    /**
     * 上传Uri文件到OSS
     */
    fun uploadUri(
        context: Context,
        uri: Uri,
        objectKey: String? = null,
        uploadCallback: OssUploadCallback? = null
    ): Observable<OssUploadResult> {
        // Observable.create does the copy on whichever thread subscribes, so the caller's
        // subscribeOn decides where this blocking I/O runs.
        return Observable.create { emitter ->
            try {
                // 将Uri内容复制到临时文件
                val file = try {
                    Log.e(TAG, "uploadUri: $uri")
                    val inputStream = context.contentResolver.openInputStream(uri)
                    val tempFile = try {
                        // The stream is closed by hand here because use has not taken it over yet
                        // when temp file creation throws.
                        File.createTempFile("upload_", ".tmp", context.cacheDir)
                    } catch (e: Exception) {
                        inputStream?.close()
                        throw e
                    }

                    // If openInputStream returns null, nothing is copied, and the empty temp file
                    // still goes on to upload.
                    inputStream?.use { input ->
                        FileOutputStream(tempFile).use { output ->
                            input.copyTo(output)
                        }
                    }
                    tempFile
                } catch (e: Exception) {
                    emitter.onError(e)
                    // Leaves the create block so no upload is started after the error has been
                    // sent.
                    return@create
                }

                // 生成objectKey（如果未提供）
                val finalObjectKey = objectKey ?: generateObjectKeyFromUri(uri)
                uploadFile(file.absolutePath, finalObjectKey, uploadCallback)
                    .subscribe(
                        { result ->
                            // 删除临时文件
                            file.delete()
                            emitter.onNext(result)
                            emitter.onComplete()
                        },
                        { throwable ->
                            // 删除临时文件
                            file.delete()
                            emitter.onError(throwable)
                        }
                    )

            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }
    /**
     * 上传文件到OSS
     */
    fun uploadFile(
        filePath: String,
        objectKey: String? = null,
        uploadCallback: OssUploadCallback? = null
    ): Observable<OssUploadResult> {
        // The property is copied to a local, because a mutable property cannot be smart-cast to
        // non-null.
        val authInfo = currentAuthInfo
            ?: return Observable.error(IllegalStateException("OSS未初始化，请先调用initOssUpload"))

        val finalObjectKey = objectKey ?: generateObjectKey(filePath)

        return uploadManager.uploadFile(
            bucketName = authInfo.bucket,
            endPoint = authInfo.endpoint,
            objectKey = finalObjectKey,
            filePath = filePath,
            uploadCallback = uploadCallback
        )
    }
    /**
     * 批量上传文件路径到OSS
     */
    fun uploadFiles(
        updateFile: List<String>,
        objectKeys: List<String>? = null,
        uploadCallback: OssUploadCallback? = null
    ): Observable<List<OssUploadResult>> {
        val authInfo = currentAuthInfo
            ?: return Observable.error(IllegalStateException("OSS未初始化，请先调用initOssUpload"))

        if (updateFile.isEmpty()) {
            Log.d(TAG, "uploadFiles: 文件列表为空")
            // Returned early because zip over an empty list of sources completes without emitting,
            // so subscribers would get no list.
            return Observable.just(emptyList())
        }

        Log.d(TAG, "uploadFiles: 开始批量上传 ${updateFile.size} 个文件")
        Log.d(TAG, "uploadFiles: 文件路径列表: $updateFile")

        // 为每个文件生成对象键并创建上传任务
        val uploadObservables = updateFile.mapIndexed { index, filePath ->
            val objectKey = objectKeys?.getOrNull(index) ?: generateObjectKey(filePath)
            Log.d(TAG, "uploadFiles: 文件 $index - 路径: $filePath, 对象键: $objectKey")

            uploadManager.uploadFile(
                bucketName = authInfo.bucket,
                endPoint = authInfo.endpoint,
                objectKey = objectKey,
                filePath = filePath,
                uploadCallback = uploadCallback
            )
        }

        // 使用zip操作符将所有Observable合并，等待所有上传完成
        return Observable.zip(uploadObservables) { results ->
            Log.d(TAG, "uploadFiles: 批量上传完成1，结果数量: ${results.size}")
            results.map { it as OssUploadResult }
        }
    }

    /**
     * 上传字节数组到OSS
     */
    fun uploadBytes(
        data: ByteArray,
        objectKey: String,
        uploadCallback: OssUploadCallback? = null
    ): Observable<OssUploadResult> {
        // Same guard as uploadFile; here the caller must always supply the key.
        val authInfo = currentAuthInfo
            ?: return Observable.error(IllegalStateException("OSS未初始化，请先调用initOssUpload"))

        return uploadManager.uploadBytes(
            bucketName = authInfo.bucket,
            objectKey = objectKey,
            data = data,
            uploadCallback = uploadCallback
        )
    }

    /**
     * 生成对象键
     */
    fun generateObjectKey(filePath: String): String {
        val file = File(filePath)
        // A path that does not exist gets jpg. An existing file whose name has no dot gives an
        // empty extension, so the key ends in a bare dot.
        val extension = if (file.exists()) {
            file.extension
        } else {
            "jpg" // 默认扩展名
        }
        val timestamp = java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.getDefault()).format(java.util.Date())
        // Gives 0 to 9999. For example, Math.random of 0.5 gives 5000, so with prefix imgs/ and a
        // png file the key is imgs/ followed by the yyyyMMdd_HHmmss time, then _5000.png.
        val random = (Math.random() * 10000).toInt()
        val signleObjectKey = "${currentAuthInfo?.filePath}${timestamp}_${random}.$extension"
        Log.d(TAG, "generateObjectKey: 文件路径: $filePath, 生成的对象键: $signleObjectKey")
        return signleObjectKey
    }
    /**
     * Builds the same key shape as generateObjectKey, but takes the extension from the Uri and
     * falls back to jpg.
     */
    private fun generateObjectKeyFromUri(uri: Uri): String {
        val timestamp = java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.getDefault()).format(java.util.Date())
        val random = (Math.random() * 10000).toInt()
        val extension = getExtensionFromUri(uri) ?: "jpg"
        return "${currentAuthInfo?.filePath}${timestamp}_${random}.$extension"
    }

    /**
     * 从URI获取文件扩展名
     */
    private fun getExtensionFromUri(uri: Uri): String? {
        // Schemes other than content and file give null, so the caller uses jpg.
        return when (uri.scheme) {
            "content" -> {
                // 对于content URI，尝试从URI字符串获取扩展名
                val path = uri.toString()
                // Only the text after the last '.' in the whole URI string is taken, and only if
                // it is non-empty and at most 4 characters long. A URI with no dot gives "", which
                // fails this check, so the "jpg" fallback applies to it as well as to longer
                // suffixes.
                path.substringAfterLast('.', "").takeIf { it.isNotEmpty() && it.length <= 4 }
            }
            "file" -> {
                // 对于file URI，从路径获取扩展名
                // Only the file name is read, so a dot in a folder name is not taken; a name with
                // no dot gives null and the "jpg" fallback.
                uri.path?.substringAfterLast('/')?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() }
            }
            else -> null
        }
    }
}
