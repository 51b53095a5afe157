/*
 * Declares a contract for types that can write themselves out as a raw byte array.
 */
package com.oplus.gallery.olive_decoder.mpf

interface ByteArrayConverter {

    fun toByteArray(): ByteArray
}
