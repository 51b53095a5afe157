/*
 * Finds a named metadata record in an MP4 file. Records are boxes inside moov / udta / meta (or at
 * the top level) whose payload starts with the record name and a NUL byte; the bytes after the NUL
 * are the record. A four-character name also matches a box of that type.
 */
package box

import java.io.File
import java.io.RandomAccessFile

class Mp4BoxReader {
    private var file: File? = null

    /**
     * True when the file exists and starts with an ftyp box; the file is then the one readBox reads.
     */
    fun canRead(path: String): Boolean {
        val candidate = File(path)
        if (!candidate.isFile || candidate.length() < HEADER_SIZE) return false
        val isMp4 = runCatching {
            RandomAccessFile(candidate, "r").use { raf ->
                raf.seek(4)
                val type = ByteArray(4)
                raf.readFully(type)
                String(type, Charsets.US_ASCII) == "ftyp"
            }
        }.getOrDefault(false)
        if (isMp4) file = candidate
        return isMp4
    }

    fun readBox(name: String): ByteArray? {
        val source = file ?: return null
        return runCatching {
            RandomAccessFile(source, "r").use { raf -> find(raf, 0L, raf.length(), name, 0) }
        }.getOrNull()
    }

    private fun find(raf: RandomAccessFile, start: Long, end: Long, name: String, depth: Int): ByteArray? {
        val key = (name + "\u0000").toByteArray(Charsets.UTF_8)
        var offset = start
        while (offset + HEADER_SIZE <= end) {
            raf.seek(offset)
            var size = raf.readInt().toLong() and 0xFFFFFFFFL
            val typeBytes = ByteArray(4)
            raf.readFully(typeBytes)
            val type = String(typeBytes, Charsets.US_ASCII)
            var header = HEADER_SIZE.toLong()
            if (size == 1L) {
                size = raf.readLong()
                header += 8
            } else if (size == 0L) {
                size = end - offset
            }
            if (size < header || offset + size > end) return null
            val payloadStart = offset + header
            val payloadSize = size - header
            if (type == name && payloadSize <= MAX_RECORD) {
                return ByteArray(payloadSize.toInt()).also { raf.seek(payloadStart); raf.readFully(it) }
            }
            if (payloadSize >= key.size && payloadSize <= MAX_RECORD) {
                val head = ByteArray(key.size)
                raf.seek(payloadStart)
                raf.readFully(head)
                if (head.contentEquals(key)) {
                    return ByteArray((payloadSize - key.size).toInt()).also { raf.readFully(it) }
                }
            }
            if (type in CONTAINERS && depth < MAX_DEPTH) {
                // A meta box carries a 4-byte version and flags before its children.
                val childStart = if (type == "meta") payloadStart + 4 else payloadStart
                find(raf, childStart, offset + size, name, depth + 1)?.let { return it }
            }
            offset += size
        }
        return null
    }

    private companion object {
        const val HEADER_SIZE = 8
        const val MAX_DEPTH = 4
        const val MAX_RECORD = 16L * 1024 * 1024
        val CONTAINERS = setOf("moov", "udta", "meta", "trak")
    }
}
