package com.renvizo.preview;

/**
 * 0: the AI progress ticker (the activity's mRefreshRunnable) counts the shown progress up while
 * the generating panel shows, stopping short of 100 until the result arrives; 3: resets the
 * preview mode after the layout pass.
 */
public final class RefreshTask implements Runnable {
    public static final long TICK_MS = 300L;
    public final ImportEditActivityV2 activity;
    public final int type;

    public RefreshTask(ImportEditActivityV2 activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                if (!activity.isPanelVisible()) {
                    return;
                }
                if (activity.aiProgress < 99) {
                    activity.aiProgress++;
                }
                ImportEditActivityV2.updateAiProgress(activity, activity.aiProgress);
                activity.glView.postDelayed(this, TICK_MS);
                break;
            case 3:
                activity.resetPreviewState();
                break;
            default:
                break;
        }
    }
}
