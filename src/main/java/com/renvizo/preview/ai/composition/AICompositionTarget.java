package com.renvizo.preview.ai.composition;

import androidx.annotation.NonNull;

/**
 * One place the composition guide points to: its id, the label shown beside it and its box in
 * 0..1 frame coordinates.
 */
public final class AICompositionTarget {
    @NonNull
    public final String id;
    @NonNull
    public final String label;
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public AICompositionTarget(@NonNull String id, @NonNull String label, float left, float top, float right, float bottom) {
        this.id = id;
        this.label = label;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
