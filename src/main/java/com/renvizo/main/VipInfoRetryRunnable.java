package com.renvizo.main;

/** The next poll of the VIP info after a purchase (SettingActivity.loadVipInfoRetry). */
public final class VipInfoRetryRunnable implements Runnable {
    public final SettingActivity activity;
    public final int num;

    public VipInfoRetryRunnable(SettingActivity activity, int num) {
        this.activity = activity;
        this.num = num;
    }

    @Override
    public void run() {
        activity.loadVipInfoRetry(num + 1);
    }
}
