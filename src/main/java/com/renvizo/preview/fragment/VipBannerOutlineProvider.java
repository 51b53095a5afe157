/*
 * Gives the banner a rounded-rectangle outline the size of the whole view.
 */
package com.renvizo.preview.fragment;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.renvizo.preview.R;

/** Rounds the non-member preview's VIP banner. */
public final class VipBannerOutlineProvider extends ViewOutlineProvider {
    private final NonMemberPreviewDialogFragment fragment;

    public VipBannerOutlineProvider(NonMemberPreviewDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // The radius is read from resources on every call, and the rectangle uses the view's size
        // at the moment the outline is asked for.
        float radius = view.getResources().getDimension(R.dimen.common_12dp);
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
