package com.renvizo.paywall.mainland;

import paywall.PaywallHost;

/** The mainland plans sheet's helpers. */
public final class MainlandSubscribePlansHelper {
    private MainlandSubscribePlansHelper() {
    }

    /** A screen the mainland plans sheet buys through. */
    public interface SubscribeHost extends PaywallHost {
    }
}
