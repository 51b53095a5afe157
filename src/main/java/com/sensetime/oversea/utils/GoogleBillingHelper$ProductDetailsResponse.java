/*
 * Handles the store's answer to launchBillingFlow's product query and, if the page is still open,
 * opens the purchase sheet. It checks the weakly held activity first and reports user_leave1 or
 * user_leave2 when the activity is gone or closing. It then takes the first product, and for a
 * subs_ id it picks an offer, preferring the first one with a free pricing phase and recording it
 * on the helper as selectedOffer and isTrial. A failed query is reported through both the result
 * event and the failed event.
 */
package com.sensetime.oversea.utils;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.google.common.collect.ImmutableList;
import com.renvizo.common.bean.SubscribeBean;

import logging.Logger;

import java.lang.ref.Reference;
import java.util.List;

class GoogleBillingHelper$ProductDetailsResponse implements ProductDetailsResponseListener {
    final GoogleBillingHelper helper;
    final SubscribeBean subscribeBean;

    public GoogleBillingHelper$ProductDetailsResponse(GoogleBillingHelper helper, SubscribeBean subscribeBean) {
        this.helper = helper;
        this.subscribeBean = subscribeBean;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult,
                                         List<ProductDetails> productDetailsList) {
        final Reference<Activity> activityRef = helper.activityRef;
        // No page was ever stored, so this returns silently without sending any event.
        if (activityRef == null) {
            return;
        }
        final Activity activity = activityRef.get();
        if (activity == null) {
            helper.reportStatus("user_leave1");
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            helper.reportStatus("user_leave2");
            return;
        }

        Logger.info("onProductDetailsResponse " + billingResult.getResponseCode(),
                "GoogleBillingHelper");

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // An OK result with no products only logs; no event is sent and no sheet opens.
            if (productDetailsList != null && !productDetailsList.isEmpty()) {
                BillingFlowParams.ProductDetailsParams.Builder builder =
                        BillingFlowParams.ProductDetailsParams.newBuilder();
                // Only the first product is used, since the query asked for a single id.
                ProductDetails productDetails = productDetailsList.get(0);
                if (subscribeBean.mProductId != null &&
                        subscribeBean.mProductId.startsWith("subs_")) {
                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();

                    Logger.debug("GoogleBillingHelper",
                            "onProductDetailsResponse " + "productDetailsList = " +
                                    productDetailsList.size() + ",subscriptionOfferDetails1  " +
                                    "= " + subscriptionOfferDetails.size(), null);
                    String offerToken = null;
                    // Stop at the first offer that contains a free (trial) pricing phase
                    find_trial:
                    for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails1 : subscriptionOfferDetails) {
                        // Each visited offer overwrites the token, so with no free phase anywhere
                        // the last offer's token is used: offers [A, B] priced above zero give B.
                        // If A had a zero-price phase, A's token would be kept and the loop would
                        // stop there.
                        offerToken = subscriptionOfferDetails1.getOfferToken();
                        Logger.debug("GoogleBillingHelper",
                                "subscriptionOfferDetails = " + subscriptionOfferDetails1.getOfferId() + ",getBasePlanId = " + subscriptionOfferDetails1.getBasePlanId(), null);
                        builder.setProductDetails(productDetails);
                        List<ProductDetails.PricingPhase> pricingPhases =
                                subscriptionOfferDetails1.getPricingPhases().getPricingPhaseList();
                        for (ProductDetails.PricingPhase pricingPhase : pricingPhases) {
                            Logger.debug("GoogleBillingHelper",
                                    "getPriceAmountMicros = " + pricingPhase.getPriceAmountMicros() + ",getRecurrenceMode" +
                                            " = " + pricingPhase.getRecurrenceMode(), null);
                            // A phase priced at zero micros is free, which marks this offer as a
                            // trial.
                            if (pricingPhase.getPriceAmountMicros() == 0) {
                                helper.selectedOffer = subscriptionOfferDetails1;
                                helper.isTrial = true;
                                break find_trial;
                            }
                        }
                    }
                    // The token is still null only when the product has no offers; then no sheet
                    // opens and no event is sent.
                    if (offerToken == null) {
                        return;
                    }
                    builder.setOfferToken(offerToken);
                } else {
                    // In-app products need no offer token.
                    builder.setProductDetails(productDetails);
                }

                ImmutableList<BillingFlowParams.ProductDetailsParams> paramsList =
                        ImmutableList.of(builder.build());

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(paramsList)
                        .build();

                // The purchase result arrives later in the helper's purchasesUpdatedListener.
                helper.billingClient.launchBillingFlow(activity, billingFlowParams);
            } else {
                Logger.info("商品ID无效", "GoogleBillingHelper");
            }
        } else {
            // A non-OK query code such as 3 is sent as query_code:3 in both the result event and
            // the failed event.
            helper.reportStatus("query_code:" + billingResult.getResponseCode());
            GoogleBillingHelper.reportSubscribeFailed(helper,
                    "query_code:" + billingResult.getResponseCode());
        }
    }
}
