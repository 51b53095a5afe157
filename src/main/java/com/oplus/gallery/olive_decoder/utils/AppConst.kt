/*
 * Holds shared constants: a log tag, small number literals, spec and photo version numbers, a
 * default motion version, and byte values used when matching MP file headers.
 */
package com.oplus.gallery.olive_decoder.utils

object AppConst {
    const val TAG = "OLIVE."
    const val TEXT_EMPTY = ""

    // @number
    const val INVALID_VALUE = -1
    const val NUMBER_1 = 1
    const val NUMBER_2 = 2
    const val NUMBER_3 = 3
    const val NUMBER_4 = 4
    const val NUMBER_1000 = 1000

    const val LIVE_PHOTO_SPEC_VERSION_1 = 1
    const val LIVE_PHOTO_SPEC_VERSION_2 = 2

    // @note for Olive
    const val OLIVE_PHOTO_VERSION_1 = 1
    const val OLIVE_PHOTO_VERSION_2 = 2

    // @note for AppSourceOpt
    /**
     *
     * default motionVersion
     */
    const val DEFAULT_MOTION_VERSION = "1"

    // @note for Mp file
    const val MP_HEX_FF = 0xFF
    /**
     * Like MP_HEX_FF, this is an Int, not a Byte, so it holds values past the signed byte limit of
     * 127.
     */
    const val MP_HEX_FFFF = 0xFFFF

    // MP file Little_Endian : 0x49, 0x49, 0x2A, 0x00
    const val MP_HEX_00 = 0x00.toByte()
    /**
     * toByte() makes these Byte-typed, since Kotlin will not compare a Byte with an Int directly.
     */
    const val MP_HEX_2A = 0x2A.toByte()
    const val MP_HEX_49 = 0x49.toByte()

    // MP file Big_Endian :    0x4D, 0x4D, 0x00, 0x2A
    const val MP_HEX_4D = 0x4D.toByte()
    const val MP_HEX_01 = 0x01.toByte()
    const val MP_HEX_02 = 0x02.toByte()
    const val MP_HEX_03 = 0x03.toByte()
    const val MP_HEX_04 = 0x04.toByte()
    const val MP_HEX_07 = 0x07.toByte()
    /**
     * Kept as Int, since 0xB0 is 176 and would wrap to -80 as a Byte.
     */
    const val MP_HEX_B0 = 0xB0

    // header 0-15  : 4D 50 46 00 4D 4D 00 2A 00 00 00 08 00 03 B0 00
    const val MP_HEX_46 = 0x46.toByte()
    const val MP_HEX_50 = 0x50.toByte()
}
