/*
 * Runs a filter page: it fetches the gameplay list for an entrance, prepares the first item's
 * filter package, and applies that filter to a photo loaded from disk. Control runs from
 * initializeWithEntrance to checkAndDownloadFilter. That step either publishes the stored entity
 * as ready or goes to downloadFilter, which flattens the extracted folder through
 * handleZipDirectoryStructure and saves the entity. loadImageFromPath fills originalBitmap
 * separately, and applyFilterToCurrentImage needs both a ready downloadBean and that bitmap.
 * Network and database work use RxJava tracked in disposables, image work uses viewModelScope
 * coroutines, and onCleared recycles the bitmaps and disposes the subscriptions.
 */
package com.renvizo.preview.darkroom

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import download.DownloadCallback
import com.renvizo.camera.size.Size
import com.renvizo.common.utils.FileUtils
import com.renvizo.network.NetworkHolder
import com.renvizo.preview.darkroom.bean.DarkRoomDownloadBean
import com.renvizo.preview.darkroom.bean.DarkRoomZip
import com.renvizo.preview.darkroom.bean.GameplayItem
import com.renvizo.preview.darkroom.bean.GameplayListResponse
import com.renvizo.preview.darkroom.servcie.DarkRoomService
import com.renvizo.preview.darkroom.utils.DarkRoomImageUtils
import com.renvizo.preview.db.ResourceDataBase
import com.renvizo.preview.db.entity.DarkRoomEntity
import com.renvizo.preview.smart.PictureConvertor
import com.renvizo.preview.utils.ExifUtils
import download.DownloadManagerHolder
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogger

/**
 * Values are set with setValue, which LiveData allows only on the main thread, inside Rx
 * main-thread callbacks and withContext(Main) blocks; the download callbacks and the first
 * processing update use postValue instead.
 */
class DarkRoomViewModel : ViewModel() {

    companion object {
        private const val TAG = "DarkRoomViewModel"
        private const val DEFAULT_ENTRANCE_ID = "1"
    }

    /**
     * Holds every Rx subscription made here, including saves started inside download callbacks;
     * after onCleared disposes it, any later add is disposed at once.
     */
    private val disposables = CompositeDisposable()

    /**
     * Goes to LOADING when initialization or a retry starts; SUCCESS when the filter is ready or
     * the first item has no package; ERROR on any fetch, check, download or save failure.
     */
    private val _loadingState = MutableLiveData<LoadingState>()
    val loadingState: LiveData<LoadingState> = _loadingState

    private val _gameplayList = MutableLiveData<List<GameplayItem>>()
    val gameplayList: LiveData<List<GameplayItem>> = _gameplayList

    private val _remainingCount = MutableLiveData<Int>()
    val remainingCount: LiveData<Int> = _remainingCount

    /**
     * The status code reads 0 as failed, 1 as downloading and 2 as ready, which is the mapping
     * getFilterStatusMessage and isFilterReady use.
     */
    private val _downloadBean = MutableLiveData<DarkRoomDownloadBean>()
    val downloadBean: LiveData<DarkRoomDownloadBean> = _downloadBean

    /**
     * Written only by loadImageFromPath, read from a background coroutine by applyFilterToImage,
     * and recycled in onCleared.
     */
    private val _originalBitmap = MutableLiveData<Bitmap?>()
    val originalBitmap: LiveData<Bitmap?> = _originalBitmap

    /**
     * Output of applyFilterToImage; resetFilteredBitmap recycles it before clearing, while
     * resetState only clears it.
     */
    private val _filteredBitmap = MutableLiveData<Bitmap?>()
    val filteredBitmap: LiveData<Bitmap?> = _filteredBitmap

    private val _processingState = MutableLiveData<ProcessingState>()
    val processingState: LiveData<ProcessingState> = _processingState

    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = _errorMessage

    /**
     * Set only when the first list item has a package, so retryDownloadFilter has nothing to retry
     * after a list whose first item lacks one.
     */
    private var currentGameplayItem: GameplayItem? = null

    /**
     * Stored with currentGameplayItem so a retry saves the same entranceId on the entity.
     */
    private var currentEntranceId: String? = null

    /** Which bitmaps the page shows once a look has been applied. */
    enum class BitmapDisplayState { ORIGINAL_AND_FILTERED, FILTERED_RESULT_ONLY }

    /** Set when a look is applied to the photo; a reset goes back to showing the original. */
    private var processingMode = false
    /**
     * Changed from outside through setBitmapDisplayState and put back to ORIGINAL_AND_FILTERED
     * only by resetFilteredBitmap.
     */
    var bitmapDisplayState = BitmapDisplayState.ORIGINAL_AND_FILTERED
        private set

    /** Whether the page shows a result generated here (a look was applied and not reset). */
    fun isProcessingMode(): Boolean = processingMode

    fun setBitmapDisplayState(state: BitmapDisplayState) {
        bitmapDisplayState = state
    }
    /**
     * Created on the first list request and reused for later ones.
     */
    private val darkRoomService: DarkRoomService by lazy {
        NetworkHolder.ServiceFactory.create(DarkRoomService::class.java)
    }


    /**
     * Only the first item of the list is used. For example, with [A without a package, B with
     * one], the result is SUCCESS plus the no-filter-resource message, and B is ignored.
     */
    fun initializeWithEntrance(entranceId: String) {
        _loadingState.value = LoadingState.LOADING

        val disposable = darkRoomService.getGameplayList(entranceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    if (!response.isSuccess) {
                        _loadingState.value = LoadingState.ERROR
                        _errorMessage.value = response.statusMessage ?: "获取游戏玩法列表失败"
                        return@subscribe
                    }
                    // A null payload or an empty list falls through to the ERROR branch below.
                    val data = response.data as GameplayListResponse?
                    if (data != null && data.list.isNotEmpty()) {
                        _gameplayList.value = data.list
                        _remainingCount.value = data.remainingCount
                        val firstItem = data.list.firstOrNull()
                        if (firstItem?.darkRoomZip != null) {
                            currentGameplayItem = firstItem
                            currentEntranceId = entranceId
                            // loadingState stays LOADING here; checkAndDownloadFilter or the
                            // download completion sets the final state.
                            checkAndDownloadFilter(firstItem, entranceId)
                        } else {
                            _loadingState.value = LoadingState.SUCCESS
                            _errorMessage.value = "没有可用的滤镜资源"
                        }
                        return@subscribe
                    }
                    _loadingState.value = LoadingState.ERROR
                    _errorMessage.value = "暂无可用的游戏玩法"
                },
                { error ->
                    _loadingState.value = LoadingState.ERROR
                    _errorMessage.value = error.message ?: "网络异常"
                    AppLogger.error(TAG, "获取游戏玩法列表异常", error)
                })

        disposables.add(disposable)
    }

    /**
     * processingMode is set before the background work starts, so it stays true even when that
     * work ends in ERROR; only resetFilteredBitmap clears it.
     */
    fun applyFilterToCurrentImage() {
        val darkRoomEntity = _downloadBean.value?.darkRoomEntity

        if (darkRoomEntity != null && darkRoomEntity.isDownloaded()) {
            processingMode = true
            applyFilterToImage(darkRoomEntity.installPath!!)
        } else {
            _errorMessage.value = "滤镜未准备好"
        }
    }

    /**
     * postValue is used for the first update so the call works from any thread. The steps are:
     * check the directory, find config.json at the top or in the first subdirectory, parse the
     * effect from that directory, convert the original bitmap at full size, and publish the result
     * on Main.
     */
    private fun applyFilterToImage(filterPath: String) {
        _processingState.postValue(ProcessingState.PROCESSING)

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val filterDir = File(filterPath)

                if (!filterDir.exists() || !filterDir.isDirectory) {
                    withContext(Dispatchers.Main) {
                        _processingState.value = ProcessingState.ERROR
                        _errorMessage.value = "滤镜目录不存在或不是目录: $filterPath"
                    }
                    return@launch
                }

                // Only two levels are searched. filterPath/x/config.json is found, but
                // filterPath/x/y/config.json ends with the config-missing error.
                var configFile = File(filterDir, "config.json")
                var actualFilterPath = filterPath

                if (!configFile.exists()) {
                    // 配置文件可能在第一个子目录中
                    val subDirs = filterDir.listFiles()?.filter { it.isDirectory }
                    if (subDirs.isNullOrEmpty()) {
                        withContext(Dispatchers.Main) {
                            _processingState.value = ProcessingState.ERROR
                            _errorMessage.value = "配置文件不存在"
                        }
                        return@launch
                    }

                    // listFiles returns entries in no fixed order, so when there are several
                    // subdirectories the one picked is whichever comes first in that listing.
                    val firstSubDir = subDirs[0]
                    val subDirConfigFile = File(firstSubDir, "config.json")

                    if (subDirConfigFile.exists()) {
                        configFile = subDirConfigFile
                        actualFilterPath = firstSubDir.absolutePath
                    } else {
                        withContext(Dispatchers.Main) {
                            _processingState.value = ProcessingState.ERROR
                            _errorMessage.value = "配置文件不存在"
                        }
                        return@launch
                    }
                }

                // The effect is parsed from the directory that holds config.json, not from the
                // file itself, and a null result ends in ERROR.
                val effect = ExifUtils.parseEffect(actualFilterPath, null)
                if (effect == null) {
                    withContext(Dispatchers.Main) {
                        _processingState.value = ProcessingState.ERROR
                        _errorMessage.value = "滤镜加载失败"
                    }
                    return@launch
                }

                // getValue may be read from this IO coroutine. A recycled bitmap counts as
                // missing, and so does a call made before loadImageFromPath has published one.
                val originalBitmap = _originalBitmap.value?.takeIf { !it.isRecycled }
                if (originalBitmap == null) {
                    withContext(Dispatchers.Main) {
                        _processingState.value = ProcessingState.ERROR
                        _errorMessage.value = "原始图片无效"
                    }
                    return@launch
                }

                // The output size equals the input size, so a 4000x3000 photo is converted at
                // Size(4000, 3000).
                val size = Size(originalBitmap.width, originalBitmap.height)

                val result = PictureConvertor.convertWithEffects(originalBitmap, null, effect, size)

                withContext(Dispatchers.Main) {
                    if (result != null && !result.isRecycled) {
                        _filteredBitmap.value = result
                        _processingState.value = ProcessingState.SUCCESS
                        AppLogger.info(TAG, "滤镜应用成功")
                    } else {
                        _processingState.value = ProcessingState.ERROR
                        _errorMessage.value = "滤镜处理失败"
                    }
                }
            } catch (e: Exception) {
                AppLogger.error(TAG, "滤镜处理异常", e)
                withContext(Dispatchers.Main) {
                    _processingState.value = ProcessingState.ERROR
                    _errorMessage.value = "滤镜处理异常: ${e.message}"
                }
            }
        }
    }

    /**
     * The bitmap is recycled before the value is cleared, so its pixel memory is freed at once and
     * observers must stop drawing the old instance when they receive null.
     */
    fun resetFilteredBitmap() {
        _filteredBitmap.value?.let { bitmap ->
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
        _filteredBitmap.value = null
        _processingState.value = ProcessingState.IDLE
        processingMode = false
        bitmapDisplayState = BitmapDisplayState.ORIGINAL_AND_FILTERED
    }

    /**
     * On an IO thread this finds the entity by package key or creates one, overwrites its
     * server-side fields, stamps updateTime and saves it. On the main thread it then either starts
     * a download or publishes the entity as ready.
     */
    private fun checkAndDownloadFilter(
        gameplayItem: GameplayItem,
        entranceId: String?
    ) {
        // Callers check darkRoomZip first; if it is null here, nothing is published and
        // loadingState keeps its current value.
        val darkRoomZip = gameplayItem.darkRoomZip ?: return

        val disposable = Single.fromCallable {
            val dao = ResourceDataBase.DatabaseHolder.instance.cameraConfigDao
            var entity = dao.findByKey(darkRoomZip.key)
            if (entity == null) {
                entity = createNewDarkRoomEntity(gameplayItem, entranceId, darkRoomZip)
            }
            // These fields are rewritten for existing entities too, so the stored record follows
            // the latest response; installPath and localMd5 are left alone, which keeps the record
            // of what is on disk.
            entity.name = gameplayItem.name
            entity.description = gameplayItem.description
            entity.entranceId = entranceId
            entity.md5 = darkRoomZip.md5
            entity.remoteUrl = darkRoomZip.url
            entity.updateTime = System.currentTimeMillis()
            dao.save(entity)
            entity
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { entity ->
                    run {
                        // The server md5, local md5 and needUpdate result are logged together, so
                        // the decision can be traced.
                        AppLogger.debug(
                            TAG,
                            "检查滤镜更新: key=${entity.key}, serverMd5=${entity.md5}, localMd5=${entity.localMd5}, needUpdate=${entity.needUpdate()}",
                            null
                        )
                        if (entity.needUpdate()) {
                            AppLogger.info(TAG, "检测到滤镜需要更新，开始下载: ${entity.key}")
                            downloadFilter(entity, gameplayItem)
                        } else {
                            // 已经是最新版本，直接使用
                            _loadingState.value = LoadingState.SUCCESS
                            // A progress of 100 with status 2 matches what isFilterReady and
                            // getFilterStatusMessage treat as ready.
                            _downloadBean.value = DarkRoomDownloadBean(
                                entity.key,
                                100,
                                2,
                                entity
                            )
                            AppLogger.info(TAG, "滤镜已是最新版本，直接使用: ${entity.installPath}")
                        }
                    }
                },
                { error ->
                    AppLogger.error(TAG, "检查滤镜状态失败", error)
                    _loadingState.value = LoadingState.ERROR
                    _errorMessage.value = "检查滤镜状态失败"
                })

        disposables.add(disposable)
    }

    /**
     * Only key is set solely here; the caller writes the other fields again right after, and
     * installPath and localMd5 keep their defaults.
     */
    private fun createNewDarkRoomEntity(
        gameplayItem: GameplayItem, entranceId: String?, darkRoomZip: DarkRoomZip
    ): DarkRoomEntity {
        val entity = DarkRoomEntity()
        entity.key = darkRoomZip.key
        entity.name = gameplayItem.name
        entity.description = gameplayItem.description
        entity.entranceId = entranceId
        entity.md5 = darkRoomZip.md5
        entity.remoteUrl = darkRoomZip.url
        return entity
    }

    /**
     * The old install directory is deleted before the new download starts, so if the download
     * fails the previous filter is gone as well; onError then clears installPath on the entity.
     */
    private fun downloadFilter(entity: DarkRoomEntity, gameplayItem: GameplayItem) {
        AppLogger.info(TAG, "开始下载滤镜: ${entity.key}")

        // The entity still points at this directory until onError or onCompleted3 replaces
        // installPath.
        val oldInstallPath = entity.installPath
        if (!oldInstallPath.isNullOrEmpty()) {
            val oldDir = File(oldInstallPath)
            if (oldDir.exists()) {
                try {
                    val deleteResult = FileUtils.deleteFile(oldDir)
                    AppLogger.info(TAG, "清理旧滤镜目录: ${entity.installPath}, 结果: $deleteResult")
                } catch (e: Exception) {
                    AppLogger.warn(TAG, "清理旧滤镜目录失败: ${entity.installPath}", e)
                }
            }
        }

        // Starts at progress 0 with status 1. The progress callbacks then change and post this
        // same instance rather than new ones.
        val downloadBean = DarkRoomDownloadBean(
            entity.key, 0, 1, entity, true
        )
        _downloadBean.value = downloadBean

        val downloadTask = DownloadManagerHolder.getInstance().createFileDownloader().apply {
            url = entity.remoteUrl
            type = "effect"
            key = entity.key
            // onCompleted does nothing; onCompleted3, which receives the extraction path, does the
            // completion work.
            callback = object : DownloadCallback() {
                override fun onCompleted() {}
                override fun onProgress(progress: Float) {
                    // Progress is treated as a fraction, so 0.456 becomes 45.
                    downloadBean.progress = (progress * 100).toInt()
                    // The callback thread is not fixed here, so postValue is used. Rapid posts of
                    // the same object may merge, and observers then see only the latest progress.
                    _downloadBean.postValue(downloadBean)
                    AppLogger.debug(TAG, "下载进度: ${downloadBean.progress}%", null)
                }

                override fun onError(e: Exception) {
                    AppLogger.error(TAG, "滤镜下载失败", e)
                    // The failure is written to both the bean and the entity, and the entity is
                    // saved, so the next check finds status 0 and no install path.
                    downloadBean.downloadStatus = 0
                    _downloadBean.postValue(downloadBean)
                    _loadingState.postValue(LoadingState.ERROR)
                    _errorMessage.postValue("滤镜下载失败: ${e.message}")

                    entity.downloadStatus = 0
                    entity.installPath = null
                    // This save is not observed on Main; its result is only logged.
                    val disposable: Disposable =
                        Single.fromCallable { ResourceDataBase.DatabaseHolder.instance.cameraConfigDao.save(entity) }
                            .subscribeOn(Schedulers.io())
                            .subscribe({
                                AppLogger.debug(TAG, "已更新数据库中的下载失败状态", null)
                            }, { error ->
                                AppLogger.error(TAG, "更新数据库状态失败", error)
                            })
                    disposables.add(disposable)
                }

                // The folder is flattened first, then installPath, status 2 and localMd5 are set,
                // all before the save, so the stored record describes the new files.
                override fun onCompleted3(extractedPath: String) {
                    AppLogger.info(TAG, "滤镜下载并解压完成: $extractedPath")

                    // The entity key is passed as the folder name to keep when the archive has a
                    // single wrapping directory.
                    val actualPath = handleZipDirectoryStructure(extractedPath, entity.key)

                    entity.installPath = actualPath
                    entity.downloadStatus = 2
                    entity.updateLocalMd5()

                    entity.updateTime = System.currentTimeMillis()

                    val disposable = Single.fromCallable {
                        ResourceDataBase.DatabaseHolder.instance.cameraConfigDao.save(entity)
                        entity
                    }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { savedEntity ->
                                // 数据库保存成功
                                _downloadBean.value = DarkRoomDownloadBean(
                                    savedEntity.key, 100, 2, savedEntity
                                )
                                _loadingState.value = LoadingState.SUCCESS

                                AppLogger.info(TAG, "滤镜下载完成并保存到数据库: ${savedEntity.key}")
                            },
                            { error ->
                                // 数据库保存失败
                                AppLogger.error(TAG, "保存滤镜到数据库失败", error)
                                // The extracted files stay on disk, but the same bean is marked
                                // failed, so isFilterReady returns false.
                                downloadBean.downloadStatus = 0
                                _downloadBean.value = downloadBean
                                _loadingState.value = LoadingState.ERROR
                                _errorMessage.postValue("保存滤镜失败")
                            })

                    disposables.add(disposable)
                }
            }
        }
        downloadTask.start()
    }

    /**
     * Always returns extractedPath. For example, if extracted/ holds only pack/ with config.json
     * and img/, and the key is k1, then config.json and img/ are copied into extracted/ and pack/
     * is deleted. If the single folder is named k1, nothing moves, and applyFilterToImage later
     * finds config.json in that first subdirectory.
     */
    private fun handleZipDirectoryStructure(
        extractedPath: String,
        expectedDirName: String
    ): String {
        // Any exception is logged and the original path is returned, even if some files were
        // already copied.
        return try {
            val extractedDir = File(extractedPath)
            if (!extractedDir.exists() || !extractedDir.isDirectory) {
                return extractedPath
            }
            val extractedFiles = extractedDir.listFiles()
            if (extractedFiles.isNullOrEmpty()) {
                return extractedPath
            }
            // 压缩包多了一级目录时，把其内容移到解压目录下
            if (extractedFiles.size == 1 && extractedFiles[0].isDirectory) {
                val dirName = extractedFiles[0].name
                if (dirName != expectedDirName) {
                    val singleDir = extractedFiles[0]
                    val subFiles = singleDir.listFiles()
                    subFiles?.let { files ->
                        for (file in files) {
                            val targetFile = File(extractedDir, file.name)
                            if (file.isDirectory) {
                                FileUtils.copyDirectory(file, targetFile)
                            } else {
                                FileUtils.copyFile(file, targetFile, true)
                            }
                        }
                    }
                    FileUtils.deleteFile(singleDir)
                }
            }
            extractedPath
        } catch (e: Exception) {
            AppLogger.error(TAG, "处理ZIP目录结构异常", e)
            extractedPath
        }
    }

    /**
     * Reads downloadStatus with the same 0/1/2 codes that downloadFilter writes.
     */
    fun getFilterStatusMessage(): String {
        val downloadBean = _downloadBean.value
        return when {
            downloadBean == null -> "滤镜未初始化"
            downloadBean.downloadStatus == 1 -> "资源加载中"
            downloadBean.downloadStatus == 0 -> "加载失败"
            downloadBean.downloadStatus == 2 -> "加载成功"
            else -> "未知状态"
        }
    }

    /**
     * Called only from onCleared. Each bitmap is recycled before its value is cleared, and any
     * failure is logged instead of thrown.
     */
    private fun cleanupBitmaps() {
        try {
            _originalBitmap.value?.let { bitmap ->
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
            _originalBitmap.value = null

            _filteredBitmap.value?.let { bitmap ->
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
            _filteredBitmap.value = null

            AppLogger.debug(TAG, "ViewModel Bitmap资源清理完成", null)
        } catch (e: Exception) {
            AppLogger.error(TAG, "ViewModel Bitmap资源清理失败", e)
        }
    }

    /**
     * The file is decoded on IO and checked on Main. A bitmap that fails isBitmapSafe is recycled
     * and never published, so originalBitmap keeps its earlier value.
     */
    fun loadImageFromPath(imagePath: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                AppLogger.debug(TAG, "开始安全加载图片: $imagePath", null)
                val bitmap = DarkRoomImageUtils.loadImageSafely(imagePath)

                withContext(Dispatchers.Main) {
                    if (bitmap != null && !bitmap.isRecycled) {
                        if (DarkRoomImageUtils.isBitmapSafe(bitmap)) {
                            _originalBitmap.value = bitmap

                            AppLogger.debug(
                                TAG, "图片加载成功: ${bitmap.width}x${bitmap.height}, 内存占用: ${bitmap.byteCount / 1024 / 1024}MB", null
                            )
                        } else {
                            AppLogger.warn(TAG, "图片尺寸仍然过大，无法安全使用", null)
                            bitmap.recycle()
                            _errorMessage.value = "图片尺寸过大，请选择较小的图片"
                        }
                    } else {
                        AppLogger.error(TAG, "图片加载失败或已被回收", null)
                        _errorMessage.value = "图片加载失败，请重试"
                    }
                }
            } catch (e: Exception) {
                AppLogger.error(TAG, "加载图片异常: $imagePath", e)
                withContext(Dispatchers.Main) {
                    _errorMessage.value = "图片加载失败: ${e.message}"
                }
            }
        }
    }

    fun getCurrentGameplayId(): String? {
        return currentGameplayItem?.id
    }

    fun isFilterReady(): Boolean {
        val downloadBean = _downloadBean.value
        // Both the bean status and the entity's own isDownloaded must agree, so a bean left at 2
        // with an entity that reports no download is not ready.
        return downloadBean != null && downloadBean.downloadStatus == 2 && downloadBean.darkRoomEntity?.isDownloaded() == true
    }

    /**
     * Unlike resetFilteredBitmap, this does not recycle the filtered bitmap and leaves
     * processingMode and bitmapDisplayState unchanged.
     */
    fun resetState() {
        _loadingState.value = LoadingState.IDLE
        _processingState.value = ProcessingState.IDLE
        _filteredBitmap.value = null
    }

    /**
     * This goes back through the database check, so when needUpdate is false it publishes the
     * stored entity without downloading again.
     */
    fun retryDownloadFilter() {
        currentGameplayItem?.let { currentItem ->
            if (currentItem.darkRoomZip != null) {
                _loadingState.value = LoadingState.LOADING
                checkAndDownloadFilter(currentItem, currentEntranceId)
            } else {
                _errorMessage.value = "没有可下载的滤镜资源"
            }
        } ?: run {
            _errorMessage.value = "没有可下载的滤镜资源"
        }
    }

    fun needsReinitialization(): Boolean {
        val currentList = _gameplayList.value
        val currentLoadingState = _loadingState.value
        // Returns true before any initialization (both values null) and after an ERROR with no
        // list, and false while a request is LOADING.
        return (currentList.isNullOrEmpty() && currentLoadingState != LoadingState.LOADING)
    }

    fun retryInitializeWithEntrance(entranceId: String) {
        AppLogger.debug(TAG, "重新执行初始化流程", null)
        // Observers of errorMessage receive an empty string here before the new request starts.
        _errorMessage.value = ""
        initializeWithEntrance(entranceId)
    }

    override fun onCleared() {
        super.onCleared()
        // Bitmaps are recycled before the subscriptions are disposed.
        cleanupBitmaps()
        disposables.dispose()
    }

}
