/*
 * Linear snap helper for the filter strip that centres an item's undecorated content rather than
 * its decorated box. It also avoids settling on a child without a filter icon whenever a laid-out
 * child has one.
 */
package com.renvizo.preview.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.preview.R;

public class FilmFilterSnapHelper extends LinearSnapHelper {

    @Nullable
    @Override
    public final int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = super.calculateDistanceToFinalSnap(layoutManager, targetView);
        if (out == null || out.length < 2) {
            return out;
        }
        int leftInset = layoutManager.getLeftDecorationWidth(targetView);
        int rightInset = layoutManager.getRightDecorationWidth(targetView);
        // The base distance centres the decorated bounds; shifting by half the inset difference
        // centres the content. Insets of 26 left and -16 right give (-16 - 26) / 2 = -21, so
        // out[0] grows by 21px, with integer division truncating toward zero.
        out[0] = out[0] - (rightInset - leftInset) / 2;
        return out;
    }

    @Nullable
    @Override
    public final View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View snapView = super.findSnapView(layoutManager);
        if (snapView == null) {
            return null;
        }
        // If the chosen view lacks a filter icon, the first child in layout order that has one is
        // returned; if no child has one, the original choice stands.
        View iv = snapView.findViewById(R.id.ivFilter);
        if (iv == null) {
            int count = layoutManager.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = layoutManager.getChildAt(i);
                if (child == null) continue;
                View childIv = child.findViewById(R.id.ivFilter);
                if (childIv != null) {
                    return child;
                }
            }
        }
        return snapView;
    }
}
