/*
 * Wraps the comment endpoints of CommentService for suspend callers. The list fetches turn a
 * missing payload into an empty CommentListResp. Commit returns the payload or null. Delete and
 * like return the verified BaseData envelope. All calls share one lazily created service.
 */
package com.sensetime.community.repository

import com.renvizo.network.NetworkHolder
import com.sensetime.community.base.BaseData
import com.sensetime.community.base.BaseRepository
import com.sensetime.community.base.data
import com.sensetime.community.base.verifyBaseData
import com.sensetime.community.bean.CommentChildDetail
import com.sensetime.community.bean.CommentChildMore
import com.sensetime.community.bean.CommentCommitReq
import com.sensetime.community.bean.CommentDeleteReq
import com.sensetime.community.bean.CommentDetail
import com.sensetime.community.bean.CommentLikeReq
import com.sensetime.community.bean.CommentListResp
import com.sensetime.community.service.CommentService

class CommentRepository : BaseRepository() {

    /**
     * Created on first use, then reused by every method of this repository.
     */
    private val service: CommentService by lazy {
        return@lazy NetworkHolder.getInstance().create(CommentService::class.java)
    }

    /**
     * 查看作品的评论列表。
     */
    suspend fun fetchCommentList(
        workId: String?, pageNo: Int, pageSize: Int = 15, focusReplyId: String?
    ): CommentListResp<CommentDetail> {
        // When data() yields null, a default CommentListResp is returned instead, so the result is
        // never null.
        return service.fetchCommentList(workId, pageNo, pageSize, focusReplyId).data()
            ?: CommentListResp<CommentDetail>()
    }

    /**
     * 查看评论的回复列表。
     */
    suspend fun fetchChildCommentList(
        replyId: String?, pageNo: Int, pageSize: Int = CommentChildMore.PAGE_CHILDREN_SIZE, focusReplyId: String?
    ): CommentListResp<CommentChildDetail> {
        val resp = service.fetchChildCommentList(replyId, pageNo, pageSize, focusReplyId)
        // A missing payload, commentInfo or rootId skips this block and falls through to the empty
        // response below.
        resp.data()?.let {
            it.commentInfo?.rootId?.let { rootId ->
                // 给每条回复补上根评论 ID
                return@fetchChildCommentList it.copy(details = buildList {
                    // A null details list yields an empty list rather than null.
                    it.details?.forEach { detail ->
                        add(detail.copy(rootIdInner = rootId))
                    }
                })
            }
        }
        return CommentListResp<CommentChildDetail>()
    }

    /**
     * 创建评论/回复
     */
    suspend fun commitComment(workId: String?, replyId: String?, content: String?): CommentDetail? {
        return service.commitComment(CommentCommitReq(workId, replyId, content)).data()
    }

    /**
     * 删除个人发表的评论
     */
    suspend fun deleteComment(workId: String?, replyId: String?): BaseData<String> {
        return service.deleteComment(CommentDeleteReq(workId, replyId)).verifyBaseData()
    }

    /**
     * 点赞/取消点赞评论
     */
    suspend fun likeComment(
        workId: String?, replyId: String?, enable: Boolean
    ): BaseData<String> {
        return service.likeComment(CommentLikeReq(workId, replyId, enable)).verifyBaseData()
    }
}
