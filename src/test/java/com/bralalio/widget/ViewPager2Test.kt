/*
 * Tests the ViewPager2 in this package with an adapter whose item views have a chosen width. The
 * layout helper measures and lays out the pager at exactly 300x200 and runs pending main-looper
 * work; this is repeated after setCurrentItem so child views reflect the new page. Pages that do
 * not fill the pager are expected to make layout throw IllegalStateException.
 */
package com.bralalio.widget

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The ViewPager2 fork: code-driven page changes, no swiping when input is off, full-size pages. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewPager2Test {
    private val context: Application = RuntimeEnvironment.getApplication()

    private class Pages(val count: Int, val pageWidth: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = count
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            View(parent.context).apply { layoutParams = RecyclerView.LayoutParams(pageWidth, ViewGroup.LayoutParams.MATCH_PARENT) }
        ) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The tag records the bound position, so a test can tell which page a child view
            // shows.
            holder.itemView.tag = position
        }
    }

    private fun layout(pager: ViewPager2) {
        pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 300, 200)
        // Idling runs posted work, such as the scroll to the current item, before assertions read
        // the children.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pagesChangeOnlyFromCodeWhenInputIsOff() {
        val pager = ViewPager2(context)
        pager.setAdapter(Pages(3, ViewGroup.LayoutParams.MATCH_PARENT))
        pager.setUserInputEnabled(false)
        layout(pager)
        assertEquals(0, pager.currentItem)

        pager.setCurrentItem(2, false)
        layout(pager)
        assertEquals(2, pager.currentItem)
        // With smooth scrolling off, the first attached child is page 2, and it spans the full 300
        // px width.
        assertEquals(2, pager.recyclerView.getChildAt(0).tag)
        assertEquals(300, pager.recyclerView.getChildAt(0).width)
        // Past the end is clamped to the last page.
        pager.setCurrentItem(9, false)
        assertEquals(2, pager.currentItem)
        // A down event (action 0) at (10,10) must not be intercepted while user input is off.
        assertFalse(pager.recyclerView.onInterceptTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 10f, 10f, 0)))
    }

    @Test(expected = IllegalStateException::class)
    fun pagesThatDoNotFillThePagerAreRefused() {
        val pager = ViewPager2(context)
        // Pages 50 px wide against a 300 px pager.
        pager.setAdapter(Pages(2, 50))
        layout(pager)
    }
}
