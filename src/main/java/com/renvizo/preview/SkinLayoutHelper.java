package com.renvizo.preview;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Places the camera view where the skin's preview area is: its size, its top margin and, in the
 * portrait-by-land mode, the offset of the turned picture. It also keeps the skin views' saved
 * layout params (by view id) to restore after a film-skin change.
 */
public final class SkinLayoutHelper {
    public final PreviewActivity activity;
    public final Bundle savedLayoutParams = new Bundle();
    public int portraitByLandHeight;
    public int portraitByLandTopMargin;
    public int portraitByLandOffset;

    public SkinLayoutHelper(PreviewActivity activity) {
        this.activity = activity;
    }

    /** The camera view gets the preview's width and height, top margin and vertical offset. */
    public void updateCameraLocation(int width, int height, int topMargin, int translationY) {
        ViewGroup.LayoutParams params = activity.mCameraView.getLayoutParams();
        params.width = width;
        params.height = height;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = topMargin;
        }
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL;
        }
        activity.mCameraView.setLayoutParams(params);
        activity.mCameraView.setTranslationY(translationY);
    }

    /** Removes the outer border drawn around the preview. */
    public void clearOutBorder() {
        activity.mOutBorderController.clearOutBorder();
    }
}
