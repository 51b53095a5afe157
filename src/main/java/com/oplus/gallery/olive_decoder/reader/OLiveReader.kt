package com.oplus.gallery.olive_decoder.reader

import com.oplus.gallery.olive_decoder.mpf.MpfInfo
import com.oplus.gallery.olive_decoder.xmp.PrimaryXmpInfo

/**
 * Interface for reading OLive format images
 */
interface OLiveReader {
    /**
     * Checks if the current image is a Live Photo
     */
    fun isLivePhoto(): Boolean

    /**
     * Gets MPF information from the image
     * @return MPF info object or null if not available
     */
    fun getMpfInfo(): MpfInfo?

    /**
     * Gets primary XMP metadata from the image
     * @return Primary XMP info object or null if not available
     */
    fun getPrimaryXmpInfo(): PrimaryXmpInfo?
}
