/*
 * Handles a tap on one mode item. It stores the mode on the layout and marks the matching child's
 * text and icon as selected, clearing the others. It then walks the view's context chain to the
 * preview activity and passes the new mode to the activity and to its skin fragment when one
 * exists.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.renvizo.preview.PreviewActivity;

/**
 * A tap on a take mode (photo, video, live) of the mode switcher: the item becomes the selected
 * one and the camera screen changes to that mode.
 */
public final class ModeClickListener implements View.OnClickListener {
    public final VideoPicSelectedLayout layout;
    public final VideoPicSelectedLayout.ChildItem item;

    public ModeClickListener(VideoPicSelectedLayout layout, VideoPicSelectedLayout.ChildItem item) {
        this.layout = layout;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // A tap on the mode already in use returns here, so the activity is not told the same mode
        // again.
        if (!layout.isEnabled() || layout.mode == item.type) {
            return;
        }
        layout.mode = item.type;
        for (VideoPicSelectedLayout.ChildItem child : layout.childItems) {
            boolean selected = child.type == item.type;
            if (child.textView != null) {
                child.textView.setSelected(selected);
            }
            if (child.imageView != null) {
                child.imageView.setSelected(selected);
            }
        }
        Context context = layout.getContext();
        // Views can hold a wrapping context, so base contexts are unwrapped until the activity
        // appears. If there is none, the selection still changes but no mode switch is sent.
        while (context instanceof ContextWrapper && !(context instanceof PreviewActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof PreviewActivity) {
            PreviewActivity activity = (PreviewActivity) context;
            activity.setTakeMode(item.type, true);
            if (activity.mSkinFragment != null) {
                activity.mSkinFragment.onTakeModeChanged(item.type);
            }
        }
    }
}
