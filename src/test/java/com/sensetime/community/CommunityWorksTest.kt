package com.sensetime.community

import android.app.Application
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import com.sensetime.community.base.BaseListDataBean
import com.sensetime.community.bean.RecommendItemBean
import com.sensetime.community.bean.WorkDetail
import com.sensetime.community.utils.FollowUtils
import com.sensetime.community.viewmodel.ProductDetailViewModel
import com.sensetime.community.viewmodel.ProductListViewModel
import com.renvizo.preview.DataTestSupport
import com.renvizo.testsupport.Backend
import com.renvizo.testsupport.Finger
import com.sensetime.community.fragment.FilterDetailListFragment
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Community feed paging and work detail, likes and follows on a work's page, and the filter detail page it opens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w360dp-h780dp-xxhdpi")
class CommunityWorksTest {

    companion object {
        @ClassRule
        @JvmField
        val BACKEND = Backend()
    }

    private val owner = ProcessLifecycleOwner.get()

    @Before
    fun setUp() {
        CommunityTestSupport.reset()
    }

    private fun loadPage(vm: ProductListViewModel, page: Int, size: Int): BaseListDataBean<RecommendItemBean> {
        var result: BaseListDataBean<RecommendItemBean>? = null
        vm.loadData(owner, page, size, { result = it }, { throw AssertionError("page $page failed: $it") })
        CommunityTestSupport.waitFor { result != null }
        return result!!
    }

    /** The feed comes page by page from /social/recommend/list until the server says there is no more. */
    @Test
    fun feedListsWorksPageByPage() {
        val vm = ProductListViewModel()
        val first = loadPage(vm, 1, 2)
        val second = loadPage(vm, 2, 2)
        assertEquals(2, first.records!!.size)
        assertTrue(first.hasMore)
        assertFalse(second.hasMore)
        val ids = (first.records!! + second.records!!).map { it.workID }
        assertEquals(BACKEND.state().works().filter { !it.deleted }.size, ids.toSet().size)
    }

    /** A work's detail carries its images, author and counts. */
    @Test
    fun workDetailCarriesItsImages() {
        val vm = ProductDetailViewModel()
        vm.requestWorkDetail(owner, "w9001", "home")
        var detail: WorkDetail? = null
        vm.mWorkDetailLiveData.observeForever { detail = it }
        CommunityTestSupport.waitFor { detail != null }
        assertEquals("w9001", detail!!.workID)
        assertEquals("u9001", detail!!.authorID)
        assertFalse(detail!!.imgList!!.isEmpty())
        assertTrue(detail!!.imgList!![0].filePath.isNotEmpty())
    }

    /** On the work detail page, the heart likes and unlikes and the follow button follows and unfollows the author. */
    @Test
    fun likeAndFollowChangeTheServerState() {
        CommunityTestSupport.login(BACKEND, "13900001201")
        val likes = CommunityTestSupport.openDetail("w9002")
        val before = detailOf("w9002").likeCount
        Finger.tap(likes.findViewById(R.id.ll_love_content)!!)
        CommunityTestSupport.waitFor { detailOf("w9002").isLike }
        assertEquals(before + 1, detailOf("w9002").likeCount)
        CommunityTestSupport.waitFor { likes.findViewById<View>(R.id.ll_love_content)!!.isEnabled }
        DataTestSupport.resetClickThrottle()
        Finger.tap(likes.findViewById(R.id.ll_love_content)!!)
        CommunityTestSupport.waitFor { !detailOf("w9002").isLike }
        assertEquals(before, detailOf("w9002").likeCount)

        val follows = CommunityTestSupport.openDetail("w9001")
        Finger.tap(follows.findViewById(R.id.tv_follow)!!)
        CommunityTestSupport.waitFor { detailOf("w9001").isFollow }
        // the page takes the server's reply before the second tap, as the user sees the button followed
        CommunityTestSupport.waitFor { follows.findViewById<View>(R.id.tv_follow)!!.isSelected }
        DataTestSupport.resetClickThrottle()
        Finger.tap(follows.findViewById(R.id.tv_follow)!!)
        CommunityTestSupport.waitFor { !detailOf("w9001").isFollow }
    }

    private fun detailOf(workId: String): WorkDetail {
        val vm = ProductDetailViewModel()
        var detail: WorkDetail? = null
        vm.mWorkDetailLiveData.observeForever { detail = it }
        vm.requestWorkDetail(owner, workId, "home")
        CommunityTestSupport.waitFor { detail != null }
        return detail!!
    }

    /** The follow button's state after a follow or unfollow reply: follow / followed / mutual / follow back. */
    @Test
    fun followButtonFollowsTheRelation() {
        val button = TextView(ApplicationProvider.getApplicationContext())
        assertEquals(2, FollowUtils.updateByFollowStatusAndRelationReceive(button, 1, true))
        assertEquals("Following", button.text.toString())
        assertEquals(1, FollowUtils.updateByFollowStatusAndRelationReceive(button, 2, false))
        assertEquals(3, FollowUtils.updateByFollowStatusAndRelationReceive(button, 4, true))
        assertTrue(button.isSelected)
        assertEquals(4, FollowUtils.updateByFollowStatusAndRelationReceive(button, 3, false))
        assertFalse(button.isSelected)
    }

    /** A work's filter chip opens the filter detail page, which lists the works made with that filter. */
    @Test
    fun filterChipListsWorksOfOneFilter() {
        val detail = CommunityTestSupport.openDetail("w9001")
        val chip = detail.findViewById<View>(R.id.ll_filter_layout)!!
        CommunityTestSupport.waitFor { chip.isShown }
        Finger.tap(chip)
        CommunityTestSupport.waitFor { shadowOf(detail).peekNextStartedActivity() != null }
        val intent = shadowOf(detail).nextStartedActivity
        assertEquals(FilterDetailActivity::class.java.name, intent.component!!.className)
        val filter = Robolectric.buildActivity(FilterDetailActivity::class.java, intent).setup().get()
        val expected = BACKEND.state().works().filter { !it.deleted && it.deviceResourceID == "1001" }.map { it.workID }.toSet()
        var list: FilterDetailListFragment? = null
        CommunityTestSupport.waitFor {
            list = CommunityTestSupport.shown<FilterDetailListFragment>(filter)
            list?.mAdapter?.data?.size == expected.size
        }
        assertEquals(expected, list!!.mAdapter.data.map { it.workID }.toSet())
        // the panel slides from anchored to expanded on the frames it draws (Robolectric draws none):
        // draw them until it is expanded, as the user waits for it; anchored, the card lies below the panel's bottom
        val frame = Canvas()
        CommunityTestSupport.waitFor {
            filter.window.decorView.draw(frame)
            filter.splSliding!!.panelState == SlidingUpPanelLayout.PanelState.EXPANDED
        }
        // the first work's card lies on the screen, below the page's title bar
        Finger.tap(CommunityTestSupport.row(list!!.mRvList, 1).findViewById(R.id.cl_root)!!)
        CommunityTestSupport.waitFor { shadowOf(filter).peekNextStartedActivity() != null }
        assertEquals(ProductDetailActivity::class.java.name, shadowOf(filter).nextStartedActivity.component!!.className)
        // the title bar's back button closes the page
        Finger.tap(filter.findViewById(R.id.iv_back)!!)
        assertTrue(filter.isFinishing)
    }
}
