/*
 * Gives every adapter-backed item of the icon strip a fixed left gap of spacing px; right, top and
 * bottom offsets stay as the base class sets them.
 */
package com.renvizo.preview.fragment;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView项目间距装饰器
 * 为图标列表项添加左侧间距
 */
public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Views without an adapter position, such as ones being removed, get no extra offset.
        if (parent.getChildAdapterPosition(view) < 0) return;
        outRect.left = spacing;
    }
}
