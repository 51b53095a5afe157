package support;

import com.renvizo.common.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import callback.PayListener;

/**
 * Reports each completed purchase to analytics. One is enough: all instances are equal, so a
 * repeated registration adds none.
 */
public final class GoodRateListener implements PayListener {

    @Override
    public void onPaySuccess(String productName, String productId, int price) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("product_name", productName);
        map.put("product_id", productId);
        map.put("price", price);
        MobclickAgent.onEventObject(AppUtils.getAppContext(), "pay_success", map);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GoodRateListener;
    }

    @Override
    public int hashCode() {
        return GoodRateListener.class.hashCode();
    }
}
