package payment;

/**
 * What to pay for: the product and, for an order already made on the server, its number.
 */
public final class PayRequest {
    public final String productId;
    public final String orderNum;

    public PayRequest(String productId, String orderNum) {
        this.productId = productId;
        this.orderNum = orderNum;
    }
}
