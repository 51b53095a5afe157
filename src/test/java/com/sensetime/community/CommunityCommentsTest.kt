/*
 * Holds five tests. One end-to-end test comments, replies, likes and deletes on the work detail
 * page against the class's backend server. Three tests check how CommentInputView handles content
 * or a hint given before layout. One test checks how CommentDetailsTransform merges a page of
 * comments with the UI state. The helpers send and rowOf each wait for the page to show what they
 * need before acting, so every step depends on the one before it having reached the screen and the
 * server.
 */
package com.sensetime.community

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvizo.testsupport.Finger
import com.sensetime.community.ui.comment.CommentInputDialog
import com.sensetime.community.ui.comment.CommentInputView
import com.sensetime.community.ui.comment.CommentListFragment
import com.sensetime.community.ui.common.dialog.DoubleCheckDialog
import com.sensetime.community.ui.common.dialog.ListOptionsDialog
import com.sensetime.community.utils.ToolUtils
import com.renvizo.testsupport.Backend
import com.sensetime.community.bean.CommentChildDetail
import com.sensetime.community.bean.CommentChildMore
import com.sensetime.community.bean.CommentDetail
import com.sensetime.community.bean.CommentItem
import com.sensetime.community.bean.CommentListUiState
import com.sensetime.community.viewmodel.CommentDetailsTransform
import androidx.paging.PagingData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Comments on a work: add, reply, like, delete on its detail page, and how the list is merged. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w360dp-h780dp-xxhdpi")
class CommunityCommentsTest {

    /**
     * One server serves the whole class; the base URL property is restored when the class ends.
     */
    companion object {
        @ClassRule
        @JvmField
        val BACKEND = Backend()
    }

    @Before
    fun setUp() {
        // Runs before each test, so each test starts from reset community state and does its own
        // login if it needs one.
        CommunityTestSupport.reset()
    }

    /** Types [text] into the comment input sheet the page opened and taps its send button. */
    private fun send(detail: ProductDetailActivity, text: String) {
        // Assigned inside the wait's lambda, so after the wait it holds the sheet found on the
        // last check. singleOrNull keeps the wait going while there is no sheet, or more than one.
        var input: CommentInputDialog? = null
        CommunityTestSupport.waitFor {
            input = detail.supportFragmentManager.fragments.filterIsInstance<CommentInputDialog>().singleOrNull()
            input?.view?.isShown == true
        }
        // The text is set first and send tapped after, so the sheet posts exactly the given text.
        val sheet = input!!.requireView()
        sheet.findViewById<EditText>(R.id.editText)!!.setText(text)
        Finger.tap(sheet.findViewById(R.id.btnSend)!!)
    }

    /** The row of comment [replyId] in the page's list (after the header row). */
    private fun rowOf(comments: CommentListFragment, replyId: String): View {
        // Set inside the wait; it stays -1 until the comment appears in the paging snapshot.
        var index = -1
        CommunityTestSupport.waitFor {
            index = comments.commentAdapter.snapshot().items.indexOfFirst { it is CommentDetail && it.replyId == replyId }
            index >= 0
        }
        // The snapshot has no header, but the recycler's row 0 is the header, so snapshot index 0
        // is row 1.
        return CommunityTestSupport.row(comments.mViewDataBinding.recyclerView, index + 1)
    }

    /** On the work detail page: a comment, a reply to it, a like and a delete reach the server and the list. */
    @Test
    fun commentReplyLikeAndDelete() {
        // Checked below against the userID the server stored with the new comment.
        val userId = CommunityTestSupport.login(BACKEND, "13900001202")
        val detail = CommunityTestSupport.openDetail("w9001")
        val comments = CommunityTestSupport.comments(detail)
        // The page must have loaded at least one item before the input is opened.
        CommunityTestSupport.waitFor { comments.commentAdapter.itemCount >= 1 }

        // This tap opens the input sheet that send waits for.
        Finger.tap(detail.findViewById(R.id.ll_edit_layout)!!)
        send(detail, "好看")
        // The server is polled first; its stored comment then supplies the reply id used to find
        // the row.
        CommunityTestSupport.waitFor { BACKEND.state().comments().any { it.content == "好看" } }
        val comment = BACKEND.state().comments().first { it.content == "好看" }
        assertEquals(userId, comment.userID)
        // A comment made moments ago shows the page's "just now" time text.
        assertEquals(detail.getString(R.string.community_format_time_just_now),
            rowOf(comments, comment.replyID).findViewById<TextView>(R.id.textTime)!!.text.toString())

        Thread.sleep(1100) // the input sheet opens at most once a second per page
        Finger.tap(rowOf(comments, comment.replyID).findViewById(R.id.btnReply)!!)
        send(detail, "谢谢")
        CommunityTestSupport.waitFor { BACKEND.state().comments().any { it.content == "谢谢" } }
        // The reply's rootID must equal the comment's replyID, so the server stored the reply
        // under that comment.
        assertEquals(comment.replyID, BACKEND.state().comments().first { it.content == "谢谢" }.rootID)

        // rowOf is called again at each step because a rebind can replace the row's views after
        // each change.
        Finger.tap(rowOf(comments, comment.replyID).findViewById(R.id.likeContainer)!!)
        CommunityTestSupport.waitFor { rowOf(comments, comment.replyID).findViewById<View>(R.id.iconLike)!!.isSelected }
        // The count goes from 0 to 1 after the like.
        assertEquals("1", rowOf(comments, comment.replyID).findViewById<TextView>(R.id.textLikeCount)!!.text.toString())

        // a long press on my comment offers delete, which asks once more
        CommunityTestSupport.longPress(rowOf(comments, comment.replyID))
        // single fails if no options dialog or more than one is attached.
        val options = detail.supportFragmentManager.fragments.filterIsInstance<ListOptionsDialog>().single()
        val rows = options.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        CommunityTestSupport.waitFor { !rows.isLayoutRequested }
        // Position 1 is the second option; for your own comment the list is REPLY then DELETE, so
        // this taps delete.
        Finger.tap(rows.findViewHolderForAdapterPosition(1)!!.itemView)
        var confirm: DoubleCheckDialog? = null
        CommunityTestSupport.waitFor {
            confirm = detail.supportFragmentManager.fragments.filterIsInstance<DoubleCheckDialog>().singleOrNull()
            confirm?.view?.isShown == true
        }
        Finger.tap(confirm!!.requireView().findViewById(R.id.tv_dialog_ok)!!)
        // The test ends once the server no longer holds a comment with that id.
        CommunityTestSupport.waitFor { BACKEND.state().comments().none { it.replyID == comment.replyID } }
    }

    /** A read-only comment bar given its content before it is laid out shows it cut short. */
    @Test
    fun readOnlyContentSetBeforeLayoutIsCutShort() {
        // The bar is never attached to the activity, so it has not been laid out when its content
        // is set.
        val bar = CommentInputView(Robolectric.buildActivity(Activity::class.java).setup().get())
        bar.isEditableMode = false
        bar.inputContent = "好看"
        // Checks that only "…" is shown in place of the two-character content.
        assertEquals("…", bar.findViewById<EditText>(R.id.editText)!!.text.toString())
    }

    /** A hint given to the comment bar before it is laid out is cut short. */
    @Test
    fun hintSetBeforeLayoutIsCutShort() {
        val bar = CommentInputView(Robolectric.buildActivity(Activity::class.java).setup().get())
        // The hint is set while the bar is still unattached and not laid out.
        bar.setInputTextHint("回复 小明")
        assertEquals("…", bar.findViewById<EditText>(R.id.editText)!!.hint.toString())
    }

    /** Content given to the comment bar before it is laid out leaves a short word typed later on one line. */
    @Test
    fun contentSetBeforeLayoutLeavesALaterShortWordOnOneLine() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bar = CommentInputView(activity)
        // Empty content is set before attaching; setContentView and the idle then run the first
        // layout.
        bar.inputContent = ""
        activity.setContentView(bar)
        shadowOf(Looper.getMainLooper()).idle()
        val editText = bar.findViewById<EditText>(R.id.editText)!!
        editText.setText("好")
        // Checks that the bottom padding is ToolUtils.getDp(8) once a single character is typed.
        assertEquals(ToolUtils.getDp(8), editText.paddingBottom)
    }

    /** The shown list puts new comments first, drops deleted ones, follows each comment with its expanded replies and applies likes. */
    @Test
    fun shownListMergesTheUiState() = runBlocking {
        // a is not liked and has 1 like; the likeMap entry for "a" below marks it liked.
        val a = detail("a", likes = 1, liked = false)
        val b = detail("b", likes = 0, liked = false)
        val n = detail("n", likes = 0, liked = false)
        val child = CommentChildDetail("w", "a1", "u", "x", "", null, null, 0, false, "reply", "0", 0L,
            false, null, false, 0, "a", null, null, null, null, null)
        // An expanded "more" row for a; takeItemCount 1 matches the single child in childMap.
        val more = CommentChildMore("a", 1, expanded = true, takeItemCount = 1)
        val state = CommentListUiState(
            addingItems = listOf(n),
            deletingItems = listOf("b"),
            likeMap = mutableMapOf("a" to true),
            childMap = mapOf("a" to listOf(child)),
            childMoreMap = mapOf("a" to more)
        )
        // The page holds a and b; the state adds n, deletes b, and gives a its child, its more row
        // and its like.
        val shown = CommentDetailsTransform().invoke(PagingData.from(listOf<CommentItem>(a, b)), state)
        val items = collect(shown)
        // Expected trace: n from addingItems comes first, then a, then its child a1, then a's more
        // row, which also carries id "a"; b is dropped as deleted.
        assertEquals(listOf("n", "a", "a1", "a"), items.map {
            when (it) {
                is CommentDetail -> it.replyId
                is CommentChildDetail -> it.replyId
                is CommentChildMore -> it.replyId
            }
        })
        val likedA = items[1] as CommentDetail
        assertTrue(likedA.isLike)
        // 1 stored like + 1 from likeMap flipping a to liked = 2.
        assertEquals(2, likedA.likeCount)
    }

    /**
     * Builds a comment with the given id, like count and liked flag; all other fields are fixed.
     */
    private fun detail(id: String, likes: Int, liked: Boolean) = CommentDetail(
        "w", id, "u", "name", "", null, null, likes, liked, "text", "0", 0L, false, null, false,
        0, null, null, null, null, null, null
    )

    private suspend fun collect(data: PagingData<CommentItem>): List<CommentItem> {
        // Items count as the same only when they are equal, so both callbacks compare by equals.
        val differ = androidx.paging.AsyncPagingDataDiffer(
            object : androidx.recyclerview.widget.DiffUtil.ItemCallback<CommentItem>() {
                override fun areItemsTheSame(oldItem: CommentItem, newItem: CommentItem) = oldItem == newItem
                override fun areContentsTheSame(oldItem: CommentItem, newItem: CommentItem) = oldItem == newItem
            },
            object : androidx.recyclerview.widget.ListUpdateCallback {
                // Change notices are not needed; the items are read from the snapshot.
                override fun onInserted(position: Int, count: Int) {}
                override fun onRemoved(position: Int, count: Int) {}
                override fun onMoved(fromPosition: Int, toPosition: Int) {}
                override fun onChanged(position: Int, count: Int, payload: Any?) {}
            },
            kotlinx.coroutines.Dispatchers.Unconfined,
            kotlinx.coroutines.Dispatchers.Unconfined
        )
        differ.submitData(data)
        // The snapshot is read as soon as submitData returns.
        return differ.snapshot().items
    }
}
