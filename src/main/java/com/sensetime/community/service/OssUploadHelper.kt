/*
 * Keeps a single shared helper that fetches OSS credentials for a module, stores them, and passes
 * uploads of bytes, files, Uris and batches to OssUploadManager with the stored bucket and
 * endpoint. initOssUpload must succeed before any upload; until then every upload path ends in an
 * IllegalStateException error, with uploadUri and uploadUris reaching it through uploadFile. When
 * no object key is given, one is built from the stored filePath prefix plus a timestamp, a random
 * number and an extension. Batch file uploads first compress each image into a per-batch cache
 * directory, then zip the per-file uploads into one list. Uri uploads copy the content into a temp
 * file and reuse uploadFile.
 */
package com.sensetime.community.service

import AppLogger.Logger2
import android.content.Context
import android.net.Uri
import android.util.Log
import com.renvizo.common.utils.AppUtils
import com.renvizo.common.utils.FileUtils
import com.renvizo.network.bean.HttpResponse
import com.sensetime.community.bean.OssAuthInfo
import com.sensetime.community.bean.OssUploadResult
import com.sensetime.community.repository.OssRepo
import com.sensetime.community.utils.ImageFileUtils
import com.sensetime.community.utils.NetworkChecker
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * OSS上传帮助类
 */
class OssUploadHelper private constructor() {
    
    private val ossRepo = OssRepo()
    /**
     * Shared manager that holds the OSS client set up in initOssUpload and does the actual
     * transfers and cancellations.
     */
    private val uploadManager = OssUploadManager.getInstance()
    
    // 当前OSS配置
    private var currentAuthInfo: OssAuthInfo? = null
    
    companion object {
        @Volatile
        private var instance: OssUploadHelper? = null
        
        fun getInstance(): OssUploadHelper {
            return instance ?: synchronized(this) {
                instance ?: OssUploadHelper().also { instance = it }
            }
        }
        
        private const val TAG = "OssUploadHelper"
    }

    /**
     * 初始化OSS上传服务
     * @param context 上下文
     * @param model 模块类型
     */
    fun initOssUpload(
        context: Context,
        model: String
    ): Observable<Boolean> {
        // The fetch runs on the io scheduler and the flatMap runs on the main thread, so
        // currentAuthInfo is assigned and the client is initialised there. A failed response or
        // null data becomes an error carrying the status message. doOnError reports any error to
        // NetworkChecker, and the error still reaches the subscriber.
        return ossRepo.fetchOSSAuth(model).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { response ->
                if (response.isSuccess && response.data != null) {
                    // Stored before the client is initialised; every later upload reads bucket,
                    // endpoint and the key prefix from here.
                    currentAuthInfo = response.data
                    Log.e(TAG, "initOssUpload: ${currentAuthInfo.toString()}")
                    uploadManager.initOssClient(context, response.data)
                    return@flatMap Observable.just(true)
                } else {
                    return@flatMap Observable.error(Exception("获取OSS认证信息失败: ${response.statusMessage}"))
                }
            }.doOnError { NetworkChecker.checkNetError(it) }
    }

    /**
     * 根据文件路径生成OSS对象键
     * @param filePath 文件路径
     * @return OSS对象键
     */
    private fun generateObjectKey(filePath: String): String {
        val file = File(filePath)
        // The extension comes from the path itself, and "jpg" is used only when no file exists at
        // that path.
        val fileExtension = if (file.exists()) {
            file.extension
        } else {
            "jpg"
        }
        
        // 使用时间戳和随机数生成唯一文件名
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // Gives a value from 0 to 9999, for example 0.56789 gives 5678.
        val randomNum = (Math.random() * 10000).toInt()
        // The key has the form prefix + yyyyMMdd_HHmmss_N.ext, so "photo.png" with random value
        // 5678 gives a key ending "_5678.png".
        val generateObjectKey = currentAuthInfo?.filePath + "${timestamp}_${randomNum}.$fileExtension"
        Log.d(TAG, "generateObjectKey: 文件路径: $filePath, 生成的对象键: $generateObjectKey")
        return generateObjectKey
    }
    
    /**
     * 根据Uri生成OSS对象键
     * @param uri 文件Uri
     * @return OSS对象键
     */
    private fun generateObjectKeyFromUri(uri: Uri): String {
        // Builds keys the same way as generateObjectKey, but takes the extension from the Uri.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val randomNum = (Math.random() * 10000).toInt()
        val fileExtension = getExtensionFromUri(uri) ?: "jpg"
        return currentAuthInfo?.filePath + "${timestamp}_${randomNum}.$fileExtension"
    }
    
    /**
     * 从Uri获取文件扩展名
     */
    private fun getExtensionFromUri(uri: Uri): String? {
        return when (uri.scheme) {
            "content" -> {
                val path = uri.toString()
                path.substringAfterLast('.')?.takeIf { it.length <= 4 }
            }
            // Taken from the file name only, so a dot in a folder name is not read as the
            // extension; a name with no dot gives null and the "jpg" fallback.
            "file" -> uri.path?.substringAfterLast('/')?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() }
            else -> null
        }
    }
    
    /**
     * 取消所有上传任务
     */
    fun cancelAllUploads() {
        uploadManager.cancelAllUploads()
    }
    
    /**
     * 取消指定上传任务
     * @param objectKey OSS对象键
     */
    fun cancelUpload(objectKey: String) {
        uploadManager.cancelUpload(objectKey)
    }
    
    /**
     * 释放资源
     */
    fun release() {
        // The manager is released first, then the credentials are cleared, so every later upload
        // fails until initOssUpload is called again.
        uploadManager.release()
        currentAuthInfo = null
    }

    /**
     * 上传字节数组
     * @param data 字节数组数据
     * @param objectKey OSS对象键
     * @param uploadCallback 上传回调
     * @return 上传结果
     */
    fun uploadBytes(
        data: ByteArray,
        objectKey: String,
        uploadCallback: OssUploadCallback? = null
    ): Observable<OssUploadResult>{
        // A missing configuration is returned as an error Observable rather than thrown, so the
        // failure reaches the subscriber's onError.
        val authInfo = currentAuthInfo ?: return {
            Observable.error<OssUploadResult>(IllegalStateException("OSS未初始化，请先调用initOssUpload"))
        }.invoke()

        // The key is used as given, with no generation, and only the bucket is passed, not the
        // endpoint.
        return uploadManager.uploadBytes(authInfo.bucket, objectKey, data, uploadCallback)
    }

    /**
     * 上传文件
     * @param filePath 文件路径
     * @param objectKey OSS对象键（可选，不指定则自动生成）
     * @param uploadCallback 上传回调
     * @return 上传结果
     */
    fun uploadFile(
        filePath: String,
        objectKey: String? = null,
        uploadCallback: OssUploadCallback? = null
    ): Observable<OssUploadResult> {
        val authInfo = currentAuthInfo ?: return {
            Observable.error<OssUploadResult>(IllegalStateException("OSS未初始化，请先调用initOssUpload"))
        }.invoke()
        
        // A generated key uses the extension of the file at filePath.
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
     * 批量上传文件
     * @param updateInfos 待上传文件信息列表
     * @param objectKeys OSS对象键列表（可选，不指定则自动生成）
     * @param uploadCallback 上传回调
     * @return 上传结果列表
     */
    fun uploadFiles(
        updateInfos: List<UploadInfo>,
        objectKeys: List<String>? = null,
        uploadCallback: OssUploadCallback? = null
    ): Observable<List<OssUploadResult>> {
        val authInfo = currentAuthInfo ?: return {
            Observable.error<List<OssUploadResult>>(IllegalStateException("OSS未初始化，请先调用initOssUpload"))
        }.invoke()
        
        // Returns one empty list without creating a compression directory. Observable.zip over no
        // sources completes without emitting, so without this check the subscriber would get no
        // result.
        if (updateInfos.isEmpty()) {
            Log.d(TAG, "uploadFiles: 文件列表为空")
            return Observable.just(emptyList())
        }
        
        Log.d(TAG, "uploadFiles: 开始批量上传 ${updateInfos.size} 个文件")
        Log.d(TAG, "uploadFiles: 文件路径列表: $updateInfos")


        // 存放压缩后的图片路径（压缩失败时为原图路径）
        val filePaths = mutableListOf<String>()
        val dir = AppUtils.getApp().externalCacheDir
        // Uses a separate directory for each batch, so uploadFiles calls running at the same time
        // do not touch each other's files. The !! throws when no external cache directory is available.
        val compressDir = dir!!.absolutePath + File.separator + "upload" + File.separator + UUID.randomUUID().toString()
        // Clears anything already at this path before creating it; with a fresh UUID the path is
        // normally absent.
        FileUtils.deleteFile(File(compressDir))
        val compressFile = File(compressDir)
        if (!compressFile.exists()) {
            compressFile.mkdirs()
        }




        // Runs at call time on the calling thread, not on subscription, so all compression
        // finishes before the Observable is returned. map is used only for its side effects, and
        // its result is discarded.
        updateInfos.map {
            val orgImageFile = File(it.path)
            // Compressed output is always written as a .png file inside the batch directory.
            val dest = compressDir + File.separator + System.currentTimeMillis() + ".png"
            val compressSize =
                ImageFileUtils.getCompressSize(it.width, it.height)
            Logger2.log(TAG,"dest is $dest, size is ${compressSize[0]}:${compressSize[1]}",null)
            val destFile = File(dest)
            val compressResult = ImageFileUtils.compressImageBySize(
                orgImageFile,
                destFile,
                compressSize[0],
                compressSize[1]
            )
           Logger2.log(TAG,"compress result is  $compressResult",null)
            // On success the caller's UploadInfo is changed to the compressed size, so the caller
            // sees the dimensions that were uploaded. On failure the original path and size are
            // kept.
            if (compressResult){
                filePaths.add(dest)
                it.width = compressSize[0]
                it.height = compressSize[1]
            } else {
                filePaths.add(it.path)
            }
        }


        
        // filePaths keeps the order of updateInfos, so objectKeys[i] pairs with the i-th info.
        // With 3 infos and 1 key, index 0 uses the given key and indexes 1 and 2 get generated
        // keys.
        val observables = filePaths.mapIndexed { index, filePath ->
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
        
        // zip emits one list once every upload has emitted, in input order. An error from any
        // upload fails the whole batch. doFinally deletes the batch directory on completion, error
        // or disposal.
        return Observable.zip(observables) { results ->
            Log.d(TAG, "uploadFiles: 批量上传完成，结果数量: ${results.size}")
            // zip gives an untyped array, so each element is cast back.
            results.map { it as OssUploadResult }
        }.doFinally { FileUtils.deleteFile(compressFile) }
    }
    
    /**
     * 上传Uri文件
     * @param context 上下文
     * @param uri 文件Uri
     * @param objectKey OSS对象键（可选，不指定则自动生成）
     * @param uploadCallback 上传回调
     * @return 上传结果
     */
    fun uploadUri(
        context: Context,
        uri: Uri,
        objectKey: String? = null,
        uploadCallback: OssUploadCallback? = null
    ): Observable<OssUploadResult> {
        // Nothing runs until subscription, and the stream copy then blocks the subscribing thread.
        return Observable.create { emitter ->
            try {
                Log.e(TAG, "uploadUri: $uri")
                val inputStream = context.contentResolver.openInputStream(uri)
                // The temp name ends in .tmp, so the key is built from the Uri below; generating
                // it from this path would give the extension "tmp".
                val tempFile = File.createTempFile("upload_", ".tmp", context.cacheDir)
                
                // use closes both streams even when the copy throws.
                inputStream?.use { input ->
                    FileOutputStream(tempFile).use { output ->
                        input.copyTo(output)
                    }
                }
                
                val finalObjectKey = objectKey ?: generateObjectKeyFromUri(uri)
                // Subscribes inside create; disposing the returned Observable disposes that
                // subscription and deletes the temp file. The temp file is deleted on
                // both success and error, but not if create throws before this point.
                val uploadDisposable = uploadFile(tempFile.absolutePath, finalObjectKey, uploadCallback).subscribe({
                    tempFile.delete()
                    emitter.onNext(it)
                    emitter.onComplete()
                }, {error ->
                    tempFile.delete()
                    emitter.onError(error)
                })
                // Runs when the returned Observable is disposed.
                emitter.setCancellable {
                    uploadDisposable.dispose()
                    tempFile.delete()
                }
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }
    
    /**
     * 批量上传Uri文件
     * @param context 上下文
     * @param uris 文件Uri列表
     * @param objectKeys OSS对象键列表（可选，不指定则自动生成）
     * @param uploadCallback 上传回调
     * @return 上传结果列表
     */
    fun uploadUris(
        context: Context,
        uris: List<Uri>,
        objectKeys: List<String>? = null,
        uploadCallback: OssUploadCallback? = null
    ): Observable<List<OssUploadResult>> {
        if (uris.isEmpty()) {
            return Observable.just(emptyList())
        }
        
        // Keys are generated here when uploadUris is called, not when the result is subscribed.
        val observables = uris.mapIndexed { index, uri ->
            val objectKey = objectKeys?.getOrNull(index) ?: generateObjectKeyFromUri(uri)
            uploadUri(context, uri, objectKey, uploadCallback)
        }
        
        // Each uploadUri deletes its own temp file, so no batch cleanup is needed here. Any single
        // failure fails the whole list.
        return Observable.zip(observables) { results ->
            results.map { it as OssUploadResult }
        }
    }


    /**
     * 待上传文件信息（路径与宽高）
     */
    data class UploadInfo(
        var path: String,
        var width: Int,
        var height: Int
    )
}
