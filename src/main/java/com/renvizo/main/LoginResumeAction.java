package com.renvizo.main;

/**
 * Run when the settings screen is back from the login screen: the login rows follow the result.
 */
public final class LoginResumeAction implements Runnable {
    public final SettingActivity activity;

    public LoginResumeAction(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.updateLoginUI();
        }
    }
}
