package com.sensetime.login.oneclicklogin.views;

import com.renvizo.common.CommonLoadingDialog;

/**
 * Posted 800 ms after a code login starts: shows the loading dialog if the login is still running.
 */
public final class ErrorConsumer implements Runnable {
    public final LoginByPhoneActivity activity;

    public ErrorConsumer(LoginByPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.loggingIn || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (activity.loadingDialog == null) {
            activity.loadingDialog = new CommonLoadingDialog();
        }
        if (!activity.loadingDialog.isAdded()) {
            activity.loadingDialog.show(activity.getSupportFragmentManager(), "login_loading");
        }
    }
}
