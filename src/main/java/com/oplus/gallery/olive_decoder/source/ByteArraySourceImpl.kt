/*
 * Presents an in-memory byte array as a decode source that can only be read: each getInputStream
 * call starts a new stream at byte 0, and there is never an output stream.
 */
package com.oplus.gallery.olive_decoder.source

import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.OutputStream

class ByteArraySourceImpl(@JvmField var byteArray: ByteArray) : DecodeSource {
    override fun getInputStream(): InputStream = ByteArrayInputStream(byteArray)

    override fun getOutputStream(): OutputStream? = null

    override fun getSourceSize(): Long = byteArray.size.toLong()
}
