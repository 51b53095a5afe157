/*
 * Play Billing connection listener that runs a stored task only when setup ends with response code
 * 0, the library's OK code. Any other code, and a dropped connection, are only logged under the
 * "GoogleLoginUI" tag.
 */
package com.sensetime.oversea;

import logging.Logger;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public final class BillingSetupCallback implements BillingClientStateListener {
    public final Runnable runnable;

    public BillingSetupCallback(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        Logger.info("onBillingSetupFinished resp code = " + billingResult.getResponseCode(), "GoogleLoginUI");
        // On any non-zero code the runnable is dropped, and nothing retries the setup.
        if (billingResult.getResponseCode() == 0) {
            runnable.run();
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
        // Nothing reconnects here; a later setup call with a new listener has to start the
        // connection again.
        Logger.info("onBillingServiceDisconnected", "GoogleLoginUI");
    }
}
