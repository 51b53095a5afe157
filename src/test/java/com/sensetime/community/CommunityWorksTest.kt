package com.sensetime.community

import android.app.Application
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import com.sensetime.community.base.BaseListDataBean
import com.sensetime.community.bean.RecommendItemBean
import com.sensetime.community.bean.WorkDetail
import com.sensetime.community.utils.FollowUtils
import com.sensetime.community.viewmodel.FilterDetailListViewModel
import com.sensetime.community.viewmodel.ProductDetailViewModel
import com.sensetime.community.viewmodel.ProductListViewModel
import com.renvizo.testsupport.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J13 feed paging and work detail, likes and follows on a work, and the filter detail list. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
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

    /** Like, unlike, follow and unfollow reach the server and its counts follow them. */
    @Test
    fun likeAndFollowChangeTheServerState() {
        CommunityTestSupport.login(BACKEND, "13900001201")
        val vm = ProductDetailViewModel()
        val likes = mutableListOf<Pair<Boolean, Int>>()
        vm.mLikeLiveData.observeForever { likes.add(it) }
        val relations = mutableListOf<Pair<Boolean, Int>>()
        vm.mRelationLiveData.observeForever { relations.add(it) }

        vm.postLike("w9002", true)
        CommunityTestSupport.waitFor { likes.size == 1 }
        assertEquals(Pair(true, 200), likes[0])
        val liked = detailOf("w9002")
        assertTrue(liked.isLike)

        vm.postLike("w9002", false)
        CommunityTestSupport.waitFor { likes.size == 2 }
        assertEquals(liked.likeCount - 1, detailOf("w9002").likeCount)

        vm.postRelation("u9001", true)
        CommunityTestSupport.waitFor { relations.size == 1 }
        assertEquals(200, relations[0].second)
        assertTrue(detailOf("w9001").isFollow)
        vm.postRelation("u9001", false)
        CommunityTestSupport.waitFor { relations.size == 2 }
        assertFalse(detailOf("w9001").isFollow)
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

    /** The filter detail page lists the works made with one filter and names the filter. */
    @Test
    fun filterDetailListsWorksOfOneFilter() {
        val vm = FilterDetailListViewModel()
        vm.deviceResourceID = "1001"
        vm.workType = 1
        var list: BaseListDataBean<RecommendItemBean>? = null
        vm.loadData(owner, 1, 16, { list = it }, { throw AssertionError(it) })
        CommunityTestSupport.waitFor { list != null && vm.resourceInfo.value != null }
        val expected = BACKEND.state().works().filter { !it.deleted && it.deviceResourceID == "1001" }.map { it.workID }.toSet()
        assertEquals(expected, list!!.records!!.map { it.workID }.toSet())
        assertEquals("1001", vm.resourceInfo.value!!.resourceID)
    }
}
