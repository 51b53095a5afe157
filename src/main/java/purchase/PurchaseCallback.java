package purchase;

import paywall.PaywallCallback;

/**
 * How a purchase ended, with the two states of a payment not yet confirmed: the user asks to
 * recover (check again) one that is pending, or it stays pending.
 */
public interface PurchaseCallback extends PaywallCallback {
    void onRecoveryRequested();

    void onPending();
}
