package com.renvizo.preview;

/** 1: after a media effect is applied, the item container is laid out again for its ratio. */
public final class DelayedActionTask implements Runnable {
    public final ImportEditActivityV2 activity;
    public final int type;

    public DelayedActionTask(ImportEditActivityV2 activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void run() {
        if (type == 1) {
            activity.updateItemLayout();
        }
    }
}
