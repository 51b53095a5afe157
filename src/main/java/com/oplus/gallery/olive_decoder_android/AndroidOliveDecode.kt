/*
 * Builds Android-side decoders for live photos from either a file path or a content Uri, and
 * checks whether the device declares the olive system feature. Both factories wrap the generic
 * OLiveDecodeImpl, which reads from a path source or a Uri source, inside AndroidOliveDecodeImpl.
 * That wrapper gates every call on the feature check and adds transcoding and cache cleanup.
 */
package com.oplus.gallery.olive_decoder_android

import android.content.Context
import android.net.Uri
import com.oplus.gallery.olive_decoder.OLiveDecode
import com.oplus.gallery.olive_decoder.OLiveDecodeImpl
import com.oplus.gallery.olive_decoder.source.FilePathSourceImpl
import com.oplus.gallery.olive_decoder_android.source.UriSourceImpl
import java.io.IOException
import java.io.InputStream

interface AndroidOliveDecode : OLiveDecode {

    companion object {

        private const val FEATURE_OLIVE_NAME: String = "oplus.software.gallery.olive"

        @JvmStatic
        fun create(context: Context, filePath: String): AndroidOliveDecode {
            // Every call on the returned decoder is gated by isDeviceSupportOlive, so on
            // unsupported devices it returns null or false rather than decoding.
            return AndroidOliveDecodeImpl(context, OLiveDecodeImpl(FilePathSourceImpl(filePath)))
        }

        @JvmStatic
        fun create(context: Context, uri: Uri): AndroidOliveDecode {
            // The Uri source needs the context as well as the Uri, so that the content can be
            // resolved through it.
            return AndroidOliveDecodeImpl(context, OLiveDecodeImpl(UriSourceImpl(context, uri)))
        }

        @JvmStatic
        fun isDeviceSupportOlive(context: Context): Boolean {
            // A null packageManager counts as unsupported.
            return context.packageManager?.hasSystemFeature(FEATURE_OLIVE_NAME) ?: false
        }

    }

    /**
     * Transcode and get live photo's video temporarily
     *
     * @param keepHdr if is true, we assume this video is hdr,
     *  and keep it`s color space.
     * @return  the transcode live photo's video stream
     */
    @Throws(IOException::class)
    fun getTranscodeVideoStream(keepHdr: Boolean = false): InputStream?

    /**
     * Clean all files in oplus live dir
     */
    fun cleanCacheFiles()

}
