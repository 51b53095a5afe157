package commonutils;

import util.KeyValueStore;

/** Remembers the store's trial offers ("basePlanId==offerId") the user has taken, so none is offered twice. */
public final class PriceUtils {
    private static final String STORE = "price";

    private PriceUtils() {
    }

    public static void setHasTry(String offerId) {
        KeyValueStore.getInstance(STORE).putBoolean("has_try_" + offerId, true);
    }

    public static boolean hasTry(String offerId) {
        return KeyValueStore.getInstance(STORE).getBoolean("has_try_" + offerId, false);
    }
}
