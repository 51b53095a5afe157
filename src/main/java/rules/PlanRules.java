package rules;

import purchase.PurchaseCallback;

/** The action that checks a pending payment again; it reports how it ended to the callback. */
public interface PlanRules {
    void start(PurchaseCallback callback);
}
