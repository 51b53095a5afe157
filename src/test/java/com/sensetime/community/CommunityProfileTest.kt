package com.sensetime.community

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import com.renvizo.testsupport.Backend
import com.sensetime.community.base.BaseListDataBean
import com.sensetime.community.bean.RecommendItemBean
import com.sensetime.community.bean.RecommendUser
import com.sensetime.community.bean.UpdateUserInfoResult
import com.sensetime.community.ui.common.viewmodel.RefreshLoadViewModel
import com.sensetime.community.viewmodel.EditMyInfoViewModel
import com.sensetime.community.viewmodel.LikeProductListViewModel
import com.sensetime.community.viewmodel.MyProductListViewModel
import com.sensetime.community.viewmodel.OssUploadViewModel
import com.sensetime.community.viewmodel.PersonFansViewModel
import com.sensetime.community.viewmodel.PersonFollowersViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** Profiles: a user's works, likes, follows and fans, and editing my info with an uploaded avatar. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommunityProfileTest {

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

    private fun <T> firstPage(vm: RefreshLoadViewModel<T>): List<T> {
        var page: BaseListDataBean<T>? = null
        vm.loadData(owner, 1, 16, { page = it }, { throw AssertionError(it) })
        CommunityTestSupport.waitFor { page != null }
        return page!!.records ?: emptyList()
    }

    /** The user page lists the author's works and likes, whom they follow and who follows them. */
    @Test
    fun userPageListsWorksLikesFollowsAndFans() {
        val works = firstPage(MyProductListViewModel().apply { userId = "u9001" })
        val expected = BACKEND.state().works().filter { !it.deleted && it.authorID == "u9001" }.map { it.workID }.toSet()
        assertEquals(expected, works.map(RecommendItemBean::workID).toSet())

        val likes = firstPage(LikeProductListViewModel().apply { userId = "u9002" })
        assertTrue(likes.isNotEmpty())

        val follows: List<RecommendUser> = firstPage(PersonFollowersViewModel().apply { targetUserID = "u9002" })
        val fans: List<RecommendUser> = firstPage(PersonFansViewModel().apply { targetUserID = "u9001" })
        assertTrue(follows.any { it.userID == "u9001" })
        assertTrue(fans.any { it.userID == "u9002" })
    }

    /** A cropped avatar goes to OSS through /sts, then the new nickname, text and avatar URL are saved. */
    @Test
    fun editMyInfoUploadsTheAvatarAndSavesTheProfile() {
        val userId = CommunityTestSupport.login(BACKEND, "13900001203")
        val context: Context = ApplicationProvider.getApplicationContext()
        val file = File(context.cacheDir, "avatar.png")
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        val upload = OssUploadViewModel()
        upload.startUpload(context, "avatar", file.absolutePath)
        CommunityTestSupport.waitFor { upload.uploadResult.value != null }
        val url = upload.uploadResult.value!!
        assertTrue(BACKEND.state().ossObjects().isNotEmpty())

        val edit = EditMyInfoViewModel()
        var result: UpdateUserInfoResult? = null
        edit.mUserInfoResultLiveData.observeForever { result = it }
        edit.updateUserInfo(url, "拍照的人", "新名字")
        CommunityTestSupport.waitFor { result != null }
        assertEquals(200, result!!.code)
        val user = BACKEND.state().userByPhone("13900001203")
        assertEquals(userId, user.userId)
        assertEquals("新名字", user.nickName)
        assertEquals(url, user.avatarUrl)
    }
}
