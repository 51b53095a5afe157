/*
 * How one track of a live-photo video is written out: kept or dropped, EIS crop, HDR conversion
 * with a transfer LUT, and the watermark rectangle in 0..1 units of the displayed frame.
 */
package transcode

import android.graphics.RectF

class TrackOutputParams {
    var selected: Boolean = false
    var cropEnabled: Boolean = false
    var cropFactor: Float = 0f
    var isHdr: Boolean = false
    var convertHdr: Boolean = false
    var transLut: ShortArray? = null
    var hasWatermark: Boolean = false
    var watermarkRect: RectF? = null
}
