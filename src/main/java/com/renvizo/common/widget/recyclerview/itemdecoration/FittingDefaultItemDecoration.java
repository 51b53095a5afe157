/*
 * Gives only the first adapter item a left inset of 63.692307 dp, converted to pixels by
 * DensityUtils; all other items keep the offsets left by the superclass call.
 */
package com.renvizo.common.widget.recyclerview.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.common.utils.DensityUtils;

public class FittingDefaultItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        // Views with no adapter position, such as ones being removed, get no inset.
        if(childAdapterPosition < 0) return;
        if (childAdapterPosition == 0) {
            outRect.left = DensityUtils.dp2px(63.692307f);
        }
    }
}
