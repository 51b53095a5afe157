/*
 * Header of a watermark record: version, title and description.
 */
package watermark

class WatermarkHeader {
    var version: Short = -1
    var title: String = ""
    var description: String = ""
}
