/*
 * Shape and blend mode of a watermark layer.
 */
package watermark

class WatermarkStyle {
    var shape: Short = 1
    var blendMode: Short = 3
}
