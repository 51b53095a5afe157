package com.renvizo.preview;

import android.view.View;

/** End of the import editor's indicator fade-out (1): the indicator is gone and opaque again. */
public final class ActivityAction implements Runnable {
    public final ImportEditActivityV2 activity;
    public final int type;

    public ActivityAction(ImportEditActivityV2 activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void run() {
        if (type == 1 && activity.indicatorView != null) {
            activity.indicatorView.setVisibility(View.GONE);
            activity.indicatorView.setAlpha(1f);
        }
    }
}
