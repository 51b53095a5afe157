/*
 * A video opened through MediaExtractor from a Uri, with its tracks and display rotation.
 */
package media

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import source.MediaSource

class VideoSourceInfo(context: Context, val uri: Uri) : MediaSource {
    val extractor: MediaExtractor = MediaExtractor().apply { setDataSource(context, uri, null) }

    /**
     * The rotation the first video track asks for, in degrees, 0 when none is set.
     */
    val rotation: Int
        get() = (0 until trackCount).map { trackFormat(it) }
            .firstOrNull { it.getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true }
            ?.takeIf { it.containsKey(MediaFormat.KEY_ROTATION) }
            ?.getInteger(MediaFormat.KEY_ROTATION) ?: 0

    override val trackCount: Int
        get() = extractor.trackCount

    override fun trackFormat(index: Int): MediaFormat = extractor.getTrackFormat(index)
}
