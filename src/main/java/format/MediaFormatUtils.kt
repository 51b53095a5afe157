/*
 * Small questions asked of a MediaFormat: video or not, HDR or not, an int key with a default.
 */
package format

import android.media.MediaFormat

object MediaFormatUtils {
    @JvmStatic
    fun isVideoFormat(format: MediaFormat): Boolean =
        format.getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true

    /**
     * HDR means a PQ (ST 2084) or HLG colour transfer.
     */
    @JvmStatic
    fun isHdrFormat(format: MediaFormat): Boolean {
        val transfer = getIntOrDefault(format, MediaFormat.KEY_COLOR_TRANSFER, 0)
        return transfer == MediaFormat.COLOR_TRANSFER_ST2084 || transfer == MediaFormat.COLOR_TRANSFER_HLG
    }

    @JvmStatic
    fun getIntOrDefault(format: MediaFormat, key: String, defaultValue: Int): Int =
        if (format.containsKey(key)) runCatching { format.getInteger(key) }.getOrDefault(defaultValue) else defaultValue
}
