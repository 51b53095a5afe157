/*
 * The tracks of a media file a transcode reads.
 */
package source

import android.media.MediaFormat

interface MediaSource {
    val trackCount: Int

    fun trackFormat(index: Int): MediaFormat
}
