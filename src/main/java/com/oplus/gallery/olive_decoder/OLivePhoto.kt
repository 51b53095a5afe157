/*
 * A decoded Olive live photo: the primary XMP and MPF it was read from, where the cover JPEG ends,
 * and where the embedded video lies in the file.
 */
package com.oplus.gallery.olive_decoder

import com.oplus.gallery.olive_decoder.mpf.MpfInfo
import com.oplus.gallery.olive_decoder.xmp.PrimaryXmpInfo

class OLivePhoto(
    val primaryXmpInfo: PrimaryXmpInfo,
    val mpfInfo: MpfInfo?,
    val coverLength: Long,
    val microVideo: MicroVideo?
) {
    class MicroVideo(
        val offset: Long,
        val length: Long,
        val mime: String
    )
}
