/*
 * Drives uploads of local files to an OSS bucket and publishes their state, progress, status text
 * and resulting object key as LiveData for the UI. An upload first needs initOssUpload to fetch
 * auth info through OssRepo, store it in currentAuthInfo and set up the upload manager's client.
 * After that, startUpload and initAndUploadFile mark _isInitialized and call uploadFile, which
 * reads the stored bucket and endpoint. The batch path, uploadFiles, uses the same stored auth but
 * returns zipped results instead of writing LiveData. All subscriptions go into one
 * CompositeDisposable, which onCleared clears before releasing the manager.
 */
package com.sensetime.community.viewmodel

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.sensetime.community.bean.OssAuthInfo
import com.sensetime.community.bean.OssUploadResult
import com.sensetime.community.repository.OssRepo
import com.sensetime.community.service.OssUploadCallback
import com.sensetime.community.service.OssUploadManager
import com.sensetime.community.utils.NetworkChecker

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * OSS上传MVVM ViewModel
 */
class OssUploadViewModel : ViewModel() {

    companion object {
        private const val TAG = "OssUploadViewModel"
    }

    // 状态枚举
    enum class UploadState {
        /**
         * A single-file upload moves through INITIALIZING, READY and UPLOADING, then ends in
         * SUCCESS, ERROR or CANCELLED; only READY lets startUpload skip fetching auth again.
         */
        IDLE,           // 空闲
        INITIALIZING,   // 初始化中
        READY,          // 准备就绪
        UPLOADING,      // 上传中
        SUCCESS,        // 上传成功
        ERROR,          // 出错
        CANCELLED       // 已取消
    }

    // 数据仓库和管理器
    private val ossRepo = OssRepo()
    private val uploadManager = OssUploadManager.getInstance()
    /**
     * Holds every subscription made here so onCleared can dispose them together.
     */
    private val disposables = CompositeDisposable()

    // LiveData
    val _uploadState = MutableLiveData<UploadState>()
    val uploadState: LiveData<UploadState> get() = _uploadState

    private val _uploadProgress = MutableLiveData<Int>()
    val uploadProgress: LiveData<Int> get() = _uploadProgress

    private val _statusText = MutableLiveData<String>()
    val statusText: LiveData<String> get() = _statusText

    /**
     * Gets the object key only from the single-file callback's onSuccess; batch uploads never
     * write it.
     */
    val _uploadResult = MutableLiveData<String>()
    val uploadResult: LiveData<String> get() = _uploadResult

    // 是否已初始化
    private val _isInitialized = MutableLiveData<Boolean>()
    val isInitialized: LiveData<Boolean> get() = _isInitialized

    // 当前认证信息
    private var currentAuthInfo: OssAuthInfo? = null

    // 文件信息
    data class FileInfo(
        val uri: Uri,
        val fileName: String
    )
    
    /**
     * Written only by setCurrentFileInfo and cleared by resetState; none of the upload methods
     * read it.
     */
    private val _currentFileInfo = MutableLiveData<FileInfo?>()
    val currentFileInfo: LiveData<FileInfo?> get() = _currentFileInfo

    init {
        _uploadState.value = UploadState.IDLE
        _uploadProgress.value = 0
        _statusText.value = "准备就绪"
        _isInitialized.value = false
    }

    /**
     * 初始化OSS上传
     */
    fun initOssUpload(context: Context, model: String): Observable<Boolean> {
        // These two values are written right away on the caller's thread, before the returned
        // chain is subscribed; initOssUpload never sets READY or ERROR itself, its callers do.
        _uploadState.value = UploadState.INITIALIZING
        _statusText.value = "正在初始化OSS..."

        return ossRepo.fetchOSSAuth(model)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { result ->
                if (result.isSuccess && result.data != null) {
                    currentAuthInfo = result.data
                    Log.d(TAG, "initOssUpload: ${result.data}")
                    uploadManager.initOssClient(context, result.data)
                    Observable.just(true)
                } else {
                    Observable.error(Exception("获取OSS认证信息失败: ${result.statusMessage}"))
                }
            }
            .doOnError {
                // Sees every error of the chain, including the one built above, and the error
                // still goes on to the subscriber.
                NetworkChecker.checkNetError(it)
            }
    }

    /**
     * 开始上传文件
     */
    fun startUpload(context: Context, model: String, path: String) {
        // 步骤1：初始化OSS客户端
        if (_uploadState.value != UploadState.READY) {
            // Any state other than READY fetches auth again: after an upload the state is SUCCESS,
            // ERROR or CANCELLED, so a second startUpload fetches new credentials.
            initOssUpload(context, model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { success ->
                        _isInitialized.value = success
                        if (success) {
                            // Runs before uploadFile, which then sets UPLOADING and its own
                            // status text; later callback events set their own state.
                            _uploadState.value = UploadState.READY
                            _statusText.value = "OSS初始化成功"
                            // 步骤2：开始上传文件
                            uploadFile(context, path)
                        } else {
                            _uploadState.value = UploadState.ERROR
                            _statusText.value = "OSS初始化失败"
                        }
                    },
                    { error ->
                        _isInitialized.value = false
                        _uploadState.value = UploadState.ERROR
                        _statusText.value = "OSS初始化失败: ${error.message}"
                    }
                ).let { disposables.add(it) }
        } else {
            // This branch skips the fetch, so model goes unused here and the upload relies on the
            // auth info already stored.
            uploadFile(context, path)
        }
        // 通过rx订阅，调取uploadFile
    }

    /**
     * 初始化OSS并上传单个文件
     */
    fun initAndUploadFile(context: Context, model: String, filePath: String, objectKey: String? = null) {
        // Unlike startUpload, this always fetches auth and never sets READY or the init status
        // text; errors, including a failed auth fetch, are only logged.
        initOssUpload(context, model)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { success ->
                    _isInitialized.value = success
                    if (success) {
                        // A null objectKey lets uploadFile build one from the path.
                        uploadFile(context, filePath, objectKey)
                    }
                },
                { error ->
                    Log.e(TAG, "initAndUploadFile: 初始化失败", error)
                }
            )
            .also { disposables.add(it) }
    }

    /**
     * 初始化并批量上传多个文件
     */
    fun initAndUploadFiles(context: Context, model: String, filePaths: List<String>, objectKeys: List<String>? = null) {
        // The batch starts only after auth is stored, because uploadFiles reads currentAuthInfo at
        // the moment it is called inside flatMap.
        initOssUpload(context, model)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { success ->
                if (success) {
                    uploadFiles(filePaths, objectKeys)
                } else {
                    Observable.error(IllegalStateException("OSS初始化失败"))
                }
            }
            .subscribe(
                { results ->
                    val successCount = results.count { it is OssUploadResult.Success }
                    // Batch results are only counted and logged; no LiveData is written for them.
                    Log.d(TAG, "initAndUploadFiles: 批量上传完成，成功 $successCount 个")
                },
                { error ->
                    Log.e(TAG, "initAndUploadFiles: 批量上传失败", error)
                }
            )
            .also { disposables.add(it) }
    }



    /**
     * 上传文件到OSS
     */
    fun uploadFile(context: Context, path: String, objectKey: String? = null) {

        // Both this flag and currentAuthInfo are checked.
        if (_isInitialized.value != true) {
            // Returns with only a status message, so state, progress and result keep their earlier
            // values.
            _statusText.value = "OSS未初始化，请先初始化"
            return
        }

        _uploadState.value = UploadState.UPLOADING
        _uploadProgress.value = 0
        _statusText.value = "正在上传文件..."

        // 创建回调
        val callback = object : OssUploadCallback {
            // The callback writes LiveData through value, which is allowed only on the main
            // thread, so the manager has to deliver these events there.
            override fun onStart(objectKey: String) {
                _statusText.value = "开始上传: $objectKey"
            }

            override fun onProgress(objectKey: String, progress: Int, currentSize: Long, totalSize: Long) {
                _uploadProgress.value = progress
                _statusText.value = "上传进度: $progress%"
            }

            override fun onSuccess(objectKey: String, eTag: String) {
                // Forces 100 even when the last progress event reported less.
                _uploadProgress.value = 100
                _uploadState.value = UploadState.SUCCESS
                _uploadResult.value = objectKey
                _statusText.value = "上传成功!"
            }

            override fun onFailure(objectKey: String, error: Exception) {
                _uploadState.value = UploadState.ERROR
                _statusText.value = "上传失败: ${error.message}"
            }

            override fun onCancel(objectKey: String) {
                _uploadState.value = UploadState.CANCELLED
                _statusText.value = "上传已取消"
            }
        }

        // 检查是否有OSS认证信息
        val authInfo = currentAuthInfo
        // authInfo is copied into a local because currentAuthInfo is a mutable property, which
        // can't be smart-cast for the reads below.
        if (authInfo == null) {
            _uploadState.value = UploadState.ERROR
            _statusText.value = "OSS未初始化，请先调用initOssUpload"
            return
        }

        // 如果没有指定objectKey，则生成一个
        val finalObjectKey = objectKey ?: generateObjectKey(path)
        
        // 执行上传
        uploadManager.uploadFile(
            authInfo.bucket,
            authInfo.endpoint,
            finalObjectKey,
            path,
            callback
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    when (result) {
                        // 成功结果已通过回调处理
                        is OssUploadResult.Success -> {}
                        is OssUploadResult.Failure -> {
                            // Success is handled by the callback; a Failure result sets ERROR here
                            // too, whether or not onFailure already did.
                            _uploadState.value = UploadState.ERROR
                            _statusText.value = "上传失败: ${result.error.message}"
                        }
                    }
                },
                { error ->
                    _uploadState.value = UploadState.ERROR
                    _statusText.value = "上传异常: ${error.message}"
                }
            )
            .also { disposables.add(it) }
    }

    /**
     * 批量上传文件到OSS
     */
    fun uploadFiles(filePaths: List<String>, objectKeys: List<String>? = null): Observable<List<com.sensetime.community.bean.OssUploadResult>> {
        // Unlike uploadFile, this checks only currentAuthInfo, not _isInitialized, writes no
        // LiveData, and uploads each file without a callback.
        val authInfo = currentAuthInfo ?: return Observable.error(IllegalStateException("OSS未初始化，请先调用initOssUpload"))
        
        if (filePaths.isEmpty()) {
            Log.d(TAG, "uploadFiles: 文件列表为空")
            // zip over an empty list would complete without emitting, so an empty list is returned
            // directly to give subscribers one result.
            return Observable.just(emptyList())
        }
        
        Log.d(TAG, "uploadFiles: 开始批量上传 ${filePaths.size} 个文件")
        Log.d(TAG, "uploadFiles: 文件路径列表: $filePaths")
        
        // Keys pair with paths by index, and a missing or shorter objectKeys list falls back to
        // generated keys: with three paths and keys ["a"], file 0 uses "a" and files 1 and 2 get
        // generated keys.
        val uploadObservables = filePaths.mapIndexed { index, filePath ->
            val objectKey = objectKeys?.getOrNull(index) ?: generateObjectKey(filePath)
            Log.d(TAG, "uploadFiles: 文件 $index - 路径: $filePath, 对象键: $objectKey")
            uploadManager.uploadFile(
                authInfo.bucket,
                authInfo.endpoint,
                objectKey,
                filePath,
                null // 批量上传时不使用回调
            )
        }
        
        // zip emits one list, in filePaths order, once every upload has emitted its first result;
        // if any upload errors, the whole batch errors and no list is emitted.
        return Observable.zip(uploadObservables) { results ->
            Log.d(TAG, "uploadFiles: 批量上传完成，结果数量: ${results.size}")
            // zip passes the results as untyped objects, so each one is cast back to
            // OssUploadResult.
            results.map { it as com.sensetime.community.bean.OssUploadResult }
        }
    }




    /**
     * 取消上传
     */
    fun cancelUpload() {
        // The state becomes CANCELLED at once, without waiting for any onCancel callback.
        uploadManager.cancelAllUploads()
        _uploadState.value = UploadState.CANCELLED
        _statusText.value = "上传已取消"
    }

    /**
     * 重置状态
     */
    fun resetState() {
        // _isInitialized, currentAuthInfo and uploadResult are kept, but the state is no longer
        // READY, so the next startUpload fetches auth again.
        _uploadState.value = UploadState.IDLE
        _uploadProgress.value = 0
        _statusText.value = "准备就绪"
        _currentFileInfo.value = null
    }

    /**
     * 设置文件信息
     */
    fun setCurrentFileInfo(uri: Uri, fileName: String) {
        _currentFileInfo.value = FileInfo(uri, fileName)
    }

    /**
     * 生成对象键
     */
    private fun generateObjectKey(filePath: String): String {
        // Second resolution in the default time zone: eight date digits, an underscore, then six
        // time digits.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // Math.random is below 1, so this gives 0 through 9999, with no zero padding.
        val random = (Math.random() * 10000).toInt()
        // The extension is taken from the file name only; a name with no dot gets no extension.
        val extension = filePath.substringAfterLast('/').substringAfterLast('.', "")
        // The key is the auth info's filePath prefix, the stamp, an underscore, the random number,
        // then the extension: for "/sdcard/pic/photo.jpg" and random 42, the key ends in
        // "_42.jpg".
        return "${currentAuthInfo?.filePath}${timestamp}_${random}" + if (extension.isEmpty()) "" else ".$extension"
    }

    /**
     * 清理资源
     */
    override fun onCleared() {
        super.onCleared()
        // Disposing first stops pending subscribers from writing to a cleared ViewModel's
        // LiveData; the manager is released after that.
        disposables.clear()
        uploadManager.release()
    }
}
