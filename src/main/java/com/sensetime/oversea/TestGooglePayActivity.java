/*
 * Test screen for Google Play Billing on the login layout. Each query or purchase method wraps its
 * work in runWhenBillingReady, which creates the billing client once and runs the work right away
 * or after a connection setup that ends with code 0. Results of SKU and purchase queries are only
 * logged under the "GoogleLoginUI" tag. Purchase updates flow through purchaseUpdateListener to
 * handleConfirmPurchase, which hands each purchase token on in a ConsumeParams.
 */
package com.sensetime.oversea;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.r_2;
import com.renvizo.base.activity.BaseActivity;
import com.sensetime.library.oversea.R;

import java.util.Arrays;
import java.util.List;

public class TestGooglePayActivity extends BaseActivity {

    /**
     * Mirrors the switch state; it starts false for each new activity instance.
     */
    public boolean checked = false;

    /**
     * Null until the first runWhenBillingReady call, which creates it; later calls reuse it.
     */
    public d_2 billingClient;

    public final PurchasesUpdatedListener purchaseUpdateListener =
            new PurchasesUpdatedListener() {
                @Override
                public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    // Purchases are handled only when field a of the result is 0 and the list is
                    // non-null; any other update is ignored.
                    if (billingResult.a == 0 && purchases != null) {
                        for (Purchase purchase : purchases) {
                            handleConfirmPurchase(purchase);
                        }
                    }

                }
            };

    private void handleConfirmPurchase(Purchase purchase) {
        ConsumeResultListener listener = new ConsumeResultListener();
        String purchaseToken = purchase.c();
        // A null token throws before any ConsumeParams is built, so nothing is sent for that
        // purchase.
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        ConsumeParams consumeParams =
                new ConsumeParams();
        consumeParams.a = purchaseToken;
        // The outcome is delivered to ConsumeResultListener; the log line that follows runs
        // without waiting for it.
        billingClient.a(consumeParams, listener);

        r_2.e("GoogleLoginUI", "getPurchaseToken: " + purchase.c(), null);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.oversea_activity_login;
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initViews() {
    }

    @Override
    public final void initListeners() {

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Switch sw = findViewById(R.id.sw);
        // The listener is attached before setChecked, so the field and the switch agree from the
        // start.
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked = isChecked;
            }
        });
        sw.setChecked(checked);
    }

    public void pay(View view) {

        runWhenBillingReady(new Runnable() {
            @Override
            public void run() {
                // 先查询商品，再用查询到的商品信息发起购买
                SkuDetailsParams params = SkuDetailsParams
                        .newBuilder()
                        .setSkusList(Arrays.asList(""))
                        .setType("inapp").build();
                billingClient.i(params, (billingResult, skuDetailsList) -> {
                    // Only the first SKU returned is offered for purchase, and only when field a
                    // of the result is 0 and the list is non-empty.
                    if (billingResult.a == 0 && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                        billingClient.b(TestGooglePayActivity.this,
                                BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
                    }
                });
            }
        });


    }

    public void queryOrder2(View view) {
        runWhenBillingReady(() -> {


            List<String> skuList = Arrays.asList("",
                    "");
            SkuDetailsParams params = SkuDetailsParams
                    .newBuilder()
                    .setSkusList(skuList)
                    .setType("inapp").build();
            // The callback only logs the list; nothing is purchased here.
            billingClient.i(params, (billingResult, skuDetailsList) -> {
                r_2.l(skuDetailsList.toString(), "GoogleLoginUI");
            });
        });
    }

    public void queryHistoryOrder(View view) {
        runWhenBillingReady(() -> {
            // Purchases of type "inapp" come back directly as a result object rather than through
            // a callback, and the list is logged.
            Purchase.PurchasesResult purchasesList = billingClient.e("inapp");
            List<Purchase> list = purchasesList.getPurchasesList();
            r_2.l(list.toString(), "GoogleLoginUI");
        });
    }


    public void queryProductList(View view) {
        runWhenBillingReady(() -> {
            List<String> skuList = Arrays.asList(
                    "",
                    "",
                    "");
            SkuDetailsParams params = SkuDetailsParams
                    .newBuilder()
                    .setSkusList(skuList)
                    .setType("inapp").build();
            // Same flow as queryOrder2 with three product ids; the result is only logged.
            billingClient.i(params, (billingResult, skuDetailsList) -> {
                r_2.l(skuDetailsList.toString(), "GoogleLoginUI");
            });
        });
    }

    public final void runWhenBillingReady(final Runnable runnable) {
        // The client is built once, bound to this activity and purchaseUpdateListener, and kept in
        // the field for later calls.
        if (billingClient == null) {
            PurchasesUpdatedListener purchaseUpdateListener = this.purchaseUpdateListener;
            if (null == purchaseUpdateListener) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (null != purchaseUpdateListener) {
                billingClient = new d_2(this, purchaseUpdateListener);
            } else {
                billingClient = new d_2(this);
            }
        }
        // If b() returns true, the runnable runs at once on the calling thread. Otherwise it goes
        // to f wrapped in a BillingSetupCallback, which runs it only if setup ends with code 0. On
        // failure the request is dropped after logging.
        if (billingClient.b()) {
            runnable.run();
        } else {
            billingClient.f(new BillingSetupCallback(runnable));
        }
    }
}
