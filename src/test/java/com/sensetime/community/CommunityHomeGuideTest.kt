/*
 * Two tests on CommunityHomeActivity. The first reaches it by the "/community/main" route, waits
 * until a CustomGuideHelper.GuideOverlayView sits in the content frame, lets four seconds of
 * looper time pass, and checks the home neither started a page nor finished before a tap on the
 * camera button starts PreviewActivity. The second builds the home with a "segment" extra, then
 * delivers a new intent asking for page 1 and checks the pager moved there. With no @Before, each
 * test calls reset itself.
 */
package com.sensetime.community

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.launcher.ARouter
import com.renvizo.common.widget.CustomGuideHelper
import com.renvizo.preview.PreviewActivity
import com.renvizo.testsupport.Backend
import com.renvizo.testsupport.Finger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import router.RouterCore
import routing.RouteRegistry
import java.time.Duration

/** The community home (/community/main) shows its camera guide and stays open; a tap on the camera button leaves for the camera. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w360dp-h780dp-xxhdpi")
class CommunityHomeGuideTest {

    companion object {
        @ClassRule
        @JvmField
        val BACKEND = Backend()
    }

    @Test
    fun theCameraGuideShowsAndTheHomeStaysOpenUntilTheCameraIsTapped() {
        // reset hands back the application context, which the route table and the intents below
        // use.
        val context = CommunityTestSupport.reset()
        RouteRegistry.init(context, RouterCore.executor)
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build("/community/main").navigation(from)
        // Navigation only records a start on the shadow; the home is built here from that recorded
        // intent.
        val home = Robolectric.buildActivity(CommunityHomeActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()

        // The guide shows three seconds after the home opens.
        val content = home.findViewById<ViewGroup>(android.R.id.content)!!
        // The overlay is attached straight into android.R.id.content, so only that frame's direct
        // children are searched.
        CommunityTestSupport.waitFor { (0 until content.childCount).any { content.getChildAt(it) is CustomGuideHelper.GuideOverlayView } }
        // Four more seconds pass with the guide up; after them no page may have been started and
        // the home may not be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertNull(shadowOf(home).peekNextStartedActivity())
        assertFalse(home.isFinishing)

        Finger.tap(home.findViewById<View>(R.id.iv_go_camara))
        val camera = shadowOf(home).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, camera.component!!.className)
    }

    /** Opened from a push, then brought forward asking for my page, the home shows my page. */
    @Test
    fun aLaterIntentAfterAPushOpensTheAskedPage() {
        val context = CommunityTestSupport.reset()
        CommunityTestSupport.login(BACKEND, "13900001208")
        RouteRegistry.init(context, RouterCore.executor)
        val push = Intent(context, CommunityHomeActivity::class.java).putExtra("segment", "1")
        // The controller is kept so a second intent can be delivered to the same running activity.
        val controller = Robolectric.buildActivity(CommunityHomeActivity::class.java, push).setup()
        val pager = controller.get().findViewById<ViewPager2>(R.id.vp_home)!!
        // Waiting for the pager's adapter means the new intent reaches a home whose pages already
        // exist.
        CommunityTestSupport.waitFor { pager.adapter != null }
        // newIntent delivers this intent to the live activity through onNewIntent, asking for page
        // 1.
        controller.newIntent(Intent(context, CommunityHomeActivity::class.java).putExtra(CommunityHomeActivity.PAGE_NUMBER, 1))
        // Posted work runs before currentItem is read, so the page switch has finished.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pager.currentItem)
    }
}
