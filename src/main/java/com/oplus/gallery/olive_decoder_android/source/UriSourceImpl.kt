/*
 * A DecodeSource over a content Uri, read and written through the context's ContentResolver.
 */
package com.oplus.gallery.olive_decoder_android.source

import android.content.Context
import android.net.Uri
import com.oplus.gallery.olive_decoder.source.DecodeSource
import java.io.InputStream
import java.io.OutputStream

class UriSourceImpl(context: Context, private val uri: Uri) : DecodeSource {
    private val resolver = context.applicationContext?.contentResolver ?: context.contentResolver

    override fun getInputStream(): InputStream? = resolver.openInputStream(uri)

    override fun getOutputStream(): OutputStream? = resolver.openOutputStream(uri)

    /**
     * The descriptor's length, or 0 when the provider does not tell it.
     */
    override fun getSourceSize(): Long = runCatching {
        resolver.openAssetFileDescriptor(uri, "r")?.use { it.length.coerceAtLeast(0L) } ?: 0L
    }.getOrDefault(0L)
}
