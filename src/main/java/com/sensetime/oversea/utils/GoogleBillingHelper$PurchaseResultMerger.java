/*
 * Zip step of queryOwnedPurchases. The subscription result wins when it has a purchase, then the
 * in-app one; when neither has one, a fresh empty PurchaseInfo with flag 0 is returned.
 */
package com.sensetime.oversea.utils;

import io.reactivex.functions.BiFunction;

public final class GoogleBillingHelper$PurchaseResultMerger
        implements BiFunction<GoogleBillingHelper.PurchaseInfo, GoogleBillingHelper.PurchaseInfo, GoogleBillingHelper.PurchaseInfo> {
    @Override
    public final GoogleBillingHelper.PurchaseInfo apply(final GoogleBillingHelper.PurchaseInfo purchase,
                                                        final GoogleBillingHelper.PurchaseInfo purchase2) throws Exception {
        return purchase.purchase != null ? purchase :
                (purchase2.purchase != null ? purchase2 :
                        new GoogleBillingHelper.PurchaseInfo(null, null, 0));
    }
}
