/*
 * Presents a file path as a decode source. Streams are opened only while the file exists, and a
 * fresh stream is created on every call. The file's length is cached after the first query.
 */
package com.oplus.gallery.olive_decoder.source

import util.LogUtils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

class FilePathSourceImpl(private val filePath: String) : DecodeSource {
    // Computed once on first access; -1 means not yet read
    private var fileSize: Long = -1L
        get() {
            if (field == -1L) {
                // If the file is missing here, the size is cached as 0. Later calls keep returning
                // 0 even if the file appears afterwards.
                field = if (LogUtils.isFileExists(filePath)) File(filePath).length() else 0L
            }
            return field
        }
    private var decodeFile = File(filePath)
    override fun getInputStream(): InputStream? =
        if (decodeFile.exists()) FileInputStream(filePath) else null

    /**
     * FileOutputStream opened without append truncates the existing file as soon as this stream is
     * created.
     */
    override fun getOutputStream(): OutputStream? = if (decodeFile.exists()) FileOutputStream(filePath) else null

    override fun getSourceSize(): Long = fileSize
}
