/*
 * Reads integers out of small byte arrays in either byte order.
 */
package byteutils

/** Reads the first four bytes as an Int. */
fun ByteArray.readInt(littleEndian: Boolean): Int {
    val b = if (littleEndian) copyOfRange(0, 4).reversedBytes() else this
    return ((b[0].toInt() and 0xFF) shl 24) or ((b[1].toInt() and 0xFF) shl 16) or
        ((b[2].toInt() and 0xFF) shl 8) or (b[3].toInt() and 0xFF)
}

/** Reads the first two bytes as a Short. */
fun ByteArray.readShort(littleEndian: Boolean): Short {
    val b = if (littleEndian) copyOfRange(0, 2).reversedBytes() else this
    return (((b[0].toInt() and 0xFF) shl 8) or (b[1].toInt() and 0xFF)).toShort()
}

fun ByteArray.reversedBytes(): ByteArray = reversedArray()
