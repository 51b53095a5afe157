package com.sensetime.community

import android.app.Application
import com.renvizo.testsupport.Backend
import com.sensetime.community.bean.CommentChildDetail
import com.sensetime.community.bean.CommentChildMore
import com.sensetime.community.bean.CommentDetail
import com.sensetime.community.bean.CommentItem
import com.sensetime.community.bean.CommentListUiState
import com.sensetime.community.viewmodel.CommentDetailsTransform
import com.sensetime.community.viewmodel.CommentViewModel
import androidx.paging.PagingData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Comments on a work: add, reply, like, delete through the comment view model, and how the list is merged. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommunityCommentsTest {

    companion object {
        @ClassRule
        @JvmField
        val BACKEND = Backend()
    }

    @Before
    fun setUp() {
        CommunityTestSupport.reset()
    }

    private fun commit(vm: CommentViewModel, text: String, replyTo: CommentItem?): CommentDetail {
        var sent: CommentDetail? = null
        var error: Throwable? = null
        vm.commitComment(text, replyTo, false, { sent = it }, { error = it })
        CommunityTestSupport.waitFor { sent != null || error != null }
        assertNull(error)
        return sent!!
    }

    /** A comment, a reply to it, a like and a delete reach the server and the list state. */
    @Test
    fun commentReplyLikeAndDelete() {
        val userId = CommunityTestSupport.login(BACKEND, "13900001202")
        val vm = CommentViewModel()
        vm.workId = "w9001"

        val comment = commit(vm, "好看", null)
        assertEquals(userId, BACKEND.state().comments().first { it.replyID == comment.replyId }.userID)
        CommunityTestSupport.waitFor { vm.commentListUiState.value.addingItems.contains(comment) }

        val reply = commit(vm, "谢谢", comment)
        val stored = BACKEND.state().comments().first { it.replyID == reply.replyId }
        assertEquals(comment.replyId, stored.rootID)
        CommunityTestSupport.waitFor { vm.commentListUiState.value.childMap[comment.replyId]?.isNotEmpty() == true }
        assertTrue(vm.commentListUiState.value.childMoreMap[comment.replyId]!!.expanded)

        var liked: Pair<Boolean, Boolean>? = null
        vm.like(comment) { like, ok -> liked = Pair(like, ok) }
        CommunityTestSupport.waitFor { liked != null }
        assertEquals(Pair(true, true), liked)
        assertEquals(true, vm.commentListUiState.value.likeMap[comment.replyId])

        vm.delete(comment)
        CommunityTestSupport.waitFor { vm.commentListUiState.value.deletingItems.contains(comment.replyId) }
        assertFalse(BACKEND.state().comments().any { it.replyID == comment.replyId })
    }

    /** The shown list puts new comments first, drops deleted ones, follows each comment with its expanded replies and applies likes. */
    @Test
    fun shownListMergesTheUiState() = runBlocking {
        val a = detail("a", likes = 1, liked = false)
        val b = detail("b", likes = 0, liked = false)
        val n = detail("n", likes = 0, liked = false)
        val child = CommentChildDetail("w", "a1", "u", "x", "", null, null, 0, false, "reply", "0", 0L,
            false, null, false, 0, "a", null, null, null, null, null)
        val more = CommentChildMore("a", 1, expanded = true, takeItemCount = 1)
        val state = CommentListUiState(
            addingItems = listOf(n),
            deletingItems = listOf("b"),
            likeMap = mutableMapOf("a" to true),
            childMap = mapOf("a" to listOf(child)),
            childMoreMap = mapOf("a" to more)
        )
        val shown = CommentDetailsTransform().invoke(PagingData.from(listOf<CommentItem>(a, b)), state)
        val items = collect(shown)
        assertEquals(listOf("n", "a", "a1", "a"), items.map {
            when (it) {
                is CommentDetail -> it.replyId
                is CommentChildDetail -> it.replyId
                is CommentChildMore -> it.replyId
            }
        })
        val likedA = items[1] as CommentDetail
        assertTrue(likedA.isLike)
        assertEquals(2, likedA.likeCount)
    }

    private fun detail(id: String, likes: Int, liked: Boolean) = CommentDetail(
        "w", id, "u", "name", "", null, null, likes, liked, "text", "0", 0L, false, null, false,
        0, null, null, null, null, null, null
    )

    private suspend fun collect(data: PagingData<CommentItem>): List<CommentItem> {
        val differ = androidx.paging.AsyncPagingDataDiffer(
            object : androidx.recyclerview.widget.DiffUtil.ItemCallback<CommentItem>() {
                override fun areItemsTheSame(oldItem: CommentItem, newItem: CommentItem) = oldItem == newItem
                override fun areContentsTheSame(oldItem: CommentItem, newItem: CommentItem) = oldItem == newItem
            },
            object : androidx.recyclerview.widget.ListUpdateCallback {
                override fun onInserted(position: Int, count: Int) {}
                override fun onRemoved(position: Int, count: Int) {}
                override fun onMoved(fromPosition: Int, toPosition: Int) {}
                override fun onChanged(position: Int, count: Int, payload: Any?) {}
            },
            kotlinx.coroutines.Dispatchers.Unconfined,
            kotlinx.coroutines.Dispatchers.Unconfined
        )
        differ.submitData(data)
        return differ.snapshot().items
    }
}
