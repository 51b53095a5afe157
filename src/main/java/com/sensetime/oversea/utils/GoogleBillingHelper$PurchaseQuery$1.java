/*
 * Answers one queryPurchasesAsync call for PurchaseQuery. It acknowledges the first purchase if
 * that is not yet acknowledged and works out whether any purchase auto-renews. It then emits one
 * PurchaseInfo holding the first purchase, the query's product type and that flag.
 */
package com.sensetime.oversea.utils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import collections.CollectionUtils;
import logging.Logger;

import io.reactivex.ObservableEmitter;

import java.util.List;

class GoogleBillingHelper$PurchaseQuery$1 implements PurchasesResponseListener {
    final GoogleBillingHelper$PurchaseQuery query;
    final ObservableEmitter emitter;

    public GoogleBillingHelper$PurchaseQuery$1(final GoogleBillingHelper$PurchaseQuery query, final ObservableEmitter emitter) {
        this.query = query;
        this.emitter = emitter;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        Logger.info("updateVipInfo getResponseCode = " + billingResult
                .getResponseCode(), "GoogleBillingHelper");
        // These defaults stand for a failed query or no purchases, so an error code still yields
        // an empty PurchaseInfo rather than an error signal.
        Purchase purchase = null;
        int autoRenewing = 0;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode
                .OK && !CollectionUtils.isEmpty(purchases)) {
            purchase = purchases.get(0);
            // Only the first purchase is checked and acknowledged here, and handlePurchase also
            // sends success_pending for it.
            if (!purchase.isAcknowledged()) {
                Logger.info("do Acknowledged", "GoogleBillingHelper");
                GoogleBillingHelper.handlePurchase(query.helper, purchase);
            }
            Logger.debug("GoogleBillingHelper",
                    "queryOrder2 purchase size = " + purchases.size(), null);
            // Any purchase counts, not just the first: two purchases where only the second
            // auto-renews still give 1.
            for (Purchase p : purchases) {
                Logger.debug("GoogleBillingHelper",
                        "queryOrder isAutoRenewing = " + p.isAutoRenewing(),
                        null);
                if (p.isAutoRenewing()) {
                    autoRenewing = 1;
                    break;
                }
            }

        }
        // Exactly one item is emitted per query and the emitter is not completed, which is what
        // the zip in queryOwnedPurchases pairs up.
        emitter.onNext(new GoogleBillingHelper.PurchaseInfo(purchase,
                query.productType, autoRenewing));
    }
}
