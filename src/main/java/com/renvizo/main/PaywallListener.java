package com.renvizo.main;

import paywall.PaywallCallback;

/**
 * A paywall callback of the settings screen.
 */
public interface PaywallListener extends PaywallCallback {
}
