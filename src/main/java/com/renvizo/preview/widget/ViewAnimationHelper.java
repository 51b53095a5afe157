package com.renvizo.preview.widget;

import android.view.View;

/** Stops a view's running property animation without its end callback firing. */
final class ViewAnimationHelper {
    private ViewAnimationHelper() {
    }

    static void clear(View view) {
        view.animate().setListener(null);
        view.animate().cancel();
    }
}
