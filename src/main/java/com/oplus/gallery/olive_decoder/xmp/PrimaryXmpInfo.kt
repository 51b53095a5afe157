/*
 * What the primary image's XMP says about a live photo: the Google motion-photo fields, the
 * vendor OpCamera fields, and the Container:Directory items appended after the primary image.
 */
package com.oplus.gallery.olive_decoder.xmp

import com.oplus.gallery.olive_decoder.utils.AppConst

class PrimaryXmpInfo {
    var livePhotoSpecVersion: Int = 0
    var motionPhoto: Int = 0
    var motionPhotoVersion: String = ""
    var motionPhotoPresentationTimestampUs: Long = 0
    var motionPhotoPrimaryPresentationTimestampUs: Long = -1
    var hdrgmVersion: String? = null
    var motionPhotoOwner: String? = null
    var oLivePhotoVersion: Int = 0
    var oLiveVideoLength: Long = 0
    var motionEnable: Boolean? = null
    var motionSoundEnable: Boolean? = null
    var motionPhotoVideoStart: Long? = null
    var motionPhotoVideoEnd: Long? = null
    var motionEditorFlag: Int? = null
    var containerItems: ArrayList<ContainerItem>? = null

    /**
     * A version 2 motion photo whose MotionPhoto flag is 1.
     */
    fun isLivePhoto(): Boolean =
        livePhotoSpecVersion == AppConst.LIVE_PHOTO_SPEC_VERSION_2 && motionPhoto == AppConst.NUMBER_1

    class ContainerItem {
        var mimeType: String = ""
        var semantic: String = ""
        var length: Int = 0
        var padding: Int = 0
    }
}
