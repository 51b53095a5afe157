/*
 * Mutable holder for the override values of one element, each defaulting to null.
 */
package com.renvizo.preview.utils.border

class FittingHookParam {
    /**
     * Key used by FittingHookData for lookup; a param with a null or empty value here is never
     * found.
     */
    var dataType: String? = null
    var backgroundColor: String? = null
    var backgroundImage: String? = null
    var textColor: String? = null
    var text: String? = null
    var show: Boolean? = null
    var fontSource: String? = null
    var fontName: String? = null
    var maxLines: Int? = null
    var textGravity: Int? = null
    var clipToPadding: Boolean? = null
    var clipChildren: Boolean? = null

    /**
     * Lists every field, for logging.
     */
    override fun toString(): String {
        return "FittingHookParam(dataType=$dataType, backgroundColor=$backgroundColor, " +
                "backgroundImage=$backgroundImage, textColor=$textColor, text=$text, " +
                "show=$show, fontSource=$fontSource, fontName=$fontName, " +
                "maxLines=$maxLines, textGravity=$textGravity, " +
                "clipToPadding=$clipToPadding, clipChildren=$clipChildren)"
    }
}
