/*
 * Bare View that carries a list of composition targets and offers a static check for finite values
 * between 0 and 1 inclusive.
 */
package com.renvizo.preview.ai.composition;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

final class AICompositionDebugFrameView extends View {

    @NonNull
    public List<AICompositionTarget> targets;

    AICompositionDebugFrameView(@NonNull Context context) {
        super(context);
    }

    /** Returns whether the value is a finite number within [0, 1]. */
    public static boolean isNormalized(@Nullable Float value) {
        // For example, 0.5f passes, while 1.2f, NaN and null all fail.
        return value != null
                && !Float.isNaN(value)
                && !Float.isInfinite(value)
                && value >= 0f
                && value <= 1f;
    }
}
