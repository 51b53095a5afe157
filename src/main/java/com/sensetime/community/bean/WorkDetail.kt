/*
 * Mutable, serializable bean carrying one work's content, author data, counters and flags, plus a
 * nested image item. ImageItemInWork maps its optional ImageInfo onto the size and path properties
 * of BaseImageInfo. Its getters fall back to 0 or an empty string when data is missing. Its size
 * setters create an ImageInfo on first write, so width and height can be set in either order.
 */
package com.sensetime.community.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import java.io.Serializable

import kotlinx.parcelize.Parcelize

class WorkDetail : Serializable {

    // 作品ID
    var workID:String? = null
    // 作品类型
    var workType:Int = 1
    // 作品标题
    var title: String? = null
    var contentTxt:String? = null
    // 作品所含的图片集合
    var imgList:MutableList<ImageItemInWork>? = null
    // 视频的水印视频地址
    var watermarkVideoUrl:String? = null

    var publish:Boolean = false
    var authorID:String? = null
    var isAuthor:Boolean = false
    // 作者名称
    var authorName:String? = null
    var authorAvatar:String? = null
    var publishTime:Long? = null
    var likeCount:Int = 0
    var isLike:Boolean = false
    var commentCount:Int = 0
    var isTop:Boolean  = false
    var shareCount:Int = 0
    var remakeCount:Int = 0
    var code:String? = null

    // 作品绑定的活动
    var activityDataInfo:ActivityItem? = null

    var deviceResourceInfo: DeviceResourceInfo? = null

    var isPopularTag:Boolean = false
    var popularTag:String? = null
    var orderScore:String? = null

    // 关注状态
    var followStatus: Int = 0
    var isFollow:Boolean = false


    @Parcelize
    class ImageItemInWork(
        var thumbUrl:String? = null,  // 缩略图
        var imgUrl:String? = null,
        var imgID:String? = null,
        var imgInfo:ImageInfo? = null,
        var deviceResourceInfo: DeviceResourceInfo? = null,
        var workType: Int = 1
    ) : BaseImageInfo(), Serializable {

        /**
         * Width lives in imgInfo rather than in a field of its own; for example, setting 720 on an
         * item with no imgInfo creates one and stores 720, and later reads return 720.
         */
        override var imgWidth: Int
            get() {
                imgInfo?.let {
                    return it.width
                }
                return 0
            }
            set(width) {
                if (imgInfo == null) {
                    imgInfo = ImageInfo()
                }
                imgInfo!!.width = width
            }

        override var imgHeight: Int
            get() {
                imgInfo?.let {
                    return it.height
                }
                return 0
            }
            set(height) {
                if (imgInfo == null) {
                    imgInfo = ImageInfo()
                }
                imgInfo!!.height = height
            }

        /**
         * Null and empty imgUrl both give "", so callers always get a non-null path.
         */
        override val filePath: String
            get() {
                if (TextUtils.isEmpty(imgUrl)) {
                    return ""
                }
                return imgUrl!!
            }

        /**
         * Only null maps to ""; an empty thumbUrl passes through unchanged.
         */
        override val thumbnailFilePath: String
            get() {
                return thumbUrl ?: run { "" }
            }
    }
}
