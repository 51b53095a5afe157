package callback;

/**
 * Told when a purchase went through.
 */
public interface PayListener {
    void onPaySuccess(String productName, String productId, int price);
}
