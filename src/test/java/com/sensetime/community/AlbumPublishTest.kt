/*
 * Drives the album-to-publish flow under Robolectric against the backend server run by the class
 * rule. It resets app and community state, logs in, then writes two small JPEGs and stores a media
 * row for each. It opens LargeImageActivity through the router, taps through the guide into the
 * album tab's manage mode, picks both pictures and taps publish. It then checks the publish
 * intent's images and watches PublishManager's upload states. Last, it finds the stored work on
 * the server by the id in the publish response and checks its author and image count.
 */
package com.sensetime.community

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.renvizo.common.global.SPGlobal
import com.renvizo.preview.DataTestSupport
import com.renvizo.preview.LargeImageActivity
import com.renvizo.preview.db.ResourceDataBase
import com.renvizo.preview.db.entity.MediaEntity
import com.renvizo.preview.fragment.AppAlumFragment
import com.renvizo.testsupport.Backend
import com.renvizo.testsupport.Finger
import com.sensetime.community.bean.ImageItem
import com.sensetime.community.bean.UploadResult
import com.sensetime.community.utils.PublishManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import router.RouterCore
import routing.RouteRegistry
import java.io.File

/**
 * Album → publish: two pictures picked in the album tab's manage mode go to the community's publish page as its images
 * (the first the cover), and publishing posts a work of both.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w360dp-h780dp-xxhdpi")
class AlbumPublishTest {

    companion object {
        @ClassRule
        @JvmField
        val BACKEND = Backend()
    }

    @Test
    fun picturesPickedInTheAlbumArePublished() {
        val context = DataTestSupport.reset() as Application
        CommunityTestSupport.reset()
        com.blankj.utilcode.util.Utils.init(context)
        // The returned user id is checked against the published work's author at the end.
        val userId = CommunityTestSupport.login(BACKEND, "13900002805")
        // The server's community switch (on in the stand-in), as the app's start stores it.
        SPGlobal.nameSPUtils.put("KEY_ENABLE_COMMUNITY", true)
        // Builds album1.jpg and album2.jpg; the list of their paths is later compared with the
        // images handed to the publish page.
        val paths = (1..2).map { i ->
            val file = File(context.filesDir, "album$i.jpg")
            file.outputStream().use {
                // The 40×30 bitmap matches the width and height stored in the media row below.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                    .compress(Bitmap.CompressFormat.JPEG, 90, it)
            }
            DataTestSupport.onDb {
                ResourceDataBase.DatabaseHolder.instance.fitDao.insert(MediaEntity().apply {
                    path = file.path
                    // Gives the two rows distinct capture times: 1000 for the first picture and
                    // 2000 for the second.
                    captureTime = 1000L * i
                    width = 40
                    height = 30
                })
            }
            file.path
        }
        // The routes must be registered before the navigation call below can resolve
        // "/preview/largeImage".
        RouteRegistry.init(context, RouterCore.executor)
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build("/preview/largeImage").navigation(from)
        // The album page is built from the intent the router started from the plain activity;
        // nextStartedActivity consumes that intent.
        val album = Robolectric.buildActivity(LargeImageActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        // A first visit shows the page's guide, a step a tap; the user taps through it.
        DataTestSupport.await("the page's guide", { album.controlFragment?.guideShowing == true })
        // Taps at most three times and only while the guide still shows, so a shorter guide ends
        // the loop early; the assertion after the loop fails if the guide is still up.
        for (step in 1..3) {
            if (album.controlFragment.guideShowing) {
                Finger.tap(album.controlFragment.binding.tvAlbumTab)
            }
        }
        assertFalse(album.controlFragment.guideShowing)
        // With the guide gone, this tap opens the album tab. The wait holds until its list has
        // exactly the two rows inserted above.
        Finger.tap(album.controlFragment.binding.tvAlbumTab)
        DataTestSupport.await("the album tab", {
            (album.controlFragment.childFragmentManager.findFragmentByTag("album_tag") as AppAlumFragment?)?.mediaList?.size == 2
        })
        val albumTab = album.controlFragment.childFragmentManager.findFragmentByTag("album_tag") as AppAlumFragment

        Finger.tap(albumTab.binding.tvManager)
        val grid = albumTab.binding.recyclerView
        // Its first cell is the "+" cell.
        DataTestSupport.await("the grid", { grid.findViewHolderForAdapterPosition(2) != null })
        for (position in 1..2) {
            // Cleared before each tap so the second pick, made right after the first, is not
            // swallowed as a repeat click.
            DataTestSupport.resetClickThrottle()
            Finger.tap(grid.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.layout_clip_content)!!)
        }
        DataTestSupport.resetClickThrottle()
        Finger.tap(albumTab.binding.tvPublish)
        // peek leaves the pending intent in place; the next line takes it.
        DataTestSupport.await("the publish page", { shadowOf(album).peekNextStartedActivity() != null })
        val start = shadowOf(album).nextStartedActivity
        assertEquals(PublishActivity::class.java.name, start.component!!.className)
        val images = start.getParcelableArrayListExtra<ImageItem>("imageData")!!
        // Compared as sets, so the order of the images does not matter; each item's uri must equal
        // a written file path.
        assertEquals(paths.toSet(), images.map { it.uri }.toSet())
        // Exactly one of the two images must be marked as the cover.
        assertEquals(1, images.count { it.isCover })

        val states = mutableListOf<UploadResult>()
        // Registered before the publish page exists, so no state is missed. observeForever needs
        // no lifecycle owner.
        PublishManager.instance.stateLiveData.observeForever { states.add(it) }
        val publish = Robolectric.buildActivity(PublishActivity::class.java, start).setup().get()
        Finger.tap(publish.findViewById<View>(R.id.btn_publish)!!)
        // Waits for the first state past progress; the next line then requires that the latest
        // state is success.
        CommunityTestSupport.waitFor { states.any { it.state != UploadResult.STATE_PROGRESS } }
        assertEquals(UploadResult.STATE_SUCCESS, states.last().state)
        // first throws if the server stored no work with the id from the publish response.
        val work = BACKEND.state().works().first { it.workID == states.last().publishResponse!!.workID }
        assertEquals(userId, work.authorID)
        assertEquals(2, work.imgList.size)
    }
}
