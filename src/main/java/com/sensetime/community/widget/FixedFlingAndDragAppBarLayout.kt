/*
 * An AppBarLayout whose behavior always allows the bar to be dragged and stops a fling the bar is
 * still running when a new nested fling begins. getBehavior returns a new inner behavior on each
 * call. That behavior reads the inherited private flingRunnable field by reflection and removes it
 * from the bar's queue before handing over to the default nested pre-fling handling.
 */
package com.sensetime.community.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

class FixedFlingAndDragAppBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppBarLayout(context, attrs) {


    override fun getBehavior(): CoordinatorLayout.Behavior<AppBarLayout> {
        return AlwaysCanDragFlingAppbarLayoutBehavior()
    }


    private inner class AlwaysCanDragFlingAppbarLayoutBehavior : BaseBehavior<AppBarLayout>() {
        init {
            setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                // Dragging the bar is allowed in every case.
                override fun canDrag(appbar: AppBarLayout): Boolean {
                    return true
                }
            })
        }

        private fun getFlingRunnable(): Runnable? {
            return try {
                // The field is looked up two superclass levels above this class. Any reflection
                // failure yields null, and the cancel is then skipped.
                val field =
                    AlwaysCanDragFlingAppbarLayoutBehavior::class.java.superclass!!.superclass!!.getDeclaredField("flingRunnable")
                field.isAccessible = true
                field[this] as? Runnable
            } catch (e: Throwable) {
                null
            }
        }

        private fun tryCancelAppBarLayoutFling(appBarLayout: AppBarLayout) {
            val flingRunnable = getFlingRunnable() ?: return
            appBarLayout.removeCallbacks(flingRunnable)
        }

        override fun onNestedPreFling(
            coordinatorLayout: CoordinatorLayout,
            child: AppBarLayout,
            target: View,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            tryCancelAppBarLayoutFling(child)
            return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY)
        }
    }
}
