/*
 * Observable source that looks up one plan's product details. On subscription it builds a
 * single-product query from the SubscribeBean, and the listener in ProductDetailsQuery$1 emits the
 * answer. It reads billingClient from the helper at subscription time, so the client must be built
 * by then.
 */
package com.sensetime.oversea.utils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;
import com.renvizo.common.bean.SubscribeBean;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

public final class GoogleBillingHelper$ProductDetailsQuery
        implements ObservableOnSubscribe<List<ProductDetails>> {

    public final GoogleBillingHelper helper;
    public final SubscribeBean subscribeBean;

    public GoogleBillingHelper$ProductDetailsQuery(final GoogleBillingHelper helper,
                                                   final SubscribeBean subscribeBean) {
        this.helper = helper;
        this.subscribeBean = subscribeBean;
    }

    @Override
    public final void subscribe(final ObservableEmitter<List<ProductDetails>> emitter) throws Exception {
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductType(
                                                        subscribeBean.mProductId != null &&
                                                                subscribeBean.mProductId.startsWith("subs_") ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP
                                                )
                                                .setProductId(subscribeBean.mProductId)
                                                .build()))
                        .build();

        // The answer arrives asynchronously, and nothing is emitted until the store replies.
        helper.billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new GoogleBillingHelper$ProductDetailsQuery$1(this, emitter));
    }
}
