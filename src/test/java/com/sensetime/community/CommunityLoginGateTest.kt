/*
 * Takes a follow from logged out to logged in. FollowersAndFansActivity opens on tab 1 for u9001;
 * once the shown PersonFansFragment lists u9002, a tap on that row's follow button must start
 * LoginActivity and leave followStatus at NO. Pausing the activity, logging in through the Backend
 * and resuming must then turn the status to YES, and a server query of u9002's fans through
 * PersonFansViewModel must include the new user.
 */
package com.sensetime.community

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import com.renvizo.testsupport.Backend
import com.renvizo.testsupport.Finger
import com.sensetime.community.base.BaseListDataBean
import com.sensetime.community.bean.RecommendUser
import com.sensetime.community.fragment.PersonFansFragment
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

/** Acting while logged out: a follow button in a fans list opens the login screen first, and the follow is sent once logged in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w360dp-h780dp-xxhdpi")
class CommunityLoginGateTest {

    companion object {
        @ClassRule
        @JvmField
        val BACKEND = Backend()
    }

    @Test
    fun followWhileLoggedOutGoesThroughLoginFirst() {
        CommunityTestSupport.reset()
        // the fans list of u9001, as its profile's fan count opens it; u9002 is one of them
        val intent = Intent(ApplicationProvider.getApplicationContext(), FollowersAndFansActivity::class.java)
            .putExtra(FollowersAndFansActivity.KEY_TARGET_USER_ID, "u9001")
            .putExtra(FollowersAndFansActivity.KEY_SELECTED_INDEX, 1)
        // The controller is kept so pause and resume can mirror the login screen covering and then
        // uncovering the page.
        val controller = Robolectric.buildActivity(FollowersAndFansActivity::class.java, intent).setup()
        val activity = controller.get()
        var fans: PersonFansFragment? = null
        // The fragment is looked up again on each poll, as the pager may not have created or
        // resumed it by the first one.
        CommunityTestSupport.waitFor {
            fans = CommunityTestSupport.shown<PersonFansFragment>(activity)
            fans?.mAdapter?.data?.any { it.userID == "u9002" } == true
        }
        // The row is found by user id rather than taken as 0, since its place follows the server's
        // list order.
        val index = fans!!.mAdapter.data.indexOfFirst { it.userID == "u9002" }
        val fan = fans!!.mAdapter.data[index]
        assertEquals(RecommendUser.FOLLOW_STATUS_NO, fan.followStatus)
        val button = CommunityTestSupport.row(fans!!.mRvList, index).findViewById<TextView>(R.id.tv_follow_btn)!!

        Finger.tap(button)
        // The tap only opens the login screen; no follow has been sent yet.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // the login screen covers the page; it resumes once the user has logged in
        controller.pause()
        // Two seconds pass while paused and the status must still be NO, so nothing was sent
        // before the login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(RecommendUser.FOLLOW_STATUS_NO, fan.followStatus)
        // login stores the tokens and user id in TokenRequest's preferences; the returned id is
        // checked at the end.
        val userId = CommunityTestSupport.login(BACKEND, "13900001205")
        controller.resume()
        // The wait ends on any change, and the next assert then requires YES exactly.
        CommunityTestSupport.waitFor { fan.followStatus != RecommendUser.FOLLOW_STATUS_NO }
        assertEquals(RecommendUser.FOLLOW_STATUS_YES, fan.followStatus)

        var page: BaseListDataBean<RecommendUser>? = null
        // Loads page 1 (16 per page) of u9002's fans straight from the server, apart from the
        // screen; an error fails the test.
        PersonFansViewModel().apply { targetUserID = "u9002" }
            .loadData(ProcessLifecycleOwner.get(), 1, 16, { page = it }, { throw AssertionError(it) })
        CommunityTestSupport.waitFor { page != null }
        assertTrue(page!!.records!!.any { it.userID == userId })
    }
}
