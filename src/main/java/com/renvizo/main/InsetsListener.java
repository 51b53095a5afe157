package com.renvizo.main;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/** Keeps the points sheet's content above the navigation bar: its own bottom padding plus the bar. */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final int basePadding;

    public InsetsListener(int basePadding) {
        this.basePadding = basePadding;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), basePadding + bars.bottom);
        return insets;
    }
}
