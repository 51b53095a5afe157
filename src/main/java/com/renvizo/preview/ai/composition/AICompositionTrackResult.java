package com.renvizo.preview.ai.composition;

import android.graphics.PointF;

import androidx.annotation.Nullable;

/**
 * One frame's result of following a subject in the camera frame: its centre (or its tracked
 * points), in pixels of an imageWidth x imageHeight frame; tracking while the subject is found,
 * locked once the tracker holds it firmly (a lock may outlast tracking).
 */
public final class AICompositionTrackResult {
    @Nullable
    public PointF center;
    @Nullable
    public PointF[] points;
    public int imageWidth;
    public int imageHeight;
    public boolean tracking;
    public boolean locked;

    public AICompositionTrackResult(@Nullable PointF center, @Nullable PointF[] points, int imageWidth, int imageHeight,
                                    boolean tracking, boolean locked) {
        this.center = center;
        this.points = points;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.tracking = tracking;
        this.locked = locked;
    }

    public boolean hasCenter() {
        return center != null;
    }

    public boolean isLocked() {
        return locked;
    }
}
