package com.sensetime.community

import android.app.Application
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.renvizo.preview.DataTestSupport
import com.renvizo.testsupport.Backend
import com.sensetime.community.bean.UploadResult
import com.sensetime.community.fragment.CommunityProductFragment
import com.sensetime.community.ui.comment.CommentListFragment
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

/** J13 on the home feed page (the recommend tab of /community/main): a card opens the work's detail page, which shows its images. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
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
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val feed = CommunityProductFragment()
        home.supportFragmentManager.beginTransaction().add(android.R.id.content, feed).commitNow()
        CommunityTestSupport.waitFor { feed.mAdapter.data.isNotEmpty() }
        val list = feed.mRvList
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()
        val item = feed.mAdapter.data[0]
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.cl_root)!!.performClick()
        CommunityTestSupport.waitFor { shadowOf(home).peekNextStartedActivity() != null }
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(item.workID, intent.getStringExtra(ProductDetailActivity.INTENT_KEY_WORK_ID))

        val detail = Robolectric.buildActivity(ProductDetailActivity::class.java, intent).setup().get()
        val images = BACKEND.state().works().first { it.workID == item.workID }.imgList.size
        // The images are in the comment list's main header (ProductDetailMainView).
        val comments = ProductDetailActivity::class.java.getDeclaredField("commentListFragment")
            .apply { isAccessible = true }.get(detail) as CommentListFragment
        CommunityTestSupport.waitFor {
            comments.getMainHeader()?.getBinding()?.vpContent?.adapter?.itemCount == images
        }
    }
}
