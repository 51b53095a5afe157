package com.renvizo.preview;

import android.view.View;

/**
 * Import editor steps that wait: 1 starts the AI progress ticker two seconds after the generating
 * panel shows; 5 hides the still image once the GL view has drawn its first frame after the switch
 * back to the photo mode.
 */
public final class DelayedTask implements Runnable {
    public final ImportEditActivityV2 activity;
    public final int type;

    public DelayedTask(ImportEditActivityV2 activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (type) {
            case 1:
                if (activity.isPanelVisible()) {
                    activity.glView.post(activity.mRefreshRunnable);
                }
                break;
            case 5:
                activity.runOnUiThread(() -> {
                    if (activity.backImage != null) {
                        activity.backImage.setVisibility(View.GONE);
                    }
                });
                break;
            default:
                break;
        }
    }
}
