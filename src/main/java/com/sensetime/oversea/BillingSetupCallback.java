package com.sensetime.oversea;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.r_2;

/**
 * Runs the pending task once billing setup reports success.
 */
public final class BillingSetupCallback implements BillingClientStateListener {
    public final Runnable runnable;

    public BillingSetupCallback(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        r_2.l("onBillingSetupFinished resp code = " + billingResult.a, "GoogleLoginUI");
        // On any non-zero code the task is dropped; nothing retries it.
        if (billingResult.a == 0) {
            runnable.run();
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
        // Disconnection is only logged; a later runWhenBillingReady call reconnects.
        r_2.l("onBillingServiceDisconnected", "GoogleLoginUI");
    }
}
