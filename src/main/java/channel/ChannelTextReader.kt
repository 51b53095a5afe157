/*
 * Reads the JSON text a camera appends to the end of a video file: the last JSON object in the
 * final 64 KiB, ending at the last non-blank byte.
 */
package channel

import java.nio.ByteBuffer

object ChannelTextReader {
    private const val MAX_TAIL_BYTES = 64 * 1024

    /**
     * Returns null when the file does not end with a balanced {...} block.
     */
    @JvmStatic
    fun read(source: ChannelSource): String? {
        val channel = source.channel
        val size = channel.size()
        if (size <= 0L) return null
        val tailSize = minOf(size, MAX_TAIL_BYTES.toLong()).toInt()
        val buffer = ByteBuffer.allocate(tailSize)
        var position = size - tailSize
        while (buffer.hasRemaining()) {
            val read = channel.read(buffer, position)
            if (read < 0) break
            position += read
        }
        val bytes = buffer.array()
        var end = buffer.position() - 1
        while (end >= 0 && bytes[end].toInt().toChar().isWhitespace()) end--
        if (end < 0 || bytes[end] != '}'.code.toByte()) return null
        var depth = 0
        for (i in end downTo 0) {
            when (bytes[i]) {
                '}'.code.toByte() -> depth++
                '{'.code.toByte() -> {
                    depth--
                    if (depth == 0) return String(bytes, i, end - i + 1, Charsets.UTF_8)
                }
            }
        }
        return null
    }
}
