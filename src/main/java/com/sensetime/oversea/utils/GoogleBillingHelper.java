/*
 * Drives Google Play Billing for the app through one shared instance. runWithBillingClient builds
 * and connects the billing client on the main thread, and launchBillingFlow queries a product and
 * opens its purchase sheet. purchasesUpdatedListener passes each result to handlePurchase, which
 * acknowledges it and notifies the registered flowListeners. queryOwnedPurchases and
 * querySubscription read what the user already owns, and requestSubscribeInfo asks the backend for
 * the expiry time. Per-purchase state such as subscribeBean, isTrial and selectedOffer lives on
 * the instance; it is reset in launchBillingFlow and read by the callbacks and analytics events.
 */
package com.sensetime.oversea.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;
import com.renvizo.common.bean.SubscribeBean;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.network.TokenRequest;
import com.sensetime.oversea.service.BuyVipService;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.network.ApiServiceFactory;
import collections.CollectionUtils;
import commonutils.PriceUtils;
import commonutils.ToastUtils;
import logging.Logger;
import analytics.Analytics;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoogleBillingHelper {
    /**
     * Held weakly so the long-lived singleton does not keep a closed page alive;
     * ProductDetailsResponse reads it to launch the sheet and reports user_leave when the page is
     * gone.
     */
    public WeakReference<Activity> activityRef;

    /**
     * Set by ProductDetailsResponse to the offer with a zero-price phase, and null when no free
     * offer was chosen. After a successful purchase its base plan and offer ids mark the trial as
     * used.
     */
    public ProductDetails.SubscriptionOfferDetails selectedOffer;

    /**
     * Holder idiom: INSTANCE is built the first time SingletonHolder is touched, which the JVM
     * does once and thread-safely.
     */
    public static final class SingletonHolder {
        public static final GoogleBillingHelper INSTANCE = new GoogleBillingHelper();
    }

    /**
     * Built lazily in runWithBillingClient and null before that; launchBillingFlow, handlePurchase
     * and the query classes call it directly, so they rely on it having been built.
     */
    public BillingClient billingClient;
    public SubscribeBean subscribeBean;
    /**
     * Set to true once a free offer is picked for the current purchase and reset in
     * launchBillingFlow; events send it as trial=new, or subscribed when false.
     */
    public boolean isTrial;
    public long expireTime;

    /**
     * Copy-on-write, so listeners can be added or removed while a callback loop is iterating; each
     * loop works over a snapshot.
     */
    public final CopyOnWriteArrayList<PurchaseFlowListener> flowListeners =
            new CopyOnWriteArrayList<>();

    /**
     * These fields feed analytics: camName and subscribeId go into result events when non-null,
     * and entryPoint becomes the enter value in reportStatus.
     */
    public String camKey;
    public String camName;
    public String subscribeId;
    public String entryPoint;

    public GoogleBillingHelper() {
        new Handler(Looper.getMainLooper());
    }

    /**
     * Moves billing work and listener callbacks onto the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives every purchase result from the client, including those from sheets opened by
     * launchBillingFlow.
     */
    public final PurchasesUpdatedListener purchasesUpdatedListener =
            new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult,
                                               List<Purchase> purchases) {
                    Logger.info("getResponseCode = " + billingResult.getResponseCode(),
                            "GoogleBillingHelper");

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        // Each purchase goes through handlePurchase; an OK result with no
                        // purchases does nothing.
                        if (!CollectionUtils.isEmpty(purchases)) {
                            for (Purchase purchase : purchases) {
                                handlePurchase(GoogleBillingHelper.this, purchase);
                                Logger.debug("GoogleBillingHelper",
                                        "getPurchaseToken: " + purchase.getPurchaseState() + ","
                                                + "getProducts = " + purchase.getProducts() + ","
                                                + purchase, null);
                            }

                            // Marks the chosen free offer as used, keyed as basePlanId==offerId:
                            // base plan monthly with offer trial gives monthly==trial.
                            if (selectedOffer != null) {
                                String id = String.format(Locale.US, "%s==%s",
                                        selectedOffer.getBasePlanId(),
                                        selectedOffer.getOfferId());
                                Logger.debug("PriceUtils", "setHasTry id = " + id, null);
                                PriceUtils.setHasTry(id);
                            }

                        }

                    } else if (billingResult.getResponseCode()
                            == BillingClient.BillingResponseCode.USER_CANCELED) {
                        // A cancellation reports canceled; other error codes are only logged
                        // above.
                        Logger.info("USER_CANCELED", "GoogleBillingHelper");
                        reportStatus("canceled");
                    }
                }
            };

    /**
     * Backend API used by requestSubscribeInfo, created once along with the helper.
     */
    public final BuyVipService buyVipService = ApiServiceFactory.Holder.INSTANCE.create(BuyVipService.class);

    /**
     * Sends a subscribe-result event with the current entryPoint as enter and no cam_key.
     */
    public final void reportStatus(String status) {
        reportSubscribeResult(status, entryPoint, null);
    }

    /**
     * Builds the buy_page_subscribe_result event. status is always present, while enter, cam_key,
     * cam_name and subcribe_id are added only when non-null. trial is new when isTrial is set,
     * else subscribed. The camKey parameter, not the field, decides cam_key.
     */
    public final void reportSubscribeResult(String status, String enterParams, String camKey) {
        final HashMap<String, String> map = new HashMap<>();
        map.put("status", status);
        if (enterParams != null) {
            map.put("enter", enterParams);
        }
        if (camKey != null) {
            map.put("cam_key", camKey);
        }
        if (camName != null) {
            map.put("cam_name", camName);
        }
        if (subscribeId != null) {
            map.put("subcribe_id", subscribeId);
        }
        map.put("trial", isTrial ? "new" : "subscribed");
        Analytics.onEvent("buy_page_subscribe_result", map);
    }

    /**
     * Static counterpart for the failed event: it carries only status, subcribe_id when set, and
     * trial, with no enter or cam values.
     */
    public static void reportSubscribeFailed(GoogleBillingHelper helper, String status) {
        final HashMap<String, String> map = new HashMap<>();
        map.put("status", status);
        if (helper.subscribeId != null) {
            map.put("subcribe_id", helper.subscribeId);
        }
        map.put("trial", helper.isTrial ? "new" : "subscribed");
        Analytics.onEvent("buy_page_subscribe_failed", map);
    }

    /**
     * Makes sure the client is connected before running action, doing all the work on the main
     * thread. The client is built on first use with purchasesUpdatedListener and pending purchases
     * enabled. action runs at once when the client is ready, or later after setup succeeds; when
     * setup fails, action never runs.
     */
    public final void runWithBillingClient(final Runnable action, final boolean reportFailure) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (billingClient == null) {
                    billingClient = BillingClient.newBuilder(AppUtils.getAppContext())
                            .setListener(purchasesUpdatedListener).enablePendingPurchases().build();
                }

                if (billingClient.isReady()) {
                    action.run();
                } else {
                    // The connection is asynchronous, so action waits for onBillingSetupFinished.
                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingServiceDisconnected() {
                            // A disconnect is only logged here; no retry is started.
                            Logger.info("onBillingServiceDisconnected", "GoogleBillingHelper");
                        }

                        @Override
                        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                            Logger.info("onBillingSetupFinished resp code = " + billingResult
                                    .getResponseCode(), "GoogleBillingHelper");

                            if (billingResult.getResponseCode()
                                    == BillingClient.BillingResponseCode.OK) {
                                action.run();
                            } else {
                                // On setup failure every flow listener gets onFailure, analytics
                                // are sent only when reportFailure is set, and the user always
                                // sees the no-Google-Play toast.
                                for (PurchaseFlowListener listener : flowListeners) {
                                    listener.onFailure();
                                }
                                if (reportFailure) {
                                    reportStatus("noGoogleService");
                                    reportSubscribeFailed(GoogleBillingHelper.this,
                                            "noGoogleService");
                                }
                                ToastUtils.show(AppUtils.getAppContext().getString(
                                        com.renvizo.common.R.string
                                                .common_tips_no_google_play), Toast.LENGTH_LONG);
                            }
                        }
                    });
                }
            }
        };

        // Called off the main thread, the work is posted to mainHandler and runs later, so callers
        // must not expect action to have started on return.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /**
     * Runs for each new or restored purchase. success_pending is reported before the state check,
     * so pending purchases also send it. Only PURCHASED ones go on to store the auto-renew flag,
     * post vip_info_update and request acknowledgement.
     */
    public static void handlePurchase(GoogleBillingHelper helper, Purchase purchase) {
        helper.reportStatus("success_pending");
        Logger.info("handlePurchase result", "GoogleBillingHelper");

        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Logger.info("handlePurchase state = " + purchase.getPurchaseState(),
                    "GoogleBillingHelper");
            return;
        }

        // Stored as 1 or 0 under the same key that AutoRenewMapper writes.
        final int autoRenewing = purchase.isAutoRenewing() ? 1 : 0;

        TokenRequest.prefs.putInt("key_is_auto_renewing", autoRenewing);

        AcknowledgePurchaseResponseListener listener =
                new PurchaseAcknowledgeListener(helper, purchase);
        // Posted before the acknowledgement answers, so observers may refresh while the
        // acknowledgement is still in flight.
        LiveDataBus.Holder.INSTANCE.with("vip_info_update").postValue(1);
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // Needs billingClient already built; the result comes back in PurchaseAcknowledgeListener.
        helper.billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    /**
     * Result of an owned-purchase query. purchase is null when nothing was found, and productId
     * holds the product type the query used (null in the empty merged result). autoRenewing is 1
     * if any returned purchase auto-renews, else 0.
     */
    public static final class PurchaseInfo {
        public final Purchase purchase;
        public final String productId;
        public final int autoRenewing;

        public PurchaseInfo(Purchase purchase, String productId, int autoRenewing) {
            this.purchase = purchase;
            this.productId = productId;
            this.autoRenewing = autoRenewing;
        }
    }

    /**
     * Queries subscriptions and in-app purchases side by side: zip pairs the single item each
     * emits, PurchaseResultMerger prefers the subscription, and AutoRenewMapper saves the flag.
     * Nothing runs until subscription, the stream yields one item without completing, and
     * billingClient must already be built.
     */
    public final Observable<PurchaseInfo> queryOwnedPurchases() {
        Observable<PurchaseInfo> subs = Observable.create(
                new GoogleBillingHelper$PurchaseQuery(this, BillingClient.ProductType.SUBS));
        Observable<PurchaseInfo> inApp = Observable.create(
                new GoogleBillingHelper$PurchaseQuery(this, BillingClient.ProductType.INAPP));
        return Observable.zip(subs, inApp, new GoogleBillingHelper$PurchaseResultMerger())
                .map(new GoogleBillingHelper$AutoRenewMapper())
                .subscribeOn(Schedulers.io());
    }

    /** Asks the store what the user owns (RestorePurchaseTask) and hands the answer to the callback. */
    public final void querySubscription(QueryCallback callback, boolean reportFailure) {
        // The task runs only once the client is connected. With reportFailure false, a failed
        // connection still notifies flow listeners and shows the toast but sends no failure
        // events.
        runWithBillingClient(new RestorePurchaseTask(this, callback), reportFailure);
    }

    /**
     * Asks the backend for the subscription's expiry, sending subscriptionId as productId and
     * googleOrderId as purchaseToken along with the app package name. ExpireTimeMapper maps the
     * reply and ExpireTimeConsumer handles it on the main thread; errors are only logged.
     */
    public final void requestSubscribeInfo(String subscriptionId, String googleOrderId) {
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("packageName", AppUtils.getAppContext().getPackageName());
        map.put("productId", subscriptionId);
        map.put("purchaseToken", googleOrderId);

        buyVipService.requestGoogleSubscribeInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ExpireTimeMapper())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new GoogleBillingHelper$ExpireTimeConsumer(),
                        new GoogleBillingHelper$ExpireTimeErrorConsumer());
    }

    /** Asks the store for the plan's product and opens its purchase sheet (ProductDetailsResponse). */
    public final void launchBillingFlow(SubscribeBean bean) {
        // Per-purchase state is reset before the query, so the callbacks and events describe only
        // this purchase.
        subscribeBean = bean;
        isTrial = false;
        selectedOffer = null;
        // An id starting with subs_ is queried as a subscription, anything else (null included) as
        // in-app: subs_monthly is SUBS, coins_100 is INAPP.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                        .setProductType(bean.mProductId != null && bean.mProductId.startsWith("subs_")
                                ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP)
                        .setProductId(bean.mProductId)
                        .build()))
                .build();
        // billingClient must already be built, as runWithBillingClient does; the answer goes to
        // ProductDetailsResponse.
        billingClient.queryProductDetailsAsync(params, new GoogleBillingHelper$ProductDetailsResponse(this, bean));
    }

    /** The store's answer to the acknowledgement: the purchase is handed to the pages listening. */
    public static final class PurchaseAcknowledgeListener implements AcknowledgePurchaseResponseListener {
        public final GoogleBillingHelper helper;
        public final Purchase purchase;

        public PurchaseAcknowledgeListener(GoogleBillingHelper helper, Purchase purchase) {
            this.helper = helper;
            this.purchase = purchase;
        }

        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
            Logger.info("onAcknowledgePurchaseResponse " + billingResult.getResponseCode(), "GoogleBillingHelper");
            // Listeners are called on the main thread for every acknowledgement result, success or
            // not, so each must check billingResult itself.
            helper.mainHandler.post(() -> {
                for (PurchaseFlowListener listener : helper.flowListeners) {
                    listener.onPurchaseResult(purchase, billingResult);
                }
            });
        }
    }

    /** The server's subscription record: its expiry time (ms), 0 when it has none. */
    public static final class ExpireTimeMapper
            implements io.reactivex.functions.Function<com.renvizo.network.bean.HttpResponse<BuyVipService.GoogleSubscribeInfo>, Long> {
        @Override
        public Long apply(com.renvizo.network.bean.HttpResponse<BuyVipService.GoogleSubscribeInfo> response) {
            BuyVipService.GoogleSubscribeInfo info = response.getData();
            // A null data body maps to 0, which ExpireTimeConsumer then posts and saves like any
            // other expiry.
            return info == null ? 0L : info.expiryTimeMillis;
        }
    }

    /**
     * Registered in flowListeners: onPurchaseResult follows an acknowledgement, and onFailure
     * follows a failed client setup.
     */
    public interface PurchaseFlowListener {
        void onPurchaseResult(Purchase purchase, BillingResult billingResult);

        void onFailure();
    }

    /**
     * Passed to querySubscription to receive the outcome of the owned-purchase query.
     */
    public interface QueryCallback {

        void onSuccess(@NonNull final PurchaseInfo purchase);

        void onFailure();
    }

    public interface UpdateCallback {
    }
}
