/*
 * A master watermark record read from a live-photo video: scale, template, header, layers, the
 * content rectangle and the optional title rectangle in pixels.
 */
package watermark

import android.graphics.RectF

class WatermarkParams {
    var scale: Float = 0f
    var templateName: String = ""
    var header: WatermarkHeader? = null
    var layerCount: Int = 0
    var layers: ArrayList<WatermarkLayer>? = null
    var contentRect: RectF? = null
    var title4GcsBounds: RectF? = null
}
