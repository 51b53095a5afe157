/*
 * FrameLayout that overrides the layout params and vertical translation setters, but both only
 * forward to the base class, so it behaves as a plain FrameLayout.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AppFrameLayout extends FrameLayout {

    public AppFrameLayout(@NonNull Context context) {
        super(context);
    }

    public AppFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Subclasses can hook either setter here; as written, both just call super.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
    }
}
