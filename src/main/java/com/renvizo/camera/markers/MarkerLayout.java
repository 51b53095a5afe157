package com.renvizo.camera.markers;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * Layer above the preview that holds the markers (the auto-focus marker has type 1) and moves
 * them to the point that was touched.
 */
public class MarkerLayout extends FrameLayout {
    public static final int TYPE_AUTOFOCUS = 1;

    public final HashMap<Integer, View> markers = new HashMap<>();

    public MarkerLayout(Context context) {
        super(context);
    }

    /**
     * Centres the auto-focus marker on the first point.
     */
    public void showFocusMarker(PointF[] points) {
        View marker = markers.get(TYPE_AUTOFOCUS);
        if (marker == null || points == null || points.length == 0 || points[0] == null) {
            return;
        }
        marker.clearAnimation();
        // The marker may not be measured yet; the translation is fixed up after its layout pass.
        final PointF point = points[0];
        if (marker.getWidth() == 0 || marker.getHeight() == 0) {
            marker.post(() -> placeMarker(marker, point));
        } else {
            placeMarker(marker, point);
        }
    }

    private static void placeMarker(View marker, PointF point) {
        marker.setTranslationX(point.x - marker.getWidth() / 2.0f);
        marker.setTranslationY(point.y - marker.getHeight() / 2.0f);
    }
}
