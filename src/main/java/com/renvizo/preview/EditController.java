package com.renvizo.preview;

import android.view.View;

/** 4: the live photo's static frame is ready on the GL view, so the still image behind it goes. */
public final class EditController implements Runnable {
    public final ImportEditActivityV2 activity;
    public final int type;

    public EditController(ImportEditActivityV2 activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void run() {
        if (type == 4) {
            activity.runOnUiThread(() -> {
                if (activity.backImage != null) {
                    activity.backImage.setVisibility(View.GONE);
                }
            });
        }
    }
}
