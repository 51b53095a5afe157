/*
 * Defines a decoding contract for live photo files, with two static factories that wrap either a
 * file path or an in-memory byte array in a source object and pass it to the same OLiveDecodeImpl.
 */
package com.oplus.gallery.olive_decoder

import com.oplus.gallery.olive_decoder.source.ByteArraySourceImpl
import com.oplus.gallery.olive_decoder.source.FilePathSourceImpl
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.jvm.JvmStatic

interface OLiveDecode {
    fun isLivePhoto(): Boolean

    @Throws(IOException::class)
    fun getOriginalStream(): InputStream?

    /**
     * Null when the file holds no video, so callers must check it before reading.
     */
    @Throws(IOException::class)
    fun getVideoStream(): InputStream?

    fun isCoverChanged(): Boolean

    fun getCoverStream(): InputStream?

    fun decode(): OLivePhoto?

    @Throws(IOException::class)
    fun exportVideo(outputStream: OutputStream): Boolean

    companion object {
        /**
         * JvmStatic lets Java callers invoke create directly on OLiveDecode.
         */
        @JvmStatic
        fun create(filePath: String): OLiveDecode {
            return OLiveDecodeImpl(FilePathSourceImpl(filePath))
        }

        @JvmStatic
        fun create(fileBytes: ByteArray): OLiveDecode {
            return OLiveDecodeImpl(ByteArraySourceImpl(fileBytes))
        }
    }
}
