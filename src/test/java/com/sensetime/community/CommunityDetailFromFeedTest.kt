package com.sensetime.community

import android.app.Application
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.renvizo.preview.DataTestSupport
import com.renvizo.testsupport.Backend
import com.renvizo.testsupport.Finger
import com.sensetime.community.bean.UploadResult
import com.sensetime.community.fragment.FullImageActivity
import com.sensetime.community.utils.PublishManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The community home feed ("For you" of /community/main): a card opens the work's detail page, which shows its images. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w360dp-h780dp-xxhdpi")
class CommunityDetailFromFeedTest {

    companion object {
        @ClassRule
        @JvmField
        val BACKEND = Backend()
    }

    @Before
    fun setUp() {
        CommunityTestSupport.reset()
        DataTestSupport.resetClickThrottle()
        // PublishManager's singleton keeps an earlier test's publish result (see CommunityFeedTest).
        PublishManager::class.java.getDeclaredField("stateLiveData").apply { isAccessible = true }
            .set(PublishManager.instance, MutableLiveData<UploadResult>())
    }

    @Test
    fun feedCardOpensTheWorkDetailWithItsImages() {
        val home = CommunityTestSupport.openHome()
        val feed = CommunityTestSupport.openFeed(home)
        val item = feed.mAdapter.data[0]
        Finger.tap(CommunityTestSupport.row(feed.mRvList, 0).findViewById(R.id.cl_root)!!)
        val intent = CommunityTestSupport.started(home, ProductDetailActivity::class.java)
        assertEquals(item.workID, intent.getStringExtra(ProductDetailActivity.INTENT_KEY_WORK_ID))

        val detail = Robolectric.buildActivity(ProductDetailActivity::class.java, intent).setup().get()
        val images = BACKEND.state().works().first { it.workID == item.workID }.imgList.size
        // The images are in the comment list's main header (ProductDetailMainView).
        val comments = CommunityTestSupport.comments(detail)
        CommunityTestSupport.waitFor {
            comments.getMainHeader()?.getBinding()?.vpContent?.adapter?.itemCount == images
        }
        // the image is on the screen: a tap on it opens the full-screen viewer
        Finger.tap(detail.findViewById<View>(R.id.vp_content)!!)
        CommunityTestSupport.waitFor { shadowOf(detail).peekNextStartedActivity() != null }
        assertEquals(FullImageActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }
}
