package com.renvizo.base.platform.pay;

/**
 * The end of a payment: code 0 cancelled, 1 paid, negative an error; data what the pay channel
 * returned.
 */
public final class PayResult {
    public static final int CANCELLED = 0;
    public static final int PAID = 1;

    public final int code;
    public final Object data;

    private PayResult(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public static PayResult of(int code, Object data) {
        return new PayResult(code, data);
    }
}
