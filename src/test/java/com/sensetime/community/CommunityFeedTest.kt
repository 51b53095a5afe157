package com.sensetime.community

import android.app.Application
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.renvizo.testsupport.Backend
import com.sensetime.community.base.BaseListDataBean
import com.sensetime.community.bean.RecommendItemBean
import com.sensetime.community.bean.UploadResult
import com.sensetime.community.fragment.CommunityProductFragment
import com.sensetime.community.utils.PublishManager
import com.sensetime.community.viewmodel.ProductListViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** J13 on the home feed page itself: the list fills from the server and a card's heart likes the work. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommunityFeedTest {

    companion object {
        @ClassRule
        @JvmField
        val BACKEND = Backend()
    }

    private lateinit var controller: ActivityController<AppCompatActivity>
    private lateinit var feed: CommunityProductFragment

    @Before
    fun setUp() {
        CommunityTestSupport.reset()
        // A fresh app has no publish result yet; PublishManager's singleton keeps an earlier test's
        // (from another server), which the feed would insert as a new work.
        PublishManager::class.java.getDeclaredField("stateLiveData").apply { isAccessible = true }
            .set(PublishManager.instance, MutableLiveData<UploadResult>())
        controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        feed = CommunityProductFragment()
        controller.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, feed).commitNow()
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    private fun card(position: Int): RecyclerView.ViewHolder {
        val list = feed.mRvList
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(position)!!
    }

    /** The page lists the server's works; tapping a card's heart likes that work and its count goes up by one. */
    @Test
    fun feedListsWorksAndACardLikesItsWork() {
        CommunityTestSupport.login(BACKEND, "13900001206")
        val visible = BACKEND.state().works().filter { !it.deleted }.map { it.workID }.toSet()
        CommunityTestSupport.waitFor { feed.mAdapter.data.size == visible.size }
        assertEquals(visible, feed.mAdapter.data.map { it.workID }.toSet())

        val item = feed.mAdapter.data[0]
        val before = item.likeCount
        assertTrue(!item.isLike)
        val holder = card(0)
        holder.itemView.findViewById<ImageView>(R.id.iv_love)!!.performClick()
        CommunityTestSupport.waitFor { item.isLike }
        assertEquals(before + 1, item.likeCount)
        assertEquals((before + 1).toString(), holder.itemView.findViewById<TextView>(R.id.tv_love_num)!!.text.toString())
        var page: BaseListDataBean<RecommendItemBean>? = null
        ProductListViewModel().loadData(controller.get(), 1, 16, { page = it }, { throw AssertionError(it) })
        CommunityTestSupport.waitFor { page != null }
        val stored = page!!.records!!.first { it.workID == item.workID }
        assertTrue(stored.isLike)
        assertEquals(before + 1, stored.likeCount)
    }
}
