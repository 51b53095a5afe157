package com.renvizo.preview;

import android.view.View;

/**
 * Clicks of the import editor: 0 confirms leaving without saving (closes the screen), 1 is the AI
 * result's "dislike" (drops the AI result), 2 closes the AI generating panel (cancels the task).
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final ImportEditActivityV2 activity;
    public final int type;

    public ActivityClickListener(ImportEditActivityV2 activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0:
                activity.finish();
                break;
            case 1:
            case 2:
                activity.releaseAiTimer();
                activity.resetAiState(true);
                break;
            default:
                break;
        }
    }
}
