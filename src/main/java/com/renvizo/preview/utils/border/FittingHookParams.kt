/*
 * Mutable container for a resource key, four crop values and the list of per-element hook params.
 */
package com.renvizo.preview.utils.border

class FittingHookParams {
    var resKey: String? = null
    var colorwalkCropLeft: Float? = null
    var colorwalkCropTop: Float? = null
    var colorwalkCropRight: Float? = null
    var colorwalkCropBottom: Float? = null
    /**
     * Source list that FittingHookData indexes by dataType.
     */
    var params: ArrayList<FittingHookParam>? = null

    override fun toString(): String {
        return "FittingHookParams(resKey=$resKey, params=$params, colorwalkCrop=[$colorwalkCropLeft,$colorwalkCropTop,$colorwalkCropRight,$colorwalkCropBottom])"
    }
}
