/*
 * Each check reads the orientation from the context's current resources, so the answer follows
 * configuration changes without storing any state.
 */
package com.renvizo.preview;

import android.content.Context;
import android.content.res.Configuration;

import orientation.OrientationCallback;

/** The orientation callback that answers from the context's current configuration. */
public class ScreenOrientation implements OrientationCallback {
    public final Context context;

    public ScreenOrientation(Context context) {
        this.context = context;
    }

    public boolean isLandscape() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * For an undefined orientation, both this method and isLandscape return false.
     */
    public boolean isPortrait() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
