package com.renvizo.preview;

import com.renvizo.common.CommonLoadingDialog;

/**
 * Posted 800 ms after a pay tap: if the order has not come back by then, the loading dialog is
 * shown until the pay state arrives.
 */
public final class LoadingDialogRunnable implements Runnable {
    private final BuyVipActivity activity;

    public LoadingDialogRunnable(BuyVipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (activity.loadingDialog == null) {
            activity.loadingDialog = new CommonLoadingDialog();
        }
        if (!activity.loadingDialog.isAdded()) {
            activity.loadingDialog.show(activity.getSupportFragmentManager(), "buy_vip_loading");
        }
    }
}
