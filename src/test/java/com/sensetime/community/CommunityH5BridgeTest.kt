/*
 * Drives the community web page from route to native bridge: ARouter navigation from a plain
 * Activity starts CommunityWebViewActivity, the test builds that activity from the recorded
 * intent, finds its one CommunityH5WebView fragment and WebView, and calls the JavaScript
 * interface registered as "_dsbridge" the way page script would. The call must reply with code 0
 * and make the page start ProductDetailActivity with the post id as its work id.
 */
package com.sensetime.community

import android.app.Activity
import android.app.Application
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.renvizo.preview.DataTestSupport
import com.renvizo.testsupport.Backend
import com.sensetime.community.fragment.CommunityH5WebView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import router.RouterCore
import routing.RouteRegistry

/** The community H5 page (/community/webView): its SocialActivity bridge, called as the page calls it, opens a work's detail page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommunityH5BridgeTest {

    companion object {
        @ClassRule
        @JvmField
        val BACKEND = Backend()
    }

    /**
     * Each test starts from cleared preferences, logged out, with the click throttle's state
     * reset.
     */
    @Before
    fun setUp() {
        CommunityTestSupport.reset()
        DataTestSupport.resetClickThrottle()
    }

    @Test
    fun socialActivityBridgeOpensTheWorkDetail() {
        // The route table is registered before the ARouter build below resolves its path.
        RouteRegistry.init(ApplicationProvider.getApplicationContext(), RouterCore.executor)
        val start = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build("/community/webView")
            .withString("web_url", BACKEND.baseUrl() + "h5/activity")
            .withString("web_title", "活动")
            .navigation(start)
        // waitFor idles the main looper until the shadow records the start, instead of reading it
        // at once.
        CommunityTestSupport.waitFor { shadowOf(start).peekNextStartedActivity() != null }
        val intent = shadowOf(start).nextStartedActivity
        assertEquals(CommunityWebViewActivity::class.java.name, intent.component!!.className)

        val page = Robolectric.buildActivity(CommunityWebViewActivity::class.java, intent).setup().get()
        // single() fails the test if the page hosts no CommunityH5WebView or more than one.
        val h5 = page.supportFragmentManager.fragments.filterIsInstance<CommunityH5WebView>().single()
        val web = h5.requireView().findViewById<WebView>(com.renvizo.base.R.id.webview)!!
        // This is the object added to the WebView under that name; its class is not referenced
        // here, so call(String, String) is reached by reflection.
        val bridge = shadowOf(web).getJavascriptInterface("_dsbridge")
        // The first argument is the namespaced method name, the second the JSON the page sends:
        // data carries postid and _dscbstub names the callback.
        val reply = bridge.javaClass.getMethod("call", String::class.java, String::class.java).invoke(bridge,
            "${CommunityH5WebView.NS}.h5ToNative_openSocialDetailPage",
            "{\"data\":{\"postid\":\"w9001\"},\"_dscbstub\":\"cb1\"}") as String
        assertEquals(0, org.json.JSONObject(reply).getInt("code"))

        // The detail page is started later, so the test waits for it again.
        CommunityTestSupport.waitFor { shadowOf(page).peekNextStartedActivity() != null }
        val detail = shadowOf(page).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, detail.component!!.className)
        // The postid sent through the bridge arrives as the INTENT_KEY_WORK_ID extra.
        assertEquals("w9001", detail.getStringExtra(ProductDetailActivity.INTENT_KEY_WORK_ID))
    }
}
