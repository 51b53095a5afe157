/*
 * The HDR transform record of a live-photo video: its version, the input and output tone LUTs and,
 * from version 1.1, a 3x3 colour matrix.
 */
package hdr

class HdrTransformData {
    var version: Float = 0f
    var lutIn: IntArray? = null
    var lutOut: IntArray? = null
    var matrix: FloatArray? = null
}
