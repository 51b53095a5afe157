/*
 * Bridges the store's product-details callback into the Observable of ProductDetailsQuery, holding
 * that query and its emitter.
 */
package com.sensetime.oversea.utils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import io.reactivex.ObservableEmitter;

import java.util.List;

class GoogleBillingHelper$ProductDetailsQuery$1 implements ProductDetailsResponseListener {
    final GoogleBillingHelper$ProductDetailsQuery query;
    final ObservableEmitter emitter;

    public GoogleBillingHelper$ProductDetailsQuery$1(final GoogleBillingHelper$ProductDetailsQuery query, final ObservableEmitter emitter) {
        this.query = query;
        this.emitter = emitter;
    }

    @Override
    public void onProductDetailsResponse(@NonNull final BillingResult billingResult,
                                         @NonNull final List<ProductDetails> list) {
        // The list is emitted as given whatever the response code, and the emitter is not
        // completed, so subscribers get a single item.
        this.emitter.onNext(list);
    }
}
