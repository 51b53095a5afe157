/*
 * Stores analytics events on disk as JSON lines and sends them in batches to a report service.
 * Each event is built with device and app fields and appended by a background coroutine to the
 * current file until that file holds BATCH_SIZE lines. Files are uploaded when a batch fills, on a
 * 30-second timer, on backgrounding, and at init, and a file is deleted only after a successful
 * response or when it cannot be parsed. fileLock guards the directory and the current-file pointer
 * and count, while uploadLock with the uploading flag lets one upload run at a time. init must run
 * before onAppBackground does anything, and hasAgreePolicy must be true for onEvent to record
 * events or for the timer to start.
 */
package com.renvizo.report

import logging.Logger2
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.Utils
import com.renvizo.common.utils.AppUtils
import com.renvizo.common.utils.DeviceIdUtils
import com.renvizo.common.utils.StorageUtils
import com.renvizo.network.NetworkHolder
import com.renvizo.network.TokenRequest
import com.renvizo.network.bean.ReportBody
import com.umeng.commonsdk.UMConfigure
import appcallback.AppRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import java.io.File
import java.io.FileFilter
import java.io.FileWriter
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Singleton: every field below is shared by all coroutines launched on coroutineScope, so state
 * changes must respect the two locks.
 */
object KReportAgent {
    private const val TAG = "KReportAgent"
    private const val REPORT_DIR_NAME = "kapi_report"
    /**
     * File names are this prefix, 32 hex characters from a random UUID with dashes removed, and
     * the suffix; all directory scans match on prefix and suffix only, so other files in the
     * directory are never parsed or uploaded.
     */
    private const val EVENT_FILE_PREFIX = "event_"
    private const val EVENT_FILE_SUFFIX = ".jsonl"

    // 批量上报的事件数量阈值
    private const val BATCH_SIZE = 30
    /**
     * The periodic loop delays before each pass, so its first pass runs one full interval after it
     * starts.
     */
    private const val PERIODIC_REPORT_INTERVAL = 30 * 1000L // 30秒

    // 目录大小限制（200MB）
    private const val MAX_DIR_SIZE_BYTES = 200 * 1024 * 1024L

    // 文件数量限制（5000个文件）
    private const val MAX_FILE_COUNT = 5000

    // 事件字段常量
    private const val KEY_TIMESTAMP = "timestamp"
    /**
     * Top-level keys of each stored line; uploadEvents may fill in umid and overwrite device_id
     * just before sending.
     */
    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_PLATFORM = "platform"
    private const val KEY_APP_VERSION = "app_version"
    private const val KEY_DEVICE_MODEL = "device_model"
    private const val KEY_NETWORK = "network"
    private const val KEY_OS_VERSION = "os_version"
    private const val KEY_TOPIC = "topic"
    private const val KEY_DEVICE_TOKEN = "device_token"
    private const val KEY_USER_TOKEN = "user_token"
    private const val KEY_CHANNEL = "channel"
    private const val KEY_UMID = "umid" // UMENG UMID
    /**
     * Nested object holding event_key and event_value; parseEventFile drops any line whose
     * biz_params lacks a non-empty event_key.
     */
    private const val KEY_BIZ_PARAMS = "biz_params"
    private const val KEY_EVENT_KEY = "event_key"
    private const val KEY_EVENT_VALUE = "event_value"

    // 特殊字段
    private const val KEY_CRASH_TIME = "crashTime"

    /**
     * Read by isReportEnabled; each public entry point returns early when it is false.
     */
    private val enabled by lazy {
        true
    }

    // 使用 AtomicBoolean 保证线程安全，避免重复初始化
    private val initTag by lazy {
        // Set by init's compareAndSet and never cleared, so init's body runs at most once per
        // process; onAppBackground does nothing until it is set.
        AtomicBoolean(false)
    }

    // 计数器：记录onAppBackground调用次数（首次为冷启动，不立即上报全部缓存）
    private val appBackgroundCount = AtomicLong(0)

    /**
     * Event writes, uploads, retries and the periodic loop are all launched on this IO-dispatcher
     * scope; the launched blocks catch Exception themselves, so most failures are only logged.
     */
    private val coroutineScope by lazy {
        CoroutineScope(Dispatchers.IO)
    }

    /**
     * Null until initReportDir succeeds; while it is null, saveEventToDisk drops the event,
     * cleanup does nothing and getEventFiles returns null.
     */
    private var reportDir: File? = null
    
    // 当前正在写入的文件（单个文件最多 BATCH_SIZE 个事件）
    @Volatile
    private var currentEventFile: File? = null
    /**
     * In-memory line count of currentEventFile: incremented per saved event, reset to 0 when a new
     * file is started or the current file is handed off for upload, and restored from the newest
     * file's line count at directory init.
     */
    @Volatile
    private var currentEventCount: Int = 0
    
    // 文件操作锁
    private val fileLock by lazy {
        // Guards reportDir set-up, the current file and count during writes, and the cleanup scan;
        // synchronized is reentrant, so saveEventToDisk can call checkAndCleanupDirectory while
        // holding it.
        Any()
    }

    // 上报锁
    private val uploadLock by lazy {
        // Serializes uploads and also guards the lazy creation of kReportService, so that creation
        // waits while an upload is running.
        Any()
    }

    // 使用 AtomicBoolean 避免重复上报
    private val uploading by lazy {
        // Checked before taking uploadLock, so a caller that sees an upload in progress returns at
        // once instead of queueing; it is set inside the lock and cleared in finally.
        AtomicBoolean(false)
    }
    
    // 手动上报锁（避免重复上报）
    private val allReporting by lazy {
        // Claimed with compareAndSet by reportAllEvents, so at most one drain loop runs at a time.
        AtomicBoolean(false)
    }
    
    // 标记定时上报是否应该继续（用于控制循环停止）
    private val periodicReportingEnabled by lazy {
        // True while the periodic loop should run; start flips it false to true and stop flips it
        // true to false, so the timer can be started again after a stop.
        AtomicBoolean(false)
    }
    
    // 定时上报Job（用于取消）
    private var periodicReportJob: Job? = null
    
    // 缓存 KReportService（避免重复初始化）
    private var kReportService: KReportService? = null

    /**
     * Written from outside this object; while it is false, onEvent drops events instead of
     * queueing them and startPeriodicReporting returns, which includes the call made from init.
     */
    @Volatile
    @JvmStatic
    var hasAgreePolicy = false

    /**
     * 判断当前上报功能是否开启
     */
    private fun isReportEnabled(): Boolean = enabled

    /**
     * 初始化上报服务
     *
     * 启动定时上报，并上报 crash 文件和所有缓存的事件
     */
    @JvmStatic
    fun init() {
        if (!isReportEnabled()) return
        // Only the first call gets past this; later calls return even if the first call's
        // coroutine failed partway.
        if (!initTag.compareAndSet(false, true)) return

        // Directory and service are set up first because every later step reads reportDir and
        // kReportService; the application context from Utils.getApp is used because init takes no
        // context.
        coroutineScope.launch {
            try {
                val context = Utils.getApp()
                // 初始化上报目录
                initReportDir(context)
                // 初始化上报服务
                initKReportService()

                Logger2.d(TAG, "Starting periodic reporting")
                // 启动定时上报
                startPeriodicReporting()
                // 开始上报所有缓存
                Logger2.d(TAG, "report all cached events")
                // Crash files are turned into events and the current file is sent before
                // reportAllEvents drains the older cached files.
                reportCrashFiles()
                reportAllEvents()
            } catch (e: Exception) {
                Logger2.w(TAG, "reportEvents error", e)
            }
        }
    }

    /**
     * APP切换到后台时调用，上报当前正在写入的文件
     *
     * 上报策略：
     * - 首次调用（冷启动）：只上报当前文件
     * - 后续调用（切后台）：上报当前文件，并上报所有缓存事件
     */
    @JvmStatic
    fun onAppBackground() {
        if (!isReportEnabled()) return
        if (!initTag.get()) return
        Logger2.d(TAG, "onAppBackground: starting background report")
        // 增加计数器，先获取当前次数（首次为1）
        val count = appBackgroundCount.incrementAndGet()

        // The counter is incremented on the caller's thread before launching, so the first call
        // gets 1 and only uploads the current file, while the second call gets 2 and also drains
        // every cached file.
        coroutineScope.launch {
            try {
                val context = Utils.getApp()
                // 初始化上报目录
                initReportDir(context)
                // 初始化上报服务
                initKReportService()
                // 上报当前可能存在的文件
                uploadCurrentFileIfExists()

                // From the second call on, the whole backlog is drained, not just the current
                // file.
                if (count > 1) {
                    reportAllEvents()
                }
            } catch (e: Exception) {
                Logger2.w(TAG, "onAppBackground error", e)
            }
        }
    }

    /**
     * 记录事件：写入磁盘，当前文件达到 BATCH_SIZE 时触发上报
     */
    @JvmStatic
    fun onEvent(context: Context, eventId: String, map: Map<String, Any?>) {
        if (!isReportEnabled()) return
        // Events arriving while consent is false are discarded, not buffered.
        if (!hasAgreePolicy) return
        Logger2.d(TAG, "onEvent: eventId=$eventId, map=$map")

        // Each event gets its own coroutine on a multi-threaded dispatcher; fileLock keeps lines
        // from interleaving, but two quick events may be written in either order.
        coroutineScope.launch {
            try {
                initReportDir(context)
                initKReportService()
                saveEventToDisk(eventId, map)
                // The 30th save makes the count 30, so this coroutine uploads the file as one
                // batch; the next save sees the count at 30 in getCurrentEventFile and starts a
                // new file.
                if (currentEventCount >= BATCH_SIZE) {
                    checkAndUploadEvents()
                }
            } catch (e: Exception) {
                Logger2.w(TAG, "onEvent coroutine error", e)
            }
        }
    }

    /**
     * 构建新的事件数据格式
     * 
     * 格式：
     * {
     *     "timestamp": 时间戳,
     *     "device_id": "设备唯一标识",
     *     "platform": "平台类型（1:android）",
     *     "app_version": "APP的线上版本号",
     *     "device_model": "手机型号",
     *     "network": "网络类型",
     *     "os_version": "操作系统版本",
     *     "topic": "kapi_action",
     *     "device_token": "设备token",
     *     "user_token": "用户token",
     *     "channel": "渠道类型",
     *     "biz_params": {
     *         "event_key": "事件key",
     *         "event_value": 原map内容
     *     }
     * }
     */
    private fun buildEventData(eventId: String, map: Map<String, Any?>): String {
        // Common fields go first, then biz_params is nested; JSONObject.toString writes no raw
        // newlines, which the one-event-per-line format relies on.
        val eventData = buildCommonFields(map)

        // 构建biz_params
        val bizParams = buildBusinessParams(eventId, map)
        eventData.put(KEY_BIZ_PARAMS, bizParams)

        return eventData.toString()
    }

    /**
     * 构建公共字段（若map中有 crashTime，则用作时间戳）
     * @return 包含公共字段的 JSONObject
     */
    private fun buildCommonFields(map: Map<String, Any?>): JSONObject {
        val eventData = JSONObject()
        // A numeric crashTime in the map becomes the event timestamp: crashTime 1234L gives
        // timestamp 1234, while a String "1234" or any other type falls back to the current time.
        val timestamp = if (map.containsKey(KEY_CRASH_TIME)) {
            try {
                val crashTime = map[KEY_CRASH_TIME]
                when (crashTime) {
                    is Number -> crashTime.toLong()
                    else -> System.currentTimeMillis()
                }
            } catch (e: Exception) {
                System.currentTimeMillis()
            }
        } else {
            System.currentTimeMillis()
        }

        // 公共字段
        eventData.put(KEY_TIMESTAMP, timestamp)
        eventData.put(KEY_DEVICE_ID, getDeviceId())
        // Always the string "1", not a number.
        eventData.put(KEY_PLATFORM, "1") // 1:android
        eventData.put(KEY_APP_VERSION, getAppVersion())
        eventData.put(KEY_DEVICE_MODEL, getDeviceModel())
        eventData.put(KEY_NETWORK, getNetworkType())
        eventData.put(KEY_OS_VERSION, getOsVersion())
        eventData.put(KEY_TOPIC, "kapi_action")
        eventData.put(KEY_DEVICE_TOKEN, getDeviceToken())
        eventData.put(KEY_USER_TOKEN, getUserToken())
        // The channel is read with the application context rather than the caller's context.
        eventData.put(KEY_CHANNEL, getAppChannel(Utils.getApp()))

        // UMENG UMID
        try {
            // The UMID is added only when it is non-empty, and any failure is printed and skipped,
            // so a missing UMID never drops the event.
            val umid = UMConfigure.getUMIDString(Utils.getApp())
            if (umid.isNullOrEmpty().not()) {
                eventData.put(KEY_UMID, umid)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return eventData
    }

    /**
     * 构建业务参数
     * @return 包含 event_key 和 event_value 的 JSONObject
     */
    private fun buildBusinessParams(eventId: String, map: Map<String, Any?>): JSONObject {
        // 业务参数 biz_params（value 为原 map）
        val bizParams = JSONObject(
            mapOf(
                KEY_EVENT_KEY to eventId,
                KEY_EVENT_VALUE to map
            )
        )
        // JSONObject's map constructor wraps nested values, so the caller's map becomes a nested
        // JSON object under event_value.
        return bizParams
    }


    /**
     * 保存事件到磁盘
     * 单个文件最多 BATCH_SIZE 个事件
     */
    private fun saveEventToDisk(eventId: String, map: Map<String, Any?>) {
        try {
            // Building the line, appending it, counting it and the cleanup all run under fileLock,
            // so concurrent onEvent coroutines never race on the file or the count.
            synchronized(fileLock) {
                // With no directory yet, the event is silently lost.
                val dir = reportDir ?: return

                val eventData = buildEventData(eventId, map)
                
                // 获取或创建当前事件文件
                val file = getCurrentEventFile(dir)
                // Append mode creates the file on first write, so a fresh name from
                // getCurrentEventFile needs no separate create; use closes the writer even on
                // failure.
                FileWriter(file, true).use { writer ->
                    writer.append(eventData).append('\n')
                }

                // The count rises only after a successful append; if the write throws, the count
                // is unchanged and the error is logged by the outer catch.
                currentEventCount++

                Logger2.d(TAG, "Saved event to disk: ${file.name} (count: $currentEventCount)")

                // Runs after every saved event and lists the directory twice each time.
                checkAndCleanupDirectory()
            }
        } catch (e: Exception) {
            Logger2.w(TAG, "saveEventToDisk error", e)
        }
    }
    
    /**
     * 获取当前事件文件
     * 如果当前文件不存在或已满，创建新文件
     */
    private fun getCurrentEventFile(dir: File): File {
        // 如果当前文件内事件数量已达到 BATCH_SIZE，丢弃当前文件
        if (currentEventFile != null && currentEventCount >= BATCH_SIZE) {
            // The full file stays on disk and, no longer current, becomes an ordinary cached file
            // for uploadCachedEvents.
            currentEventFile = null
        }
        
        // 如果当前文件为空，创建新文件
        return currentEventFile ?: run {
            // Only a name is chosen here; the file itself appears on the first append, and the
            // count restarts at 0.
            val newFile = File(dir, "$EVENT_FILE_PREFIX${
                UUID.randomUUID().toString().replace("-", "")
            }$EVENT_FILE_SUFFIX")
            currentEventFile = newFile
            currentEventCount = 0
            Logger2.w(TAG, "created new file: ${newFile.name}")
            newFile
        }
    }
    
    /**
     * 检查并清理目录
     * 
     * 清理策略：
     * 1. 文件数量超过 MAX_FILE_COUNT 时，只保留最新的 MAX_FILE_COUNT 个文件
     * 2. 否则目录大小超过 MAX_DIR_SIZE_BYTES 时，删除较旧的一半文件
     */
    private fun checkAndCleanupDirectory() {
        try {
            // Reentrant with the fileLock already held by saveEventToDisk.
            synchronized(fileLock) {
                val dir = reportDir ?: return

                // The size covers every regular file in the directory, but the count covers only
                // event files; neither looks into subdirectories.
                val dirSize = getDirectorySize(dir)
                val fileCount = getEventFileCount(dir)

                // 检查文件数量限制（5000个）
                if (fileCount > MAX_FILE_COUNT) {
                    // The count rule wins: when it fires, the size check is skipped on this pass
                    // even if the directory is also too large.
                    Logger2.d(TAG, "File count $fileCount exceeds limit $MAX_FILE_COUNT, cleaning up old files")
                    cleanupOldFiles(dir, MAX_FILE_COUNT)
                    return
                }

                // 检查目录大小限制（200MB）
                if (dirSize > MAX_DIR_SIZE_BYTES) {
                    // Over the size limit, the older half of the event files is removed, whatever
                    // their sizes.
                    Logger2.d(TAG, "Directory size $dirSize bytes exceeds limit $MAX_DIR_SIZE_BYTES bytes, cleaning up old files")
                    cleanupOldFiles(dir)
                }
            }
        } catch (e: Exception) {
            Logger2.w(TAG, "checkAndCleanupDirectory error", e)
        }
    }

    /**
     * 清理旧文件
     * @param dir 目录
     * @param maxFileCount 最大文件数量限制（可选，如果指定则只保留该数量的最新文件，否则删除一半文件）
     */
    private fun cleanupOldFiles(dir: File, maxFileCount: Int? = null) {
        try {
            val allEventFiles = getEventFilesInDirectory(dir)
            if (allEventFiles.isEmpty()) return

            // A null limit selects the halving rule; a non-null limit keeps that many newest
            // files.
            if (maxFileCount != null) {
                deleteOldFilesByCount(allEventFiles, maxFileCount)
            } else {
                deleteOldFiles(allEventFiles, dir)
            }
        } catch (e: Exception) {
            Logger2.w(TAG, "cleanupOldFiles error", e)
        }
    }
    
    /**
     * 获取目录大小（字节）
     */
    private fun getDirectorySize(dir: File): Long {
        var size = 0L
        try {
            // If listFiles returns null, the size is 0 and no size cleanup is triggered.
            dir.listFiles()?.forEach { file ->
                if (file.isFile) {
                    size += file.length()
                }
            }
        } catch (e: Exception) {
            Logger2.w(TAG, "Failed to get directory size", e)
        }
        return size
    }
    
    /**
     * 获取事件文件数量
     */
    private fun getEventFileCount(dir: File): Int {
        return try {
            // A null listing counts as 0 files, so no count cleanup runs.
            dir.listFiles(EventFileFilter())?.size ?: 0
        } catch (e: Exception) {
            Logger2.w(TAG, "Failed to get event file count", e)
            0
        }
    }
    
    /**
     * 获取目录中的事件文件
     */
    private fun getEventFilesInDirectory(dir: File): Array<File> {
        return dir.listFiles(EventFileFilter()) ?: emptyArray()
    }
    
    /**
     * 删除旧文件（根据数量）
     * @param allEventFiles 所有事件文件
     * @param maxFileCount 最大文件数量
     */
    private fun deleteOldFilesByCount(allEventFiles: Array<File>, maxFileCount: Int) {
        // 按最后修改时间降序排序（最新的在前）
        allEventFiles.sortByDescending { it.lastModified() }
        
        // 计算需要删除的文件数量：超过maxFileCount的文件
        val deleteCount = allEventFiles.size - maxFileCount
        // The array is sorted in place, newest first; with 5003 files and a limit of 5000,
        // deleteCount is 3 and indices 5000 to 5002, the three oldest, are deleted.
        if (deleteCount <= 0) return
        
        Logger2.d(TAG, "Deleting $deleteCount old files to maintain max file count $maxFileCount")
        
        // 删除超过maxFileCount的旧文件
        for (i in maxFileCount until allEventFiles.size) {
            deleteFile(allEventFiles[i])
        }
        
        // The logged count assumes every delete succeeded and is not checked again.
        Logger2.w(TAG, "File count after cleanup: ${allEventFiles.size - deleteCount}")
    }
    
    /**
     * 删除旧文件（一半文件）
     * @param allEventFiles 所有事件文件
     * @param dir 目录，用于记录删除后的目录大小
     */
    private fun deleteOldFiles(allEventFiles: Array<File>, dir: File) {
        // 按最后修改时间降序排序（最新的在前）
        allEventFiles.sortByDescending { it.lastModified() }
        
        // 保留一半最新的文件，删除后一半旧文件
        val keepCount = (allEventFiles.size * 0.5).toInt()
        // keepCount rounds down: 7 files keep 3 and delete 4, and a single file keeps 0, so one
        // oversized file is removed too.
        val deleteCount = allEventFiles.size - keepCount
        
        // This can only be true for an empty array, which cleanupOldFiles already returns on.
        if (deleteCount <= 0) return
        
        Logger2.d(TAG, "Deleting $deleteCount old files, keeping $keepCount recent files")
        
        // 删除旧文件（从keepCount开始到末尾）
        for (i in keepCount until allEventFiles.size) {
            deleteFile(allEventFiles[i])
        }
        
        Logger2.d(TAG, "Directory size after cleanup: ${getDirectorySize(dir)} bytes")
    }
    
    /**
     * 删除单个文件
     */
    private fun deleteFile(file: File) {
        // A failed delete is only logged; the file stays and is counted again on the next check.
        if (file.delete()) {
            Logger2.d(TAG, "Deleted old file: ${file.name}")
        } else {
            Logger2.w(TAG, "Failed to delete file: ${file.name}")
        }
    }

    /**
     * 检查文件并上报
     * 
     * 上报策略：
     * 1. 如果当前文件达到 BATCH_SIZE，上报当前文件
     * 2. 否则如果有其他缓存文件，上报缓存文件
     */
    fun checkAndUploadEvents(retryCount: Int = 0) {
        // Reached from onEvent, the periodic loop and scheduled retries; the count and current
        // file are read without fileLock, so they may change right after this check.
        try {
            // 检查当前文件是否达到BATCH_SIZE
            val shouldUploadCurrent = currentEventFile != null && currentEventCount >= BATCH_SIZE

            when {
                shouldUploadCurrent -> {
                    // 当前文件达到BATCH_SIZE，上报当前文件
                    uploadCurrentFile(retryCount)
                }

                else -> {
                    // 检查是否有其他缓存文件
                    val eventFiles = getEventFiles()
                    // Only the oldest cached file is sent per call; the rest wait for a retry, the
                    // timer or a drain loop.
                    if (!eventFiles.isNullOrEmpty()) {
                        uploadCachedEvents(retryCount)
                    } else {
                        Logger2.d(TAG, "No files ready for upload (all files have < $BATCH_SIZE events)")
                    }
                }
            }
        } catch (e: Exception) {
            Logger2.w(TAG, "checkAndUploadEvents error", e)
        }
    }
    
    /**
     * 上报当前正在写入的文件
     */
    private fun uploadCurrentFile(retryCount: Int = 0) {
        // Events saved meanwhile see the count at BATCH_SIZE in getCurrentEventFile and go to a
        // fresh file, so this file is not appended to during the upload.
        val file = currentEventFile ?: return
        
        // 加锁防止并发上报：如果正在上报，直接跳过
        if (uploading.get()) {
            Logger2.d(TAG, "Upload is already in progress, skipping current file upload")
            return
        }
        
        // A caller that got past the flag check may still wait here for the lock before marking
        // the upload as running.
        synchronized(uploadLock) {
            try {
                uploading.set(true)
                
                // A null parse leaves the file on disk; once it is no longer current,
                // uploadCachedEvents deletes it.
                val eventList = parseEventFile(file) ?: return
                
                Logger2.d(TAG, "Uploading current file: ${file.name} with ${eventList.size} events")
                
                // With one file and a total of 1, handleUploadSuccess finds nothing remaining and
                // schedules no retry.
                uploadEvents(eventList, listOf(file), 1, retryCount)
                
            } finally {
                uploading.set(false)
            }
        }
    }
    
    /**
     * 解析事件文件
     * @return 事件列表，如果没有有效事件则返回null；文件读取失败时删除文件并返回null
     */
    private fun parseEventFile(file: File): List<JSONObject>? {
        try {
            // Lines that are blank, not JSON, empty objects, or missing biz_params.event_key are
            // dropped. A file that is readable but has no valid line returns null; the cached-file
            // upload then deletes it.
            val eventList = file.readLines().mapNotNull {
                if (it.isBlank()) return@mapNotNull null
                try {
                    val json = JSONObject(it)
                    if (json.length() == 0) return@mapNotNull null
                    val bizParams = json.optJSONObject(KEY_BIZ_PARAMS)
                    val key = bizParams?.optString(KEY_EVENT_KEY)
                    if (key.isNullOrEmpty()) return@mapNotNull null
                    json
                } catch (e: Exception) {
                    Logger2.e(TAG, "Failed to parse line in ${file.name}: $it", e)
                    null
                }
            }

            // The parsed JSONObjects are returned as they are, so uploadEvents can add umid and
            // device_id to them in place before sending.
            return eventList.takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            Logger2.w(TAG, "Failed to parse event file: ${file.name}", e)
            // Only a failure of readLines itself lands here, since per-line errors are caught
            // inside; the file is deleted and its events are lost.
            file.delete()
            return null
        }
    }

    /**
     * 上报所有缓存的事件（不受BATCH_SIZE限制）
     * 
     * 循环调用 uploadCachedEvents()，直到没有更多文件可上报
     *
     * 注意：
     * - 使用 AtomicBoolean 防止并发上报
     * - 循环内部调用的 uploadCachedEvents() 使用 synchronized(uploadLock) 保证线程安全
     * - 结束或出错时释放标记
     */
    private suspend fun reportAllEvents() {
        // 使用 AtomicBoolean 防止并发上报
        if (!allReporting.compareAndSet(false, true)) {
            Logger2.d(TAG, "Reporting already in progress, skipping")
            return
        }

        // Any caller that reaches here holds allReporting until the finally below releases it.
        Logger2.d(TAG, "Starting report all cached events")

        try {
            // The loop repeats once a second while any event file other than the current one
            // exists, so it ends only once each such file has been deleted by a successful upload
            // or for failing to parse.
            while (hasMoreEventsToUpload()) {
                // retryCount 1 stops handleUploadSuccess from scheduling its own retry; this loop
                // does the draining instead.
                uploadCachedEvents(1)
                delay(1000L)
            }
            Logger2.d(TAG, "Finished report all cached events")
        } catch (e: Exception) {
            Logger2.w(TAG, "reportAllEvents async error", e)
        } finally {
            // The flag is released even when the coroutine is cancelled during delay.
            allReporting.set(false)
        }
    }

    /**
     * 检查是否还有更多事件需要上报
     * @return true 如果还有缓存的事件文件，false 如果没有
     */
    private fun hasMoreEventsToUpload(): Boolean {
        // A null listing, from an unset directory or a failed listFiles, counts as no work.
        val eventFiles = getEventFiles()
        // 如果没有事件文件，返回 false
        if (eventFiles.isNullOrEmpty()) return false

        return true
    }

    /**
     * 获取除当前写入文件外的所有事件文件
     */
    private fun getEventFiles(): Array<out File>? {
        // The current file is read once so the filter compares every entry against the same value;
        // File equality compares paths.
        return reportDir?.let { dir ->
            val current = currentEventFile
            dir.listFiles { file ->
                file.isFile && file.name.startsWith(EVENT_FILE_PREFIX) &&
                        file.name.endsWith(EVENT_FILE_SUFFIX) && file != current
            }
        }
    }

    /**
     * 处理上传成功后的清理工作
     * @param eventList 已上传的事件列表
     * @param validFiles 已上传的文件列表
     * @param totalFiles 总文件数量
     * @param retryCount 当前重试次数
     */
    private fun handleUploadSuccess(
        eventList: List<JSONObject>,
        validFiles: List<File>,
        totalFiles: Int,
        retryCount: Int = 0
    ) {
        // 删除已上传成功的文件
        validFiles.forEach { it.delete() }

        // 如果上传的是当前文件，重置当前文件状态
        if (currentEventFile != null && validFiles.contains(currentEventFile)) {
            // uploadCurrentFileIfExists clears currentEventFile before sending, so this reset
            // applies when uploadCurrentFile sends a still-current file.
            currentEventFile = null
            currentEventCount = 0
            Logger2.d(TAG, "Reset current file state after successful upload")
        }

        Logger2.d(TAG, "Successfully uploaded ${eventList.size} events")
        
        // 检查是否还有更多事件需要上报
        val remainingFiles = totalFiles - validFiles.size
        // totalFiles was counted before the upload: if uploadCachedEvents saw 4 cached files and
        // sent 1, 3 remain, and a retry is scheduled only when retryCount is 0.
        if (remainingFiles > 0) {
            // A retry passes retryCount 1, so each chain schedules at most one follow-up.
            if (retryCount < 1) {
                Logger2.d(TAG, "Still have $remainingFiles events to upload, will retry once (retry count: $retryCount)")
                scheduleRetryUpload(retryCount + 1)
            } else {
                Logger2.d(TAG, "Still have $remainingFiles events to upload, but retry limit reached")
            }
        }
    }

    /**
     * 延迟后重试上报缓存的事件
     */
    private fun scheduleRetryUpload(retryCount: Int = 0) {
        // The retry runs on its own coroutine after one second and goes through
        // checkAndUploadEvents, so it sends the current file instead if that has filled.
        coroutineScope.launch {
            // 延迟1秒后重试
            delay(1000L)
            checkAndUploadEvents(retryCount)
        }
    }

    /**
     * 初始化上报目录
     */
    private fun initReportDir(context: Context) {
        try {
            synchronized(fileLock) {
                // Runs its body only while reportDir is unset; every later call is a cheap check
                // under fileLock.
                if (reportDir == null) {
                    // Events live in the app's internal files directory.
                    val dir = File(context.filesDir, REPORT_DIR_NAME)
                    if (!dir.exists()) {
                        // The result of mkdirs is ignored; a failure shows up later when writes or
                        // listings fail.
                        dir.mkdirs()
                    }
                    // reportDir is set before the state is restored, so if reading the newest file
                    // throws, the directory is still usable and the first save starts a new file.
                    reportDir = dir
                    Logger2.d(TAG, "Report directory initialized: ${dir.absolutePath}")

                    // 检查目录中最新的事件文件，
                    // 如果未满，重新设置 currentEventFile，避免重复创建文件
                    initCurrentFileState(dir)
                }
            }
        } catch (e: Exception) {
            Logger2.w(TAG, "initReportDir error", e)
        }
    }
    
    /**
     * 初始化当前文件状态
     * 检查目录中已存在的文件，并恢复文件状态
     */
    private fun initCurrentFileState(dir: File) {
        // 列出目录中的事件文件
        val eventFiles = dir.listFiles { file ->
            file.isFile && file.name.startsWith(EVENT_FILE_PREFIX) &&
                    file.name.endsWith(EVENT_FILE_SUFFIX)
        } ?: emptyArray()

        // 如果目录中有事件文件，检查最新文件是否可以继续写入
        if (eventFiles.isNotEmpty()) {
            // 找到最新的文件（按最后修改时间）
            val latestFile = eventFiles.maxByOrNull { it.lastModified() }
            if (latestFile != null) {
                // Every line is counted, including blank or invalid ones; each saved event ends in
                // a newline, so lines match events.
                val lineCount = latestFile.readLines().size
                // 检查最新文件是否可以继续写入（事件数量 < BATCH_SIZE）
                // 如果可以继续写入，设置为当前文件
                if (lineCount < BATCH_SIZE) {
                    // If the newest file has 12 lines, writing resumes there with count 12 and 18
                    // more events fill it; 30 or more lines leaves the current file unset.
                    currentEventFile = latestFile
                    currentEventCount = lineCount
                    Logger2.d(TAG, "Resumed writing to existing file: ${latestFile.name} (count: $currentEventCount)")
                } else {
                    // 最新文件已满，不设置 currentEventFile，让 getCurrentEventFile 创建新文件
                    currentEventFile = null
                    currentEventCount = 0
                    Logger2.d(TAG, "Latest file is full, will create new file on next event")
                }
            }
        } else {
            // 目录中没有文件，不设置 currentEventFile，让 getCurrentEventFile 在第一次保存事件时创建
            currentEventFile = null
            currentEventCount = 0
            Logger2.d(TAG, "No existing files, will create new file on first event")
        }
    }

    /**
     * 初始化 KReportService
     */
    private fun initKReportService() {
        try {
            // Shares uploadLock with uploads, so this waits while an upload is running.
            synchronized(uploadLock) {
                if (kReportService == null) {
                    // If creation throws, the field stays null, uploadEvents returns early, and
                    // the next call tries to create the service again.
                    kReportService = NetworkHolder.ServiceFactory.create(KReportService::class.java)
                    Logger2.d(TAG, "KReportService initialized")
                }
            }
        } catch (e: Exception) {
            Logger2.w(TAG, "initKReportService error", e)
        }
    }


    /**
     * 获取设备ID
     */
    private fun getDeviceId(): String {
        // When both sources give null, the !! throws a NullPointerException, which the catch turns
        // into "unknown".
        return try {
            (DeviceIdUtils.getDeviceId() ?: AppRegistry.Holder.INSTANCE.items.firstOrNull()?.deviceId)!!
        } catch (e: Exception) {
            Logger2.w(TAG, "Failed to get device ID", e)
            "unknown"
        }
    }

    /**
     * 获取APP渠道
     */
    private fun getAppChannel(context: Context): String {
        return try {
            // Both a null channel and an exception become "unknown", without logging.
            AppUtils.getChannel(context) ?: "unknown"
        } catch (e: Exception) {
            "unknown"
        }
    }

    /**
     * 获取APP版本号
     */
    private fun getAppVersion(): String {
        return try {
            // A null version name throws at !! and becomes "unknown".
            com.blankj.utilcode.util.AppUtils.getAppVersionName()!!
        } catch (e: Exception) {
            Logger2.w(TAG, "Failed to get app version", e)
            "unknown"
        }
    }

    /**
     * 获取设备型号
     */
    private fun getDeviceModel(): String {
        return try {
            Build.MODEL.toString()
        } catch (e: Exception) {
            Logger2.w(TAG, "Failed to get device model", e)
            "unknown"
        }
    }

    /**
     * 获取网络类型
     */
    @SuppressLint("MissingPermission")
    private fun getNetworkType(): String {
        return try {
            // Any network type not listed, such as no connection, reports "unknown".
            when (NetworkUtils.getNetworkType()) {
                NetworkUtils.NetworkType.NETWORK_WIFI -> "wifi"
                NetworkUtils.NetworkType.NETWORK_4G -> "4g"
                NetworkUtils.NetworkType.NETWORK_3G -> "3g"
                NetworkUtils.NetworkType.NETWORK_2G -> "2g"
                NetworkUtils.NetworkType.NETWORK_5G -> "5g"
                else -> "unknown"
            }
        } catch (e: Exception) {
            Logger2.w(TAG, "Failed to get network type", e)
            "unknown"
        }
    }

    /**
     * 获取操作系统版本
     */
    private fun getOsVersion(): String {
        return try {
            // A null release string throws at !! and becomes "unknown".
            Build.VERSION.RELEASE!!
        } catch (e: Exception) {
            Logger2.w(TAG, "Failed to get OS version", e)
            "unknown"
        }
    }

    /**
     * 获取设备token（获取失败时返回 "unknown"）
     */
    private fun getDeviceToken(): String {
        return try {
            // Null and failures both become "unknown", without logging.
            DeviceIdUtils.getDeviceToken() ?: "unknown"
        } catch (e: Exception) {
            "unknown"
        }
    }

    /**
     * 获取用户token（获取失败时返回 "unknown"）
     */
    private fun getUserToken(): String {
        return try {
            // Null and failures both become "unknown", without logging.
            TokenRequest.getPhoneToken() ?: "unknown"
        } catch (e: Exception) {
            "unknown"
        }
    }

    /**
     * 上报事件（使用 KReportService）
     *
     * @param eventList 要上报的事件列表
     * @param validFiles 与eventList对应的文件列表，用于上报成功后精确删除这些文件
     * @param totalFiles 总文件数量
     * @param retryCount 当前重试次数（默认为0，表示首次上报）
     */
    @SuppressLint("MissingPermission")
    private fun uploadEvents(
        eventList: List<JSONObject>,
        validFiles: List<File>,
        totalFiles: Int,
        retryCount: Int = 0
    ) {
        // Without the service, nothing is sent and the files stay on disk for a later pass.
        val service = kReportService
        if (service == null) {
            Logger2.e(TAG, "KReportService not initialized")
            return
        }

        if (eventList.isEmpty()) {
            Logger2.e(TAG, "No valid events to upload")
        }

        try {
            // When offline, the files are kept and retried by the timer, a drain loop or the next
            // backgrounding.
            if (!NetworkUtils.isConnected()) {
                Logger2.e(TAG, "uploadEvents: network not connected")
                return
            }
            // 为每条事件填充设备维度信息（缺失或不一致时）
            val deviceId = runCatching { getDeviceId() }.getOrNull()
            val umidStr = runCatching { UMConfigure.getUMIDString(Utils.getApp()) }.getOrNull()
            if (!umidStr.isNullOrBlank() || !deviceId.isNullOrBlank()) {
                eventList.forEach { obj ->
                    if (!umidStr.isNullOrBlank()) {
                        val existUmid = runCatching { obj.optString(KEY_UMID, "") }.getOrNull()
                        if (existUmid.isNullOrBlank()) {
                            runCatching { obj.put(KEY_UMID, umidStr) }
                        }
                    }
                    // The UMID above is only filled when missing, but device_id is overwritten
                    // whenever it differs: a line saved with "unknown" or with another id gets the
                    // current id, unless the current id is itself "unknown".
                    if (!deviceId.isNullOrBlank() && deviceId != "unknown") {
                        val existDeviceId = runCatching { obj.optString(KEY_DEVICE_ID, "") }.getOrNull()
                        if (existDeviceId.isNullOrBlank() || existDeviceId != deviceId) {
                            runCatching { obj.put(KEY_DEVICE_ID, deviceId) }
                        }
                    }
                }
            }
            Logger2.d(TAG, "runBlocking begin: ${eventList.size}")
            // runBlocking holds this IO thread until the call finishes, and the caller holds
            // uploadLock meanwhile, so other uploads wait or skip; a thrown exception becomes a
            // null result.
            val result = runBlocking {
                try {
                    Logger2.d(TAG, "call service report begin: ${eventList.size}")
                    val result = service.reportEvents(ReportBody(eventList))
                    Logger2.d(TAG, "call service report end: ${result?.isSuccess()}")
                    result
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            Logger2.d(TAG, "runBlocking end: ${result?.isSuccess()}")

            // Only a successful result deletes the files; a null or failed result leaves them for
            // a later pass.
            if (result != null && result.isSuccess()) {
                handleUploadSuccess(eventList, validFiles, totalFiles, retryCount)
            } else {
                Logger2.e(TAG, "Failed to upload events, response: $result")
            }

        } catch (e: Exception) {
            Logger2.w(TAG, "Failed to upload events via KReportService", e)
        }
    }

    /**
     * 启动定时上报
     * 
     * 每隔 PERIODIC_REPORT_INTERVAL 上报当前文件并检查上报缓存的事件
     * 
     * 注意：
     * - 使用 AtomicBoolean 防止重复启动
     */
    @JvmStatic
    fun startPeriodicReporting() {
        if (!isReportEnabled()) return
        // If consent is false when init calls this, no timer starts; a later call after consent
        // can still start it.
        if (!hasAgreePolicy) return

        // 使用 compareAndSet 确保只有第一次调用能成功，避免重复启动
        if (!periodicReportingEnabled.compareAndSet(false, true)) {
            Logger2.d(TAG, "Periodic reporting already started")
            return
        }

        Logger2.d(TAG, "Starting periodic reporting every ${PERIODIC_REPORT_INTERVAL / 1000} seconds")
        // The job is kept so stopPeriodicReporting can cancel it.
        periodicReportJob = coroutineScope.launch {
            try {
                // The flag is rechecked after each delay, so clearing it stops the loop at the
                // next pass.
                while (periodicReportingEnabled.get()) {
                    // 等待指定时间间隔
                    delay(PERIODIC_REPORT_INTERVAL)
                    
                    // 再次检查是否应该继续（防止延迟期间被取消）
                    if (!periodicReportingEnabled.get()) break

                    Logger2.d(TAG, "Periodic reporting triggered")

                    // Each pass first sends the current file at any size, which clears
                    // currentEventFile, so checkAndUploadEvents then usually sends the oldest
                    // cached file unless new events have meanwhile filled another.
                    val context = Utils.getApp()
                    // 初始化上报目录
                    initReportDir(context)
                    // 初始化上报服务
                    initKReportService()
                    // 上报当前可能存在的文件
                    uploadCurrentFileIfExists()
                    // 检查并上报缓存的事件
                    checkAndUploadEvents()
                }
            } catch (e: Exception) {
                // Cancellation from stopPeriodicReporting arrives as a CancellationException from
                // delay, which this catch also takes, so a stop is logged here too.
                Logger2.w(TAG, "Periodic reporting error", e)
            } finally {
                Logger2.d(TAG, "Periodic reporting stopped")
            }
        }
    }

    /**
     * 停止定时上报
     */
    @JvmStatic
    fun stopPeriodicReporting() {
        // 使用 compareAndSet 确保只有第一次调用能成功，避免重复停止
        if (!periodicReportingEnabled.compareAndSet(true, false)) {
            Logger2.d(TAG, "Periodic reporting not started or already stopped")
            return
        }

        // Clearing the flag alone would stop the loop at its next check; cancelling also ends a
        // delay in progress.
        Logger2.d(TAG, "Stopping periodic reporting")
        // 取消协程任务
        periodicReportJob?.cancel()
        periodicReportJob = null
    }
    
    /**
     * 上报最早的一个缓存事件文件（不包括当前正在写入的文件）
     */
    private fun uploadCachedEvents(retryCount: Int = 0) {
        // 加锁防止并发上报：如果正在上报，直接跳过
        if (uploading.get()) {
            Logger2.d(TAG, "Upload is already in progress, skipping this upload")
            return
        }

        // Only files other than the current one are considered, so this never reads a file that
        // onEvent may still be appending to.
        synchronized(uploadLock) {
            try {
                uploading.set(true)

                // 扫描除当前写入文件外的所有事件文件
                val allEventFiles = getEventFiles() ?: return

                // This is reached when all event files are gone or only the current one exists.
                if (allEventFiles.isEmpty()) {
                    Logger2.d(TAG, "No files ready for upload")
                    return
                }

                // 取最早修改的文件
                val fileToProcess = allEventFiles.minByOrNull { it.lastModified() } ?: return

                // 解析文件中的事件
                val fileEventList = parseEventFile(fileToProcess) ?: run {
                    // A file with no valid line is deleted here so the drain loop can move on; a
                    // file that parseEventFile already deleted just fails this second delete.
                    fileToProcess.delete()
                    return
                }

                // The count of all cached files is passed on as the total, so a success with files
                // left over can schedule one retry.
                Logger2.d(TAG, "Uploading ${fileEventList.size} events from file: ${fileToProcess.name}")

                // 上传该文件中的所有事件，使用该文件对应的文件列表
                uploadEvents(fileEventList, listOf(fileToProcess), allEventFiles.size, retryCount)

                Logger2.d(TAG, "runBlocking end: uploadCachedEvents2")
            } finally {
                uploading.set(false)
            }
        }
    }

    /**
     * app切到后台时，上报当前正在写入的文件
     * 不受BATCH_SIZE限制，直接上报当前文件
     * 上报后，下次追加新事件会创建新文件
     */
    private fun uploadCurrentFileIfExists() {
        // 加锁防止并发上报：如果正在上报，直接跳过
        if (uploading.get()) {
            // Skipping here leaves the current file in place, so it is sent by a later pass or as
            // part of a batch.
            Logger2.d(TAG, "Upload is already in progress, skipping current file upload")
            return
        }

        // 在锁内读取并重置 currentEventFile，保证原子性
        val fileToUpload = synchronized(fileLock) {
            // synchronized is inline, so these returns leave the whole function, not just the
            // block.
            val file = currentEventFile ?: return
            // A missing or empty file stays current, so later events keep appending to it.
            if (!file.exists() || file.length() == 0L) {
                Logger2.d(TAG, "Current file does not exist or is empty, skipping upload")
                return
            }

            // 立即重置 currentEventFile，避免 onEvent 协程并发写入同一文件
            currentEventFile = null
            currentEventCount = 0
            Logger2.d(TAG, "Reset current file state, new events will write to new file")

            // From here on, the file is detached: if parsing yields nothing or the upload fails,
            // it stays on disk as an ordinary cached file for uploadCachedEvents.
            file
        }
        try {
            // 解析文件中的事件
            val eventList = parseEventFile(fileToUpload) ?: return

            Logger2.d(TAG, "uploadCurrentFileIfExists: ${fileToUpload.name} with ${eventList.size} events")

            synchronized(uploadLock) {
                try {
                    // One file with a total of 1 and retryCount 0 means a success never schedules
                    // a retry.
                    uploading.set(true)
                    // 上传事件列表
                    uploadEvents(eventList, listOf(fileToUpload), 1, 0)
                } finally {
                    uploading.set(false)
                }
            }

            // currentEventFile 已经在锁内重置，这里不需要再重置
        } catch (e: Exception) {
            Logger2.w(TAG, "uploadCurrentFileIfExists error", e)
        }
    }

    /**
     * 报告crash文件
     * 检查crash目录中的crash文件，写入事件文件后删除并上报
     */
    private fun reportCrashFiles() {
        try {
            Utils.getApp()
            // A missing directory or a plain file at that path means there is nothing to convert.
            val dir = StorageUtils.getCrashDir()
            if (!dir.exists() || !dir.isDirectory) return

            // 匹配文件名格式: crash_MM-dd_HH_mm_ss.json
            val regex = Regex("^crash_\\d{2}-\\d{2}_\\d{2}_\\d{2}_\\d{2}\\.json$")
            // Only files matching the timestamped crash name pattern are read; if listFiles
            // returns null, nothing is read or deleted.
            val files = dir.listFiles { file ->
                file.isFile && regex.matches(file.name)
            } ?: return

            files.forEach { file ->
                try {
                    // The whole file must be one JSON object; anything else is caught and logged
                    // for that file alone.
                    val text = file.readText()
                    val bizParams = JSONObject(text)
                    // Each crash becomes an event with id "crash" and the parsed object under
                    // "info", and goes through the same writing, counting and cleanup as onEvent.
                    saveEventToDisk("crash", mapOf("info" to bizParams))
                } catch (e: Exception) {
                    Logger2.w(TAG, "reportCrashFiles error: ${file.name}", e)
                } finally {
                    // The crash file is deleted even when parsing or saving failed, so each crash
                    // file is read at most once.
                    file.delete()
                }
            }

            // The crash events are sent right away at any batch size, before init drains the older
            // cached files.
            uploadCurrentFileIfExists()
        } catch (e: Exception) {
            Logger2.w(TAG, "reportCrashFiles error", e)
        }
    }

    /**
     * 文件名过滤器，用于筛选符合事件文件命名规则的文件
     */
    private class EventFileFilter : FileFilter {
        /**
         * Used by the file count and the cleanup scan; it can call the object's private
         * isEventFile because it is nested inside it.
         */
        override fun accept(file: File): Boolean = KReportAgent.isEventFile(file)
    }

    /**
     * 判断文件是否为事件文件
     */
    private fun isEventFile(file: File): Boolean {
        // Unlike getEventFiles, this does not exclude the current file, so counts and cleanup
        // include the file being written.
        return file.isFile &&
                file.name.startsWith(EVENT_FILE_PREFIX) &&
                file.name.endsWith(EVENT_FILE_SUFFIX)
    }
}
