package com.sensetime.community.bean

import android.os.Parcelable

/**
 * Description: Compress result interface
 */
abstract class BaseImageInfo : Parcelable {

    /**
     * if compress result type is Image，result contain thumbnail
     * if compress result type is Video，result contain FrameImage
     */
    open val thumbnailFilePath: String
        get() = ""

    /**
     * if compress result type is Image，result contain original path
     * if compress result type is Video，result contain Video
     */
    open val originalFilePath: String
        get() = ""

    /**
     * if compress result type is Image，file info obtained after compression
     * if compress result type is Video，file info obtained after calculation
     */
    abstract val filePath: String

    /**
     * if compress result type is Image，compressed image width
     * if compress result type is Video，video Frame Image width
     */
    open var imgWidth: Int
        get() = 0
        set(value) {}

    /**
     * if compress result type is Image，compressed image height
     * if compress result type is Video，video Frame Image height
     */
    open var imgHeight: Int
        get() = 0
        set(value) {}

}
