/*
 * Robolectric shadow standing in for androidx.webkit's WebViewFeature: Robolectric's WebView has no
 * WebView provider, so no feature is reported. This host offers the one feature ShadowWebViewCompat
 * stands in for, the web-message listener (the AI invite page's bridge); every other feature stays
 * unsupported, as without this shadow.
 */
package com.renvizo.stub.webkit;

import androidx.webkit.WebViewFeature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = WebViewFeature.class, isInAndroidSdk = false)
public class ShadowWebViewFeature {
    @Implementation
    protected static boolean isFeatureSupported(String feature) {
        return WebViewFeature.WEB_MESSAGE_LISTENER.equals(feature);
    }
}
