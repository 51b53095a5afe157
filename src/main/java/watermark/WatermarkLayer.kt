/*
 * One layer of a watermark: its texts, bounds, image data, extra bytes and style, built from a
 * WatermarkLayerBuilder.
 */
package watermark

import android.graphics.RectF

class WatermarkLayer(builder: WatermarkLayerBuilder) {
    val textCount: Int = builder.textCount
    val textItems: List<WatermarkTextItem>? = builder.textItems
    val bounds: RectF = builder.bounds
    val dataLength: Int = builder.dataLength
    val data: ByteArray? = builder.data
    val extraLength: Int = builder.extraLength
    val extra: ByteArray? = builder.extra
    val style: WatermarkStyle = builder.style

    class WatermarkLayerBuilder {
        var textCount: Int = 0
        var textItems: ArrayList<WatermarkTextItem>? = null
        var bounds: RectF = RectF()
        var dataLength: Int = 0
        var data: ByteArray? = null
        var extraLength: Int = 0
        var extra: ByteArray? = null
        var style: WatermarkStyle = WatermarkStyle()
    }
}
