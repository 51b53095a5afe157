package com.sensetime.community

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvizo.testsupport.Backend
import com.sensetime.community.adapter.FollowUserAdapter
import com.sensetime.community.base.BaseListDataBean
import com.sensetime.community.bean.RecommendUser
import com.sensetime.community.viewmodel.PersonFansViewModel
import com.sensetime.login.oneclicklogin.views.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Acting while logged out: the follow button opens the login screen first, and the follow is sent once logged in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommunityLoginGateTest {

    companion object {
        @ClassRule
        @JvmField
        val BACKEND = Backend()
    }

    @Test
    fun followWhileLoggedOutGoesThroughLoginFirst() {
        CommunityTestSupport.reset()
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = controller.get()
        val fans = PersonFansViewModel()
        val author = RecommendUser("u9001", "author", "", 0, RecommendUser.FOLLOW_STATUS_NO)
        val adapter = FollowUserAdapter { params, ok, failed -> fans.postRelationReceive(params, ok, failed) }
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        list.adapter = adapter
        activity.setContentView(list)
        adapter.setList(listOf(author))
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        val button = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_follow_btn)!!

        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // the login screen covers the page; it resumes once the user has logged in
        controller.pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(RecommendUser.FOLLOW_STATUS_NO, author.followStatus)
        val userId = CommunityTestSupport.login(BACKEND, "13900001205")
        controller.resume()
        CommunityTestSupport.waitFor { author.followStatus != RecommendUser.FOLLOW_STATUS_NO }
        assertEquals(RecommendUser.FOLLOW_STATUS_YES, author.followStatus)

        var page: BaseListDataBean<RecommendUser>? = null
        PersonFansViewModel().apply { targetUserID = "u9001" }
            .loadData(ProcessLifecycleOwner.get(), 1, 16, { page = it }, { throw AssertionError(it) })
        CommunityTestSupport.waitFor { page != null }
        assertTrue(page!!.records!!.any { it.userID == userId })
    }
}
