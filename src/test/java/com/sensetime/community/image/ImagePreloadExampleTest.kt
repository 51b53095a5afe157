package com.sensetime.community.image

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.renvizo.testsupport.Backend
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The preload manager of the image preloading example: what it starts, it can cancel. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImagePreloadExampleTest {

    companion object {
        @ClassRule
        @JvmField
        val BACKEND = Backend()
    }

    /** Cancelling all preloads while a batch of work images is still loading stops that batch. */
    @Test
    fun cancellingAllPreloadsStopsTheRunningBatch() {
        val before = ImagePreLoader.getActiveTaskIds()
        val manager = ImagePreloadExample.Companion.PreloadManager(ApplicationProvider.getApplicationContext())
        manager.startPreload(BACKEND.state().works().flatMap { work -> work.imgList.map { it.get("imgUrl").asString } })
        manager.cancelAllPreloads()
        assertEquals(before, ImagePreLoader.getActiveTaskIds())
    }
}
