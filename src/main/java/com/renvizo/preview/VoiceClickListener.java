package com.renvizo.preview;

import android.os.MessageQueue;

/** Runs once when the main queue first goes idle: schedules the pending save tip. */
public final class VoiceClickListener implements MessageQueue.IdleHandler {
    private final LargeImageActivity activity;

    public VoiceClickListener(LargeImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean queueIdle() {
        activity.scheduleDelayedShow();
        return false;
    }
}
