package com.sensetime.community

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.renvizo.preview.DataTestSupport
import com.renvizo.testsupport.Backend
import com.renvizo.testsupport.Finger
import com.sensetime.community.fragment.CommunityLikeProductFragment
import com.sensetime.community.fragment.CommunityMyProductFragment
import com.sensetime.community.fragment.PersonFollowersFragment
import com.sensetime.community.bean.UserRelationship
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** Profiles: a user's works, likes and follows on their page, and editing my info with an uploaded avatar from my page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w360dp-h780dp-xxhdpi")
class CommunityProfileTest {

    companion object {
        @ClassRule
        @JvmField
        val BACKEND = Backend()
    }

    @Before
    fun setUp() {
        CommunityTestSupport.reset()
        DataTestSupport.resetClickThrottle()
    }

    /** The page of [type] that [from] started, created with its intent. */
    private fun <A : Activity> next(from: Activity, type: Class<A>): A =
        Robolectric.buildActivity(type, CommunityTestSupport.started(from, type)).setup().get()

    /** A work's author avatar opens their page: it lists their works and likes, and their following count opens whom they follow. */
    @Test
    fun userPageListsWorksLikesAndFollows() {
        // openDetail returns once the author name is shown, so the avatar tap acts on a loaded
        // work.
        val detail = CommunityTestSupport.openDetail("w9002")
        Finger.tap(detail.findViewById(R.id.iv_header)!!)
        val user = next(detail, UserActivity::class.java)

        // The expected works come from the Backend's live state and are compared as sets, so list
        // order does not matter.
        val expected = BACKEND.state().works().filter { !it.deleted && it.authorID == "u9002" }.map { it.workID }.toSet()
        CommunityTestSupport.waitFor {
            CommunityTestSupport.shown<CommunityMyProductFragment>(user)?.mAdapter?.data?.map { it.workID }?.toSet() == expected
        }
        // Tab 1 holds the likes; only that it is non-empty is checked.
        CommunityTestSupport.tapTab(user.findViewById<TabLayout>(R.id.tab_layout)!!, 1)
        CommunityTestSupport.waitFor { CommunityTestSupport.shown<CommunityLikeProductFragment>(user)?.mAdapter?.data?.isNotEmpty() == true }

        Finger.tap(user.findViewById(R.id.tv_follow_num)!!)
        // next consumes the start recorded on the user page and builds FollowersAndFansActivity
        // from it.
        val follows = next(user, FollowersAndFansActivity::class.java)
        CommunityTestSupport.waitFor {
            CommunityTestSupport.shown<PersonFollowersFragment>(follows)?.mAdapter?.data?.any { it.userID == "u9001" } == true
        }
    }

    /** My following count opens whom I follow: with ten or fewer, above the recommended users, where a tap on one opens their page. */
    @Test
    fun myFollowingPageShowsWhomIFollow() {
        CommunityTestSupport.login(BACKEND, "13900001204")
        // The follow goes straight to the server before the home opens, so my page loads with a
        // following count of 1.
        CommunityTestSupport.follow("u9001")
        val home = CommunityTestSupport.openHome()
        // This button moves the home's pager to my page.
        Finger.tap(home.findViewById(R.id.iv_go_mine)!!)
        val pages = home.findViewById<ViewPager2>(R.id.vp_home)!!
        val count = home.findViewById<TextView>(R.id.tv_follow_num)!!
        // The tap waits for a settled pager and the count "1", so it lands on my page with the
        // follow already loaded.
        CommunityTestSupport.waitFor { pages.scrollState == ViewPager2.SCROLL_STATE_IDLE && count.text.toString() == "1" }
        Finger.tap(count)
        val follows = next(home, FollowersAndFansActivity::class.java)

        var followed: PersonFollowersFragment? = null
        CommunityTestSupport.waitFor {
            // More than one PersonFollowersFragment may exist; the one with headerViewMode set is
            // picked, and it must list u9001.
            followed = CommunityTestSupport.fragments(follows).filterIsInstance<PersonFollowersFragment>().firstOrNull { it.headerViewMode }
            followed?.mAdapter?.data?.any { it.userID == "u9001" } == true
        }
        // Row 0 is u9001, the only user followed here.
        Finger.tap(CommunityTestSupport.row(followed!!.mRvList, 0).findViewById(R.id.tv_user_name)!!)
        val user = CommunityTestSupport.started(follows, UserActivity::class.java)
        // UserActivity gets the tapped user as a UserRelationship parcelable under "userInfo".
        assertEquals("u9001", user.getParcelableExtra<UserRelationship>("userInfo")!!.userId)
    }

    /** From my page, edit profile: a picked and cropped avatar goes to OSS through /sts, then the new nickname and avatar URL are saved. */
    @Test
    fun editMyInfoUploadsTheAvatarAndSavesTheProfile() {
        val userId = CommunityTestSupport.login(BACKEND, "13900001203")
        val context: Context = ApplicationProvider.getApplicationContext()
        val file = File(context.cacheDir, "avatar.png")
        // An 8×8 PNG is written once; its bytes are what the server must later serve back as the
        // avatar.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        val home = CommunityTestSupport.openHome()
        Finger.tap(home.findViewById(R.id.iv_go_mine)!!)
        val editProfile = home.findViewById<TextView>(R.id.tv_edit_userInfo)!!
        val pages = home.findViewById<ViewPager2>(R.id.vp_home)!!
        val name = home.findViewById<TextView>(R.id.tv_fmt_mine_name)!!
        // my page shows my name once my info has loaded
        CommunityTestSupport.waitFor { pages.scrollState == ViewPager2.SCROLL_STATE_IDLE && name.text.isNotEmpty() }
        Finger.tap(editProfile)
        val edit = next(home, EditMyInfoActivity::class.java)

        Finger.tap(edit.findViewById(R.id.iv_header_circle)!!)
        // The avatar tap starts a picker for a result, answered here by hand with the file's URI.
        val pick = shadowOf(edit).nextStartedActivityForResult
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The picked image leads to CircleCropActivity, also answered by hand with the same file's
        // path, so the upload is the PNG written above.
        val crop = shadowOf(edit).nextStartedActivityForResult
        assertEquals(CircleCropActivity::class.java.name, crop.intent.component!!.className)
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK,
            Intent().putExtra(CircleCropActivity.EXTRA_CROPPED_IMAGE_PATH, file.absolutePath))
        edit.findViewById<EditText>(R.id.et_nick_name)!!.setText("新名字")
        Finger.tap(edit.findViewById(R.id.edit_info_save)!!)

        // Saving runs asynchronously, so the test waits until the server's user record carries the
        // new nickname.
        CommunityTestSupport.waitFor { BACKEND.state().userByPhone("13900001203").nickName == "新名字" }
        val user = BACKEND.state().userByPhone("13900001203")
        // The same user id shows the edit changed the logged-in account.
        assertEquals(userId, user.userId)
        // the saved avatar URL loads the uploaded picture
        assertTrue(java.net.URL(user.avatarUrl).readBytes().contentEquals(file.readBytes()))
    }
}
