/*
 * Byte patterns of the MPF block: its identifier, the TIFF byte-order markers and the MP index
 * tags, written big-endian as they appear in a big-endian block.
 */
package com.oplus.gallery.olive_decoder.mpf

import com.oplus.gallery.olive_decoder.utils.AppConst

object ZipFileFilter {
    @JvmField
    val MPF_IDENTIFIER = byteArrayOf(AppConst.MP_HEX_4D, AppConst.MP_HEX_50, AppConst.MP_HEX_46, AppConst.MP_HEX_00)

    @JvmField
    val LITTLE_ENDIAN_MARKER = byteArrayOf(AppConst.MP_HEX_49, AppConst.MP_HEX_49, AppConst.MP_HEX_2A, AppConst.MP_HEX_00)

    @JvmField
    val BIG_ENDIAN_MARKER = byteArrayOf(AppConst.MP_HEX_4D, AppConst.MP_HEX_4D, AppConst.MP_HEX_00, AppConst.MP_HEX_2A)

    @JvmField
    val MP_FORMAT_VERSION_TAG = byteArrayOf(AppConst.MP_HEX_B0.toByte(), AppConst.MP_HEX_00)

    @JvmField
    val NUMBER_OF_IMAGES_TAG = byteArrayOf(AppConst.MP_HEX_B0.toByte(), AppConst.MP_HEX_01)

    @JvmField
    val MP_ENTRY_TAG = byteArrayOf(AppConst.MP_HEX_B0.toByte(), AppConst.MP_HEX_02)

    @JvmField
    val IMAGE_UID_LIST_TAG = byteArrayOf(AppConst.MP_HEX_B0.toByte(), AppConst.MP_HEX_03)

    @JvmField
    val TOTAL_FRAMES_TAG = byteArrayOf(AppConst.MP_HEX_B0.toByte(), AppConst.MP_HEX_04)
}
