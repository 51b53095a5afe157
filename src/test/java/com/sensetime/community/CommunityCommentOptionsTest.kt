package com.sensetime.community

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.renvizo.preview.DataTestSupport
import com.renvizo.testsupport.Backend
import com.renvizo.testsupport.Finger
import com.sensetime.community.bean.CommentDetail
import com.sensetime.community.ui.comment.CommentListFragment
import com.sensetime.community.ui.common.dialog.ListOptionsDialog
import com.sensetime.community.viewmodel.CommentViewModel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import router.RouterCore
import routing.RouteRegistry

/** Comments on the work detail page: a long press on a comment offers reply, delete (own) and report (others'). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w360dp-h780dp-xxhdpi")
class CommunityCommentOptionsTest {

    companion object {
        @ClassRule
        @JvmField
        val BACKEND = Backend()
    }

    @Before
    fun setUp() {
        CommunityTestSupport.reset()
        DataTestSupport.resetClickThrottle()
    }

    @Test
    fun longPressOffersTheOptions() {
        CommunityTestSupport.login(BACKEND, "13900001207")
        RouteRegistry.init(ApplicationProvider.getApplicationContext(), RouterCore.executor)
        // my own comment on w9001, beside the seeded one of another user (c9001)
        var mine: CommentDetail? = null
        CommentViewModel().apply { workId = "w9001" }.commitComment("我的评论", null, false, { mine = it }, {})
        CommunityTestSupport.waitFor { mine != null }

        val detail = CommunityTestSupport.openDetail("w9001")
        val comments = CommunityTestSupport.comments(detail)
        CommunityTestSupport.waitFor { comments.commentAdapter.itemCount >= 2 }

        val own = longPress(detail, comments, mine!!.replyId)
        assertEquals(listOf("REPLY", "DELETE"), options(own))
        own.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(1100) // the options dialog opens at most once a second per page
        val other = longPress(detail, comments, "c9001")
        assertEquals(listOf("REPLY", "FEEDBACK"), options(other))

        // report opens the feedback page
        Finger.tap(optionRows(other)[1])
        CommunityTestSupport.waitFor { shadowOf(detail).peekNextStartedActivity() != null }
        // the page of route /main/feedback (FeedBackActivity, unless a test put a stand-in there)
        val feedback = ARouter.getInstance().build("/main/feedback").also { LogisticsCenter.completion(it) }.destination
        assertEquals(feedback.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }

    /** Long-presses the comment row of [replyId] and returns the options dialog it opens. */
    private fun longPress(detail: ProductDetailActivity, comments: CommentListFragment, replyId: String): ListOptionsDialog {
        // position 0 of the list is the load-state header holding the work and the comment count
        val index = comments.commentAdapter.snapshot().items
            .indexOfFirst { it is CommentDetail && it.replyId == replyId }
        // the comment row's root is its content layout, which takes the long press
        CommunityTestSupport.longPress(CommunityTestSupport.row(comments.mViewDataBinding.recyclerView, index + 1))
        return detail.supportFragmentManager.fragments.filterIsInstance<ListOptionsDialog>().single()
    }

    /** The ids of the options [dialog] lists as rows. */
    private fun options(dialog: ListOptionsDialog): List<String> {
        val options = requireNotNull(dialog.arguments).getParcelableArray("extra_a")!!
            .map { (it as ListOptionsDialog.ListOption).id }
        assertEquals(options.size, optionRows(dialog).size)
        return options
    }

    private fun optionRows(dialog: ListOptionsDialog): List<View> {
        val rv = dialog.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        CommunityTestSupport.waitFor { !rv.isLayoutRequested }
        return (0 until rv.adapter!!.itemCount).map {
            val row = rv.findViewHolderForAdapterPosition(it)!!.itemView
            requireNotNull(row.findViewById<TextView>(R.id.titleView)!!.text)
            row
        }
    }
}
