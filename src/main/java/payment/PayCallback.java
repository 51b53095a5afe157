package payment;

import com.renvizo.base.platform.pay.PayResult;

/**
 * Told how a payment ended.
 */
public interface PayCallback {
    void onResult(PayResult result);
}
