package com.sensetime.community

import android.app.Application
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.renvizo.testsupport.Backend
import com.renvizo.testsupport.Finger
import com.sensetime.community.base.BaseListDataBean
import com.sensetime.community.bean.RecommendItemBean
import com.sensetime.community.bean.UploadResult
import com.sensetime.community.utils.PublishManager
import com.sensetime.community.viewmodel.ProductListViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The community home's feed ("For you"): the list fills from the server and a card's heart likes the work. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w360dp-h780dp-xxhdpi")
class CommunityFeedTest {

    companion object {
        @ClassRule
        @JvmField
        val BACKEND = Backend()
    }

    @Before
    fun setUp() {
        CommunityTestSupport.reset()
        // A fresh app has no publish result yet; PublishManager's singleton keeps an earlier test's
        // (from another server), which the feed would insert as a new work.
        PublishManager::class.java.getDeclaredField("stateLiveData").apply { isAccessible = true }
            .set(PublishManager.instance, MutableLiveData<UploadResult>())
    }

    /** The page lists the server's works; tapping a card's heart likes that work and its count goes up by one. */
    @Test
    fun feedListsWorksAndACardLikesItsWork() {
        CommunityTestSupport.login(BACKEND, "13900001206")
        val home = CommunityTestSupport.openHome()
        val feed = CommunityTestSupport.openFeed(home)
        val visible = BACKEND.state().works().filter { !it.deleted }.map { it.workID }.toSet()
        CommunityTestSupport.waitFor { feed.mAdapter.data.size == visible.size }
        assertEquals(visible, feed.mAdapter.data.map { it.workID }.toSet())

        val item = feed.mAdapter.data[0]
        val before = item.likeCount
        assertTrue(!item.isLike)
        val card = CommunityTestSupport.row(feed.mRvList, 0)
        Finger.tap(card.findViewById(R.id.iv_love)!!)
        CommunityTestSupport.waitFor { item.isLike }
        assertEquals(before + 1, item.likeCount)
        assertEquals((before + 1).toString(), card.findViewById<TextView>(R.id.tv_love_num)!!.text.toString())
        var page: BaseListDataBean<RecommendItemBean>? = null
        ProductListViewModel().loadData(home, 1, 16, { page = it }, { throw AssertionError(it) })
        CommunityTestSupport.waitFor { page != null }
        val stored = page!!.records!!.first { it.workID == item.workID }
        assertTrue(stored.isLike)
        assertEquals(before + 1, stored.likeCount)
    }
}
