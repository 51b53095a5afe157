/*
 * Builds analytics events for the paywall pages. Each track method fills a fresh property map and
 * sends it through Analytics.onEvent under a fixed event name. The put helpers add optional values
 * to a caller's map only when they are non-empty, so an event never carries blank entry keys. No
 * state is kept between calls.
 */
package paywall;

import java.util.HashMap;

import analytics.Analytics;

/** Reports what happens on the paywall pages. */
public final class PayTracker {
    private PayTracker() {
    }

    public static void trackPageStay(long durationMs, String sceneId, String checkpointId) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("duration", durationMs);
        props.put("scene_id", sceneId);
        props.put("checkpoint_id", checkpointId);
        Analytics.onEvent("buy_page_stay", props);
    }

    public static void trackSubscribeClick(String productId, String name, String price, boolean freeTrial,
                                           boolean fromPlansSheet, boolean restore, String source) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("product_id", productId);
        props.put("name", name);
        props.put("price", price);
        props.put("free_trial", freeTrial);
        props.put("plans_sheet", fromPlansSheet);
        props.put("restore", restore);
        props.put("source", source);
        Analytics.onEvent("buy_page_subscribe_click", props);
    }

    /**
     * Shares the name, price, free_trial and source keys with the subscribe click, but reports
     * base_plan and retention where the click reports plans_sheet and restore.
     */
    public static void trackPurchase(String productId, String dialogName, String price, boolean freeTrial,
                                     boolean basePlan, boolean fromRetention, String source) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("product_id", productId);
        props.put("name", dialogName);
        props.put("price", price);
        props.put("free_trial", freeTrial);
        props.put("base_plan", basePlan);
        props.put("retention", fromRetention);
        props.put("source", source);
        Analytics.onEvent("buy_page_purchase", props);
    }

    /** The plan as reports name it: its product id ("" for none). */
    public static String planLabel(paywallplan.SubscribePlan plan) {
        // A null plan and a plan without a product id both report as "", so the label is never
        // null.
        return plan == null || plan.productId == null ? "" : plan.productId;
    }

    public static void putIfNotEmpty(String key, String value, java.util.Map<String, Object> params) {
        // Null and "" are skipped alike, so a value already under the key is kept rather than
        // blanked.
        if (value != null && !value.isEmpty()) {
            params.put(key, value);
        }
    }

    /** Where the paywall was entered from: the entry's source and scene, when known. */
    public static void putEntry(String source, String scene, java.util.Map<String, Object> params) {
        // E.g. putEntry(null, "cutout", params) adds only entry_scene = "cutout".
        putIfNotEmpty("entry_source", source, params);
        putIfNotEmpty("entry_scene", scene, params);
    }
}
