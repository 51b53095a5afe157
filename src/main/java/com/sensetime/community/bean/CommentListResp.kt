/*
 * Wraps one page of a comment list as parsed by Gson: the main comment, its replies, page and
 * record counts, and a more-pages flag. Callers use data() to get the response only when its
 * required fields are present, or an ApiException that carries a numeric code and a message.
 */
package com.sensetime.community.bean

import com.google.gson.annotations.SerializedName
import com.sensetime.community.base.ApiException

import java.io.Serializable

data class CommentListResp<T>(
    /*主评论信息*/
    @SerializedName("commentInfo")
    val commentInfo: CommentInfo? = null,
    /*评论列表*/
    @SerializedName("records")
    val details: List<T>? = null,
    @SerializedName("pages")
    val totalPage: Int? = null,
    @SerializedName("totalRecord")
    val totalRecord: Int? = null,
    @SerializedName("hasMore")
    val hasMore: Boolean? = false
) : Serializable {

    /**
     * @return this response when comment info and total record are present
     * @throws ApiException
     */
    @Throws(ApiException::class)
    fun data(): CommentListResp<T> {
        // Nested run blocks return this response only when commentInfo and totalRecord are both
        // non-null. Inside them this is the Int, so the labelled return is needed. The details
        // list and hasMore are not checked, so null records still pass.
        commentInfo?.run {
            totalRecord?.run {
                return this@CommentListResp
            }
        }
        // The code is assigned once in each branch. Order matters: a response missing both fields
        // reports -1, not -3.
        val code: Int
        val message: String = when {
            commentInfo == null -> {
                code = -1
                "commentInfo is null"
            }
            totalRecord == null -> {
                code = -3
                "totalRecord is null"
            }
            else -> {
                code = -1000
                "data is null"
            }
        }

        // The code goes into the exception twice, once as an Int and once as its string, for
        // example -3 and "-3".
        throw ApiException(
            IllegalArgumentException(message),
            code,
            code.toString(),
            message
        )
    }

}
