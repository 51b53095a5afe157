/*
 * Reads little-endian ints and floats, the layout device-written metadata records use.
 */
package binary

import java.io.Closeable
import java.io.DataInputStream
import java.io.InputStream

class BinaryDataReader(input: InputStream) : Closeable {
    private val data = DataInputStream(input)

    fun readInt(): Int = Integer.reverseBytes(data.readInt())

    fun readFloat(): Float = java.lang.Float.intBitsToFloat(readInt())

    override fun close() {
        data.close()
    }
}
