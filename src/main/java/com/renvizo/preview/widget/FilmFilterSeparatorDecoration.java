/*
 * RecyclerView decoration that marks group boundaries in a filter strip. Positions are matched as
 * data positions, meaning the adapter position minus one when hasHeader is set. Items in
 * leftSeparatorPositions get extra left space, with a dot drawn in it level with the item's filter
 * icon. Items in rightSeparatorPositions get a negative right offset that pulls the next item
 * closer. isDisabled turns both effects off.
 */
package com.renvizo.preview.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.common.utils.DensityUtils;
import com.renvizo.preview.R;

import java.util.Collections;
import java.util.Set;

public class FilmFilterSeparatorDecoration extends RecyclerView.ItemDecoration {
    public final Drawable dotDrawable;
    public final int dotWidth;
    public final int dotHeight;
    public final int leftInset;
    public final int rightInset;
    /**
     * Replaced as a whole by assigning a new set; the default empty sets mean no separators.
     */
    public Set<Integer> leftSeparatorPositions = Collections.emptySet();
    public Set<Integer> rightSeparatorPositions = Collections.emptySet();
    public boolean isDisabled = false;
    public boolean hasHeader = false;

    public FilmFilterSeparatorDecoration(@NonNull FragmentActivity fragmentActivity) {
        this.dotDrawable = ContextCompat.getDrawable(fragmentActivity, R.drawable.preview_ic_filter_dot);
        if (dotDrawable != null) {
            dotWidth = dotDrawable.getIntrinsicWidth();
            dotHeight = dotDrawable.getIntrinsicHeight();
        } else {
            // Without the drawable, the insets still use a 3dp fallback dot, but onDraw then draws
            // nothing.
            dotWidth = DensityUtils.dpToPx(fragmentActivity, 3);
            dotHeight = DensityUtils.dpToPx(fragmentActivity, 3);
        }
        int itemPadding = DensityUtils.dpToPx(fragmentActivity, 5f);
        // The gap holds the dot with padding on each side; at density 2 with the fallback dot it
        // is 10 + 6 + 10 = 26px.
        leftInset = itemPadding + dotWidth + itemPadding;
        rightInset = DensityUtils.dpToPx(fragmentActivity, 8f);
    }

    public final boolean shouldSeparate(int position) {
        // A negative position covers RecyclerView.NO_POSITION, which is -1.
        if (isDisabled || position < 0) {
            return false;
        }
        // With a header, adapter position 0 maps to data position -1 and is never separated.
        int dataPosition = hasHeader ? (position - 1) : position;
        return dataPosition >= 0 && leftSeparatorPositions.contains(dataPosition);
    }

    @Override
    public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (shouldSeparate(position)) {
            outRect.left = leftInset;
        }
        if (!isDisabled && position >= 0) {
            int dataPosition = hasHeader ? (position - 1) : position;
            if (dataPosition >= 0 && rightSeparatorPositions.contains(dataPosition)) {
                // The negative offset overlaps this item's right edge with its neighbour by 8dp.
                outRect.right = -rightInset;
            }
        }
    }

    @Override
    public final void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (dotDrawable == null) {
            return;
        }
        int[] parentPos = new int[2];
        parent.getLocationInWindow(parentPos);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View itemView = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(itemView);
            if (shouldSeparate(position)) {
                View ivFilter = itemView.findViewById(R.id.ivFilter);
                if (ivFilter != null) {
                    int[] iconPos = new int[2];
                    ivFilter.getLocationInWindow(iconPos);
                    // Subtracting the parent's window position from the icon's gives the icon's
                    // vertical centre in the list's own coordinates, whatever views lie between
                    // them.
                    int iconCenterY = iconPos[1] - parentPos[1] + ivFilter.getHeight() / 2;
                    // The dot is centred in the left gap: with a 26px gap and a 6px dot on an item
                    // whose left is 100, the centre is 87 and the bounds run from 84 to 90.
                    int dotCenterX = itemView.getLeft() - leftInset / 2;
                    int left = dotCenterX - dotWidth / 2;
                    int top = iconCenterY - dotHeight / 2;
                    int right = dotCenterX + dotWidth / 2;
                    int bottom = iconCenterY + dotHeight / 2;
                    dotDrawable.setBounds(left, top, right, bottom);
                    dotDrawable.draw(c);
                }
            }
        }
    }
}
