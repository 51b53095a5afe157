/*
 * Wraps a generic live-photo decoder so that every query returns null or false unless the device
 * reports the olive feature. On supported devices it forwards each query to the wrapped decoder.
 * The exception is getTranscodeVideoStream, which first copies the video stream into a timestamped
 * file under the external cache. It then hands that file to OLiveVideoTranscode. Files written
 * this way stay on disk until cleanCacheFiles removes them.
 */
package com.oplus.gallery.olive_decoder_android

import android.content.Context
import android.util.Log
import com.oplus.gallery.olive_decoder.OLiveDecode
import com.oplus.gallery.olive_decoder.OLivePhoto
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class AndroidOliveDecodeImpl(
    private val context: Context,
    private val oliveDecode: OLiveDecode
) : AndroidOliveDecode {

    companion object {
        private const val TAG = "AndroidOliveDecodeImpl"

        private const val VIDEO_CACHE_DIR = "oplus_live"

        private const val CACHE_PREFIX = "video_cache_"
    }

    /**
     * The feature is queried once, on first use, and the result is reused for the lifetime of this
     * instance.
     */
    private val deviceSupportOlive: Boolean by lazy {
        AndroidOliveDecode.isDeviceSupportOlive(context)
    }

    /**
     * This is null when external storage gives no cache dir. Otherwise it ends with a separator,
     * so a file name can be appended directly.
     */
    private val cachePath: String? by lazy {
        context.externalCacheDir?.run {
            absolutePath + File.separator + VIDEO_CACHE_DIR + File.separator
        }
    }

    private fun saveVideoToCache(videoStream: InputStream?): String? {
        if (videoStream == null) {
            Log.e(TAG, "[saveVideoToCache] stream is null")
            return null
        }
        if (cachePath == null) {
            Log.e(TAG, "[saveVideoToCache] cache path is null, can not save to cache dir")
            videoStream.close()
            return null
        }
        // The name is derived from the current time, for example
        // "<cache>/oplus_live/video_cache_123" at millisecond 123. Two saves in the same
        // millisecond give the same name.
        val cacheTo = cachePath + CACHE_PREFIX + System.currentTimeMillis()
        val destFile = File(cacheTo)
        kotlin.runCatching {
            // The oplus_live directory is created on first use. Exceptions thrown by mkdirs or
            // createNewFile are caught here and end in a null return.
            destFile.parentFile?.takeIf { !it.exists() }?.also { destFile.parentFile?.mkdirs() }

            // createNewFile returns false when the file already exists, for example on a
            // same-millisecond name clash. The save is then abandoned.
            if (!destFile.createNewFile()) {
                Log.e(TAG, "[saveVideoToCache] create new file failed")
                videoStream.close()
                return null
            }
        }.onFailure {
            videoStream.close()
            return null
        }
        // use closes the input stream after copying, so the caller's stream cannot be read again.
        // On success the path is returned, and any copy failure yields null.
        return kotlin.runCatching {
            videoStream.use { input ->
                FileOutputStream(cacheTo).use { output ->
                    input.copyTo(output)
                }
            }
            cacheTo
        }.onFailure {
            return null
        }.getOrNull()
    }

    override fun cleanCacheFiles() {
        val cacheDir = cachePath?.let { File(it) }
        if (cacheDir == null) {
            Log.e(TAG, "[cleanLiveCacheFiles] path is null, no need to clean")
            return
        }
        // Only plain files directly inside the directory are deleted, and subdirectories are left
        // in place.
        if (cacheDir.exists() && cacheDir.isDirectory) {
            cacheDir.listFiles()?.forEach { file ->
                if (file.isFile) {
                    file.delete()
                }
            }
        }
    }

    override fun decode(): OLivePhoto? {
        return if (!deviceSupportOlive) {
            null
        } else {
            oliveDecode.decode()
        }
    }

    @Deprecated("repate interface", ReplaceWith("getVideoStream"))
    @Throws(IOException::class)
    override fun exportVideo(outputStream: OutputStream): Boolean {
        return if (!deviceSupportOlive) {
            false
        } else {
            oliveDecode.exportVideo(outputStream)
        }
    }

    override fun getCoverStream(): InputStream? {
        return if (!deviceSupportOlive) {
            null
        } else {
            oliveDecode.getCoverStream()
        }
    }

    @Throws(IOException::class)
    override fun getOriginalStream(): InputStream? {
        return if (!deviceSupportOlive) {
            null
        } else {
            oliveDecode.getOriginalStream()
        }
    }

    @Throws(IOException::class)
    override fun getTranscodeVideoStream(keepHdr: Boolean): InputStream? {
        if (!deviceSupportOlive) {
            return null
        }
        // Save video to [cacheTo] for further transcode
        val cacheTo = saveVideoToCache(oliveDecode.getVideoStream())

        // Null or failed transcoding falls back to a fresh call to getVideoStream, because the
        // first stream was already consumed while caching.
        return (if (cacheTo.isNullOrEmpty()) {
            null
        } else {
            val videoTranscoder = OLiveVideoTranscode(context, cacheTo)
            videoTranscoder.convertVideo(keepHdr)
        }
            ?: run {
                Log.e(TAG, "[getTranscodeVideoStream] video transcode failed, use default video")
                null
            }
                ?: oliveDecode.getVideoStream())
    }

    @Throws(IOException::class)
    override fun getVideoStream(): InputStream? {
        return if (!deviceSupportOlive) {
            null
        } else {
            oliveDecode.getVideoStream()
        }
    }

    override fun isCoverChanged(): Boolean {
        return if (!deviceSupportOlive) {
            false
        } else {
            oliveDecode.isCoverChanged()
        }
    }

    override fun isLivePhoto(): Boolean {
        return if (!deviceSupportOlive) {
            false
        } else {
            oliveDecode.isLivePhoto()
        }
    }
}
