package com.taltetia

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The circle-scale carousel: the centred item is the largest, and the snap helper settles on an item. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CircleScaleLayoutManager2Test {
    private class Items : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = 10
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(View(parent.context).apply { layoutParams = RecyclerView.LayoutParams(80, 80) }) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.tag = position
        }
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun centreItemIsLargestAndSnapSettlesOnAnItem() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = CircleScaleLayoutManager2(activity).apply { x = 1000 }
        val list = RecyclerView(activity).apply {
            adapter = Items()
            layoutManager = manager
        }
        activity.setContentView(list)
        CenterSnapHelper().attachToRecyclerView(list)
        manager.scrollToPosition(3)
        settle()
        assertEquals(3, manager.d())
        val centre = (0 until list.childCount).map { list.getChildAt(it) }.maxByOrNull { it.scaleX }!!
        assertEquals(3, centre.tag)
        assertEquals(manager.A, centre.scaleX, 0.001f)

        // A drag that stops between items settles on the nearest one.
        list.scrollBy(110, 0)
        assertTrue(manager.getOffsetToCenter() != 0)
        list.smoothScrollBy(10, 0)
        settle()
        assertEquals(0, manager.getOffsetToCenter())
        assertEquals(3, manager.d())

        // Tapping an item brings it to the centre.
        val target = (0 until list.childCount).map { list.getChildAt(it) }.first { it.tag == 5 }
        CarouselScrollHelper.scrollToCenter(list, target)
        settle()
        assertEquals(5, manager.d())
    }
}
