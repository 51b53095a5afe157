/*
 * Checks two navigations from a plain Activity once the route table is registered: the
 * "/community/main" route must start CommunityHomeActivity, and MyWorkAdapter.gotoFeedback on an
 * empty RecommendItemBean must start FeedBackActivity. No Backend or reset is used.
 */
package com.sensetime.community

import android.app.Activity
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.sensetime.community.adapter.MyWorkAdapter
import com.sensetime.community.bean.RecommendItemBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import router.RouterCore
import routing.RouteRegistry

/** The camera screen's entry route opens the community home, and reporting a work opens the feedback page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommunityRoutesTest {

    @Test
    fun entryAndReportFollowTheirRoutes() {
        RouteRegistry.init(ApplicationProvider.getApplicationContext(), RouterCore.executor)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        ARouter.getInstance().build("/community/main").navigation(activity)
        // Each start is awaited, then taken with nextStartedActivity, so the second check sees
        // only the feedback start.
        CommunityTestSupport.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(CommunityHomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // A new adapter and a default bean are enough; no list or work data is needed to reach the
        // feedback page.
        MyWorkAdapter().gotoFeedback(activity, RecommendItemBean())
        CommunityTestSupport.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(com.renvizo.main.FeedBackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
