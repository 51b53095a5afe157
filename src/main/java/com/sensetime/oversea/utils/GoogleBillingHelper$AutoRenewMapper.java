/*
 * Side-effect step in the owned-purchase query chain. It writes the merged result's auto-renew
 * flag (1 or 0) to the prefs store under key_is_auto_renewing and passes the value on unchanged.
 */
package com.sensetime.oversea.utils;

import com.renvizo.network.TokenRequest;

import io.reactivex.functions.Function;

public final class GoogleBillingHelper$AutoRenewMapper implements Function<GoogleBillingHelper.PurchaseInfo, GoogleBillingHelper.PurchaseInfo> {
    @Override
    public final GoogleBillingHelper.PurchaseInfo apply(final GoogleBillingHelper.PurchaseInfo purchase) throws Exception {
        final int autoRenewing = purchase.autoRenewing;
        TokenRequest.prefs.putInt("key_is_auto_renewing", autoRenewing);
        return purchase;
    }
}
