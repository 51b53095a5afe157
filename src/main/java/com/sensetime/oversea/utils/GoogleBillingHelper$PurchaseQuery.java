/*
 * Observable source for queryOwnedPurchases. On subscription it asks the billing client for
 * purchases of one product type, and its listener emits a single PurchaseInfo.
 */
package com.sensetime.oversea.utils;

import com.android.billingclient.api.QueryPurchasesParams;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class GoogleBillingHelper$PurchaseQuery implements ObservableOnSubscribe<GoogleBillingHelper.PurchaseInfo> {
    public final GoogleBillingHelper helper;
    public final String productType;

    public GoogleBillingHelper$PurchaseQuery(final GoogleBillingHelper helper, final String productType) {
        this.helper = helper;
        this.productType = productType;
    }

    @Override
    public final void subscribe(final ObservableEmitter<GoogleBillingHelper.PurchaseInfo> emitter) throws Exception {
        // billingClient must already be built at this point; productType is whichever of SUBS or
        // INAPP was passed in.
        helper.billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                new GoogleBillingHelper$PurchaseQuery$1(this, emitter));
    }
}
