package com.renvizo.common.widget;

import android.app.Activity;

/** Keeps the share guide shown on a page, so the page can dismiss it when it goes away. */
public final class GuideManager {
    public final Activity activity;
    public CustomGuideHelper currentGuide;

    public GuideManager(Activity activity) {
        this.activity = activity;
    }
}
