package com.renvizo.main;

import android.content.Intent;

/** Restarts the app from its launcher screen, so a camera setting takes effect. */
public final class RestartDelayRunnable implements Runnable {
    public final LaboratoryActivity activity;

    public RestartDelayRunnable(LaboratoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
