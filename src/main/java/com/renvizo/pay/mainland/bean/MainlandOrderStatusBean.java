/*
 * Holds an order-status reply and reduces it to an integer status, returning -1 whenever the reply
 * does not match the expected order or cannot be read.
 */
package com.renvizo.pay.mainland.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MainlandOrderStatusBean implements Serializable {
    @SerializedName("outTradeNo")
    public String outTradeNo;
    @SerializedName("paymentChannel")
    public String paymentChannel;
    @SerializedName("orderPayStatus")
    public String orderPayStatus;

    public final int parseOrderStatus(String expectedOutTradeNo, String expectedPaymentChannel) {
        // A null channel in the reply is tolerated, but a non-null one must equal the expected
        // value exactly.
        if (paymentChannel != null && !paymentChannel.equals(expectedPaymentChannel)) {
            return -1;
        }
        if (expectedOutTradeNo == null
                || expectedOutTradeNo.isEmpty()
                || !expectedOutTradeNo.equals(outTradeNo)) {
            return -1;
        }
        if (orderPayStatus == null) {
            return -1;
        }
        try {
            // Surrounding whitespace is trimmed, so " 2 " yields 2, while a non-numeric status
            // such as "PAID" yields -1.
            return Integer.parseInt(orderPayStatus.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
