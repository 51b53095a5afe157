package com.sensetime.community

import android.app.Application
import android.content.Context
import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.renvizo.testsupport.Finger
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.graphics.Bitmap
import android.graphics.Color
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import com.renvizo.testsupport.Backend
import com.sensetime.community.base.BaseListDataBean
import com.sensetime.community.bean.ImageItem
import com.sensetime.community.bean.RecommendItemBean
import com.sensetime.community.bean.UploadResult
import com.sensetime.community.utils.PublishManager
import com.sensetime.community.viewmodel.ProductListViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import android.text.SpannableString
import java.io.File

/** Publish: the title filter, then images uploaded through OSS and the work posted; it shows first in the feed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w360dp-h780dp-xxhdpi")
class CommunityPublishTest {

    companion object {
        @ClassRule
        @JvmField
        val BACKEND = Backend()
    }

    @Before
    fun setUp() {
        CommunityTestSupport.reset()
    }

    /** Spaces, half or full width, never reach the title; other text passes unchanged. */
    @Test
    fun titleFilterDropsSpaces() {
        val filter = PublishTitleInputFilter()
        assertEquals("春天河岸", filter.filter("春天 河\u3000岸", 0, 6, SpannableString(""), 0, 0).toString())
        assertNull(filter.filter("春天", 0, 2, SpannableString(""), 0, 0))
    }

    /** On the publish page with two album images, a title and the publish button: the images are uploaded, the work is published and the feed lists it first. */
    @Test
    fun publishedWorkAppearsInTheFeed() {
        val userId = CommunityTestSupport.login(BACKEND, "13900001204")
        val context: Context = ApplicationProvider.getApplicationContext()
        val images = ArrayList((1..2).map { i ->
            val file = File(context.cacheDir, "pick$i.jpg")
            file.outputStream().use {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                    .compress(Bitmap.CompressFormat.JPEG, 90, it)
            }
            ImageItem(file.absolutePath, i == 1, false, 40, 30, null, file.absolutePath)
        })
        val states = mutableListOf<UploadResult>()
        PublishManager.instance.stateLiveData.observeForever { states.add(it) }
        // the album picker hands the picked images to the publish page
        val intent = Intent(context, PublishActivity::class.java).putParcelableArrayListExtra("imageData", images)
        val publish = Robolectric.buildActivity(PublishActivity::class.java, intent).setup().get()
        val thumbnails = publish.findViewById<RecyclerView>(R.id.rv_images)!!
        CommunityTestSupport.waitFor { thumbnails.adapter?.itemCount == 2 && !thumbnails.isLayoutRequested }
        // the second thumbnail shows its image in the pager above
        Finger.tap(thumbnails.findViewHolderForAdapterPosition(1)!!.itemView)
        CommunityTestSupport.waitFor { publish.findViewById<ViewPager2>(R.id.vp_images)!!.currentItem == 1 }
        publish.findViewById<EditText>(R.id.et_title)!!.setText("河岸")
        publish.findViewById<EditText>(R.id.et_description)!!.setText("暖调")
        Finger.tap(publish.findViewById(R.id.btn_publish)!!)

        CommunityTestSupport.waitFor { states.any { it.state != UploadResult.STATE_PROGRESS } }
        val done = states.last()
        assertEquals(UploadResult.STATE_SUCCESS, done.state)
        val workId = done.publishResponse!!.workID
        val work = BACKEND.state().works().first { it.workID == workId }
        assertEquals(userId, work.authorID)
        assertEquals("河岸", work.title)
        assertEquals("暖调", work.contentTxt)
        assertEquals(2, work.imgList.size)

        // the page goes back to the community home's feed, which lists the new work first
        val home = shadowOf(publish).nextStartedActivity
        assertEquals(CommunityHomeActivity::class.java.name, home.component!!.className)
        var feed: BaseListDataBean<RecommendItemBean>? = null
        ProductListViewModel().loadData(ProcessLifecycleOwner.get(), 1, 16, { feed = it }, { throw AssertionError(it) })
        CommunityTestSupport.waitFor { feed != null }
        assertEquals(workId, feed!!.records!!.first { !it.isTop }.workID)
    }
}
