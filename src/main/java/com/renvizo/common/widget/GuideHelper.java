package com.renvizo.common.widget;

import android.app.Activity;

/** Keeps the guide shown on a page, so the page can dismiss it when it goes away. */
public final class GuideHelper {
    public final Activity activity;
    public CustomGuideHelper customGuideHelper;

    public GuideHelper(Activity activity) {
        this.activity = activity;
    }
}
