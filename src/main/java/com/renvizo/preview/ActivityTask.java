package com.renvizo.preview;

/**
 * Work of the import editor posted to its UI handler: 0 fades the load indicator back in for the
 * active page (the frame callback that hiding the indicator removes), 6 shows the loading view
 * before the fittings are applied one by one.
 */
public final class ActivityTask implements Runnable {
    public final ImportEditActivityV2 activity;
    public final int type;

    public ActivityTask(ImportEditActivityV2 activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                activity.fadeInIndicator(activity.activePosition);
                break;
            case 6:
                activity.showLoading();
                break;
            default:
                break;
        }
    }
}
