package paywall;

/**
 * How a paywall ended.
 */
public interface PaywallCallback {
    void onPurchased();

    void onCanceled();

    void onError(int code, String message);
}
