/*
 * Sets item margins for grid and staggered grid layouts from the item's span index. Column 0 gets
 * paddingOut on its left and column 1 on its right, and paddingIn is used on the inner sides. Only
 * span indexes 0 and 1 receive horizontal values, and views whose layout params are of neither
 * type get no offsets.
 */
package com.sensetime.community.ui.common

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.renvizo.common.utils.DensityUtils

class GridItemDecoration(private val paddingOut: Int = DensityUtils.dpToPx(0f), private val paddingIn: Int = DensityUtils.dpToPx(0f)) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        when (val layoutParams = view.layoutParams) {
            is GridLayoutManager.LayoutParams -> {
                // With paddingOut 16 and paddingIn 8, column 0 gets left 16 and right 8, and
                // column 1 gets left 8 and right 16; items that span more than one column get 8 on
                // both sides.
                if (layoutParams.spanSize == 1) {
                    when (layoutParams.spanIndex) {
                        0 -> {
                            outRect.left = paddingOut
                            outRect.right = paddingIn
                        }
                        1 -> {
                            outRect.right = paddingOut
                            outRect.left = paddingIn
                        }
                    }
                } else {
                    outRect.left = paddingIn
                    outRect.right = paddingIn
                }
                outRect.bottom = paddingIn
                outRect.top = paddingIn
            }
            // 瀑布流布局
            is StaggeredGridLayoutManager.LayoutParams -> {
                // The view's own left padding is subtracted, so with paddingLeft 4, paddingOut 16
                // and paddingIn 8 the outer offset is 12 and the inner one is 4.
                val firstItemOffsetLR = -view.paddingLeft + paddingOut
                val itemOffsetLR = -view.paddingLeft + paddingIn
                // paddingIn cancels out here, leaving -view.paddingLeft; with the numbers above,
                // top and bottom are each -4.
                val itemOffsetTB = itemOffsetLR - paddingIn
                // 设置left和right
                when (layoutParams.spanIndex) {
                    0 -> {
                        outRect.left = firstItemOffsetLR
                        outRect.right = itemOffsetLR
                    }
                    1 -> {
                        outRect.right = firstItemOffsetLR
                        outRect.left = itemOffsetLR
                    }
                }
                outRect.top = itemOffsetTB
                outRect.bottom = itemOffsetTB
            }
        }
    }
}
