/*
 * A FrameLayout with both standard constructors; its setRotation override only calls the
 * superclass, so rotation behaves exactly as in a plain FrameLayout.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TestFrameLayout extends FrameLayout {
    public TestFrameLayout(@NonNull Context context) {
        super(context);
    }

    public TestFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRotation(float rotation) {
        super.setRotation(rotation);

    }
}
