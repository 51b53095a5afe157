/*
 * Wraps a single ConstraintLayout root with no child view fields; getRoot returns the root given
 * to the constructor.
 */
package com.renvizo.preview.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class PreviewLayoutMemberFilterBannerBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * The caller supplies the already-inflated root; nothing here checks its children.
     */
    public PreviewLayoutMemberFilterBannerBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
