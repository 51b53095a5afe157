/*
 * Serializable feed item for one work, mapped by Gson: author, title, media URLs, counts and
 * viewer-state flags. Annotated fields bind to JSON keys of the same name; deviceResourceInfo,
 * activityData and isNewPublish have no explicit key.
 */
package com.sensetime.community.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RecommendItemBean : Serializable {
    @SerializedName("authorID")
    var authorID: String? = null

    @SerializedName("authorName")
    var authorName: String? = null

    @SerializedName("authorAvatar")
    var authorAvatar: String? = null

    @SerializedName("workID")
    var workID: String? = null

    @SerializedName("title")
    var title: String? = null

    /**
     * The class has a no-argument constructor, so Gson runs these initializers and an absent key
     * leaves 0 or false.
     */
    @SerializedName("workType")
    var workType: Int = 0

    @SerializedName("imgInfo")
    var imgInfo: ImageInfo? = null

    @SerializedName("likeCount")
    var likeCount: Int = 0

    @SerializedName("isTop")
    var isTop: Boolean = false

    @SerializedName("orderScore")
    var orderScore: String? = null

    @SerializedName("popularTag")
    var popularTag: String? = null

    @SerializedName("isFollow")
    var isFollow: Boolean = false

    @SerializedName("isLike")
    var isLike: Boolean = false

    @SerializedName("isAuthor")
    var isAuthor: Boolean = false

    @SerializedName("isPopularTag")
    var isPopularTag: Boolean = false

    @SerializedName("coverPicUrl")
    var coverPicUrl: String? = null

    /**
     * Both URL fields are nullable, so a work may come without a cover or a watermarked video.
     */
    @SerializedName("watermarkVideoUrl")
    var watermarkVideoUrl: String? = null

    @SerializedName("publish")
    var publish: Boolean = false

    // 设备关联资源详情
    var deviceResourceInfo: DeviceResourceInfo? = null

    // 关联活动信息
    var activityData: ActivityData? = null

    // 记录是否为新发布的内容
    var isNewPublish = false

    @SerializedName("code")
    var code: String? = null
}
