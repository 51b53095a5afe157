/*
 * Downloads paid-page header images into a cache folder and keeps a map from each URL to its local
 * file. Callers use downloadAndCacheImage, which checks the URL, the network, free space and any
 * existing copy on the calling thread, then passes the actual fetch to a three-thread pool.
 * Results come back through ImageCacheCallback. File names depend only on the URL, so a file on
 * disk is found again after the map is cleared. Pool threads and callers share the map, which is
 * why it is a concurrent map.
 */
package com.renvizo.preview.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.StatFs
import android.text.TextUtils
import com.renvizo.common.utils.StorageUtils
import logging.AppLogger
import logging.LogUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object PaidPageImageCacheHelper {
    /**
     * At most three downloads run at once and further requests wait in a queue. A download's
     * callback runs on one of these pool threads.
     */
    private val downloadExecutor: ExecutorService = Executors.newFixedThreadPool(3)

    /**
     * Entries can go stale when a file is deleted, so readers check that the file exists before
     * using it.
     */
    private val cachedImages = ConcurrentHashMap<String, File>()

    /**
     * onSuccess gets an absolute file path, or an empty string if a cached file disappears between
     * the cache check and the lookup. onError gets a readable message.
     */
    interface ImageCacheCallback {
        fun onSuccess(localPath: String)
        fun onError(error: String)
    }

    /**
     * Copies a local file to the URL's cache name, overwriting any file already there, then
     * records it in the map and reports the path.
     */
    private fun copyToCacheDir(context: Context, sourceFile: File, imageUrl: String, callback: ImageCacheCallback?) {
        try {
            val cacheDir = getCacheDir(context)
            val cacheFileName = generateCacheFileName(imageUrl)
            val cacheFile = File(cacheDir, cacheFileName)

            FileInputStream(sourceFile).use { inputStream ->
                FileOutputStream(cacheFile).use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }

            cachedImages[imageUrl] = cacheFile
            val localPath = cacheFile.absolutePath
            AppLogger.info(TAG, "图片复制到缓存目录成功: $localPath", null)

            callback?.onSuccess(localPath)

        } catch (e: Exception) {
            cn.fly.commons.LogHelpers.logError("复制文件到缓存目录失败: ", imageUrl, TAG, e)
            callback?.onError("缓存失败: ${e.message}")
        }
    }

    /**
     * Any exception that escapes the download method still reaches the callback.
     */
    private fun runDownloadTask(context: Context, imageUrl: String, callback: ImageCacheCallback?) {
        try {
            downloadWithHttpUrlConnection(context, imageUrl, callback)
        } catch (e: Exception) {
            cn.fly.commons.LogHelpers.logError("下载任务执行失败: ", imageUrl, TAG, e)
            callback?.onError("下载失败: ${e.message}")
        }
    }

    /**
     * Uses an 8 s connect timeout and a 15 s read timeout. Any status other than 200, such as 204
     * or 404, counts as a failure, and on every failure the partly written file is deleted before
     * onError is called.
     */
    private fun downloadWithHttpUrlConnection(context: Context, imageUrl: String, callback: ImageCacheCallback?) {
        var connection: HttpURLConnection? = null
        var outputStream: FileOutputStream? = null
        var cacheFile: File? = null
        try {
            connection = URL(imageUrl).openConnection() as HttpURLConnection

            connection.connectTimeout = 8000
            connection.readTimeout = 15000
            connection.doInput = true
            connection.useCaches = false

            // Reading responseCode sends the request, so the timeouts must be set before this
            // line.
            val responseCode = connection.responseCode
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("HTTP响应码: $responseCode")
            }

            // getCacheDir ignores the result of its own mkdirs, so a failed creation only becomes
            // an error here.
            val cacheDir = getCacheDir(context)
            if (!cacheDir.exists()) {
                if (!cacheDir.mkdirs()) {
                    throw IOException("无法创建缓存目录: ${cacheDir.absolutePath}")
                }
            }

            val cacheFileName = generateCacheFileName(imageUrl)
            cacheFile = File(cacheDir, cacheFileName)

            val parentDir = cacheFile.parentFile
            if (parentDir != null && !parentDir.exists()) {
                if (!parentDir.mkdirs()) {
                    throw IOException("无法创建父目录: ${parentDir.absolutePath}")
                }
            }

            connection.inputStream?.use { input ->
                FileOutputStream(cacheFile).use { output ->
                    outputStream = output
                    input.copyTo(output)
                    output.flush()
                }
            } ?: throw IOException("无法获取输入流")

            // An empty body still creates the file, so a zero-length result is treated as a
            // failure, and the empty file is removed with any other unfinished one.
            if (!cacheFile.exists() || cacheFile.length() <= 0) {
                throw IOException("下载的文件无效")
            }

            cachedImages[imageUrl] = cacheFile

            val localPath = cacheFile.absolutePath
            AppLogger.info(TAG, "图片下载成功并缓存: $localPath", null)

            callback?.onSuccess(localPath)

        } catch (e: Exception) {
            AppLogger.error(TAG, "HttpURLConnection下载失败: $imageUrl", e)
            // A partial but non-empty file would pass the length check in shouldSkipDownload, so
            // deleting it stops it from being served as a finished image.
            cacheFile?.delete()
            callback?.onError("下载失败: ${e.message}")
        } finally {
            try {
                outputStream?.close()
            } catch (e: IOException) {
                AppLogger.warn(TAG, "关闭输出流失败", e)
            }
            try {
                connection?.disconnect()
            } catch (e: Exception) {
                AppLogger.warn(TAG, "断开连接失败", e)
            }
        }
    }

    /**
     * For a URL ending in /a/b.png, the name is paid_header_, then the URL's String.hashCode
     * (which can be negative), then .png.
     */
    private fun generateCacheFileName(url: String): String {
        val hash = url.hashCode()
        val extension = getFileExtensionFromUrl(url)
        return "paid_header_$hash$extension"
    }

    /**
     * Only the URL path is used, so a query string is ignored. For example, /img/p.webp gives
     * .webp, while /img/p, /img/p. or a malformed URL gives .jpg.
     */
    private fun getFileExtensionFromUrl(url: String): String {
        if (TextUtils.isEmpty(url)) return ".jpg"
        return try {
            val path = URL(url).path
            val dotIndex = path.lastIndexOf('.')
            if (dotIndex > 0 && dotIndex < path.length - 1) {
                path.substring(dotIndex)
            } else {
                ".jpg"
            }
        } catch (e: Exception) {
            ".jpg"
        }
    }

    /**
     * Matching ignores case, so p.PNG gives image/png. A name with no dot or an unknown extension
     * gives image/jpeg.
     */
    private fun getMimeTypeFromFileName(fileName: String): String {
        return when (fileName.substringAfterLast('.').lowercase()) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            else -> "image/jpeg"
        }
    }

    /**
     * Passes only when more than 1 MiB (1,048,576 bytes) is free. If StatFs throws, the check
     * passes anyway.
     */
    private fun hasEnoughDiskSpace(context: Context): Boolean {
        return try {
            val cacheDir = getCacheDir(context)
            val availableSpace = cacheDir.absolutePath.let { path ->
                StatFs(path).availableBytes
            }
            availableSpace > 1024 * 1024
        } catch (e: Exception) {
            AppLogger.warn(TAG, "检查磁盘空间失败", e)
            true
        }
    }

    /**
     * Checks only that the active network reports internet capability. Real connection failures
     * show up later as download errors.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val network = cm.activeNetwork
        val capabilities = cm.getNetworkCapabilities(network)
        return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    /**
     * First checks the map and removes any entry whose file is missing or empty. Then it looks for
     * the URL's file on disk and adds it back to the map if it exists and is non-empty, which is
     * how cached files survive clearCache or a process restart.
     */
    private fun shouldSkipDownload(context: Context, imageUrl: String): Boolean {
        if (cachedImages.containsKey(imageUrl)) {
            val cacheFile = cachedImages[imageUrl]
            if (cacheFile != null && cacheFile.exists() && cacheFile.length() > 0) {
                androidx.paging.AppHelpers.logInfo("图片已在内存缓存中: ", imageUrl, TAG, null)
                return true
            }
            cachedImages.remove(imageUrl)
        }
        val cacheDir = getCacheDir(context)
        val cacheFileName = generateCacheFileName(imageUrl)
        val cacheFile = File(cacheDir, cacheFileName)
        if (cacheFile.exists() && cacheFile.length() > 0) {
            cachedImages[imageUrl] = cacheFile
            AppLogger.info(TAG, "图片已在磁盘缓存中: $imageUrl", null)
            return true
        }
        return false
    }

    /**
     * Only the map is cleared. The files stay on disk.
     */
    fun clearCache() {
        cachedImages.clear()
        AppLogger.info(TAG, "已清理付费页面图片缓存映射", null)
    }

    /**
     * The checks run in this order on the calling thread, and their callbacks fire on that thread
     * too. Only an actual download is handed to the pool.
     */
    fun downloadAndCacheImage(context: Context, imageUrl: String, callback: ImageCacheCallback? = null) {

        if (TextUtils.isEmpty(imageUrl)) {
            callback?.onError("图片URL为空")
            return
        }

        if (!isNetworkAvailable(context)) {
            LogUtils.warn("网络不可用，跳过图片下载: ", imageUrl, TAG, null)
            callback?.onError("网络不可用")
            return
        }

        if (!hasEnoughDiskSpace(context)) {
            LogUtils.warn("磁盘空间不足，跳过图片下载: ", imageUrl, TAG, null)
            callback?.onError("磁盘空间不足")
            return
        }

        if (shouldSkipDownload(context, imageUrl)) {
            // shouldSkipDownload has just added this URL to the map, so the lookup normally
            // succeeds.
            val cachedPath = getCachedImagePath(imageUrl)
            androidx.paging.AppHelpers.logInfo("图片已缓存，跳过下载: ", cachedPath, TAG, null)
            callback?.onSuccess(cachedPath ?: "")
            return
        }

        androidx.paging.AppHelpers.logInfo("开始下载付费页面头部图片: ", imageUrl, TAG, null)

        downloadExecutor.execute { runDownloadTask(context, imageUrl, callback) }
    }

    /**
     * Uses the StorageUtils directory when it returns one, otherwise the app's own cache
     * directory.
     */
    fun getCacheDir(context: Context): File {
        val externalCacheDir = StorageUtils.getCacheDir()
        val cacheDir = if (externalCacheDir != null) {
            File(externalCacheDir, CACHE_DIR_NAME)
        } else {
            File(context.cacheDir, CACHE_DIR_NAME)
        }

        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }

        return cacheDir
    }

    /**
     * Looks only at the map, so a file on disk that is not in the map yet returns null.
     */
    fun getCachedImagePath(url: String): String? {
        return if (TextUtils.isEmpty(url)) {
            null
        } else {
            cachedImages[url]?.takeIf { it.exists() }?.absolutePath
        }
    }

    /**
     * Unlike getCachedImagePath, this also requires the file to be non-empty.
     */
    fun isImageCached(url: String): Boolean {
        return if (TextUtils.isEmpty(url)) {
            false
        } else {
            val cachedFile = cachedImages[url]
            cachedFile != null && cachedFile.exists() && cachedFile.length() > 0
        }
    }

    /**
     * The file stays on disk, so the next request for this URL finds it there.
     */
    fun removeCache(url: String) {
        cachedImages.remove(url)
    }

    private const val TAG = "PaidPageImageCacheHelper"
    private const val CACHE_DIR_NAME = "paid_page_images"
}
