package commonutil;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import paywallplan.SubscribePlan;

/**
 * Merges the plans of a paywall tab: those the server exposed for the page and those the host
 * (the store) offers. Both answers are new lists the caller may filter.
 */
public final class AppContextHolder {
    private AppContextHolder() {
    }

    /** Every plan of the tab: the exposed ones, then the host's plans not already among them. */
    public static List<SubscribePlan> mergeAll(List<SubscribePlan> exposed, List<SubscribePlan> host) {
        ArrayList<SubscribePlan> merged = new ArrayList<>();
        if (exposed != null) {
            merged.addAll(exposed);
        }
        if (host != null) {
            for (SubscribePlan plan : host) {
                if (!contains(merged, plan)) {
                    merged.add(plan);
                }
            }
        }
        return merged;
    }

    /** The plans of the row: the exposed ones when the server named any, else the host's. */
    public static List<SubscribePlan> mergeVisible(List<SubscribePlan> exposed, List<SubscribePlan> host) {
        if (exposed != null && !exposed.isEmpty()) {
            return new ArrayList<>(exposed);
        }
        return host == null ? new ArrayList<>() : new ArrayList<>(host);
    }

    private static boolean contains(List<SubscribePlan> plans, SubscribePlan plan) {
        for (SubscribePlan p : plans) {
            if (p == plan || (p != null && plan != null && TextUtils.equals(p.productId, plan.productId))) {
                return true;
            }
        }
        return false;
    }
}
