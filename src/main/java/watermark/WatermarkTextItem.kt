/*
 * One text of a watermark layer: its id, type, text, font, alignment, label and weight.
 */
package watermark

class WatermarkTextItem {
    var id: Int = 0
    var type: Short = 0
    var text: String = ""
    var fontName: String = ""
    var fontPath: String = ""
    var alignment: Short = 0
    var label: String = ""
    var isBold: Boolean = false
}
