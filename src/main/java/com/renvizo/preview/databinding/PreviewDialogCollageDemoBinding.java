/*
 * Holds a ConstraintLayout root and five child views: a preview image, a demo image, a play
 * button, a divider and a progress SeekBar. The constructor takes them directly, with no lookup,
 * and getRoot returns the stored root.
 */
package com.renvizo.preview.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class PreviewDialogCollageDemoBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final View divider;

    @NonNull
    public final ImageButton playButton;

    @NonNull
    public final ImageView demoImage;

    @NonNull
    public final ImageView previewImage;

    @NonNull
    public final SeekBar progressSeekBar;

    /**
     * The parameter order is previewImage, demoImage, playButton, divider, progressSeekBar, which
     * differs from the field order. Both images are ImageView, so swapping them still compiles but
     * binds the wrong views.
     */
    public PreviewDialogCollageDemoBinding(@NonNull ConstraintLayout rootView,
                                            @NonNull ImageView previewImage , @NonNull ImageView demoImage,
                                            @NonNull ImageButton playButton, @NonNull View divider,
                                            @NonNull SeekBar progressSeekBar) {
        this.rootView = rootView;
        this.previewImage = previewImage;
        this.demoImage = demoImage;
        this.playButton = playButton;
        this.divider = divider;
        this.progressSeekBar = progressSeekBar;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Returns the root ConstraintLayout given to the constructor.
        return rootView;
    }
}
