package billing;

import com.android.billingclient.api.Purchase;
import com.sensetime.oversea.utils.GoogleBillingHelper;

import logging.Logger;

/**
 * Ends updateVipInfo's store query: an owned subscription or item is checked with the server, whose
 * answer sets the VIP expiry (GoogleBillingHelper.requestSubscribeInfo); nothing owned changes nothing.
 */
public final class VipInfoUpdateCallback implements GoogleBillingHelper.QueryCallback {
    private final GoogleBillingHelper helper;

    public VipInfoUpdateCallback(GoogleBillingHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSuccess(GoogleBillingHelper.PurchaseInfo purchaseInfo) {
        Purchase purchase = purchaseInfo.purchase;
        if (purchase == null || purchase.getProducts().isEmpty()) {
            Logger.info("updateVipInfo no purchase", "GoogleBillingHelper");
            return;
        }
        helper.requestSubscribeInfo(purchase.getProducts().get(0), purchase.getPurchaseToken());
    }

    @Override
    public void onFailure() {
        Logger.info("updateVipInfo query failed", "GoogleBillingHelper");
    }
}
