package com.sensetime.community

import android.app.Activity
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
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

    /** Where /main/feedback (the settings part's page) leads in this test. */
    class FeedbackPage : Activity()

    @Test
    fun entryAndReportFollowTheirRoutes() {
        RouteRegistry.init(ApplicationProvider.getApplicationContext(), RouterCore.executor)
        ARouter.getInstance().addRouteGroup(IRouteGroup { atlas ->
            atlas["/main/feedback"] = RouteMeta.build(RouteType.ACTIVITY, FeedbackPage::class.java,
                "/main/feedback", "main", null, -1, Int.MIN_VALUE)
        })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        ARouter.getInstance().build("/community/main").navigation(activity)
        CommunityTestSupport.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(CommunityHomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        MyWorkAdapter().gotoFeedback(activity, RecommendItemBean())
        CommunityTestSupport.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(FeedbackPage::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
