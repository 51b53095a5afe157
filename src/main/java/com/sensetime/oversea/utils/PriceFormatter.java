package com.sensetime.oversea.utils;

import com.android.billingclient.api.ProductDetails;
import com.renvizo.common.bean.SubscribeBean;

import java.util.List;
import java.util.Locale;

import commonutils.PriceUtils;

/** Puts the store's prices of a product on its plan: the price paid, and a trial when one is still open. */
public final class PriceFormatter {
    private PriceFormatter() {
    }

    public static void fillPrice(ProductDetails details, SubscribeBean bean) {
        ProductDetails.OneTimePurchaseOfferDetails oneTime = details.getOneTimePurchaseOfferDetails();
        if (oneTime != null) {
            bean.mGooglePrice = oneTime.getFormattedPrice();
            return;
        }
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers == null) {
            return;
        }
        bean.mHasTry = false;
        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            List<ProductDetails.PricingPhase> phases = offer.getPricingPhases().getPricingPhaseList();
            if (phases.isEmpty()) {
                continue;
            }
            // The last phase is the recurring price; an earlier free phase is the trial.
            ProductDetails.PricingPhase recurring = phases.get(phases.size() - 1);
            if (bean.mGooglePrice == null || offer.getOfferId() == null) {
                bean.mGooglePrice = recurring.getFormattedPrice();
            }
            String id = String.format(Locale.US, "%s==%s", offer.getBasePlanId(), offer.getOfferId());
            if (phases.size() > 1 && phases.get(0).getPriceAmountMicros() == 0 && !PriceUtils.hasTry(id)) {
                bean.mHasTry = true;
            }
        }
    }
}
