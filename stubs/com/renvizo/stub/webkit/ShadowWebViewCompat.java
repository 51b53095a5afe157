/*
 * Robolectric shadow standing in for androidx.webkit's WebViewCompat.addWebMessageListener, which
 * needs a WebView provider that Robolectric's WebView lacks. It keeps each listener with its JS
 * object name and allowed-origin rules, refusing a rule that is not "*" or scheme://host[:port]
 * (as the WebView does), and runs no JavaScript: postFromPage is the page calling
 * window.<name>.postMessage(data). The message reaches the listener only when the page's origin
 * (the WebView's current URL) matches a rule; the listener's replies go to the given consumer.
 */
package com.renvizo.stub.webkit;

import android.net.Uri;
import android.webkit.WebView;

import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

@Implements(value = WebViewCompat.class, isInAndroidSdk = false)
public class ShadowWebViewCompat {
    private static final Map<WebView, Map<String, Registration>> LISTENERS = new WeakHashMap<>();

    private static final class Registration {
        final Set<String> origins;
        final WebViewCompat.WebMessageListener listener;

        Registration(Set<String> origins, WebViewCompat.WebMessageListener listener) {
            this.origins = origins;
            this.listener = listener;
        }
    }

    @Implementation
    protected static void addWebMessageListener(WebView webView, String jsObjectName,
                                                Set<String> allowedOriginRules,
                                                WebViewCompat.WebMessageListener listener) {
        Set<String> origins = new HashSet<>();
        for (String rule : allowedOriginRules) {
            String origin = "*".equals(rule) ? rule : ruleOrigin(rule);
            if (origin == null) {
                throw new IllegalArgumentException("allowedOriginRules " + rule + " is invalid");
            }
            origins.add(origin);
        }
        Map<String, Registration> byName = LISTENERS.computeIfAbsent(webView, v -> new HashMap<>());
        if (byName.containsKey(jsObjectName)) {
            throw new IllegalArgumentException(jsObjectName + " is already registered");
        }
        byName.put(jsObjectName, new Registration(origins, listener));
    }

    @Implementation
    protected static void removeWebMessageListener(WebView webView, String jsObjectName) {
        Map<String, Registration> byName = LISTENERS.get(webView);
        if (byName != null) {
            byName.remove(jsObjectName);
        }
    }

    /**
     * The page shown in WEBVIEW posts DATA to its object JSOBJECTNAME (main frame). Returns false
     * when no listener of that name is open to the page's origin, as the object is then missing.
     */
    public static boolean postFromPage(WebView webView, String jsObjectName, String data, Consumer<String> replies) {
        Map<String, Registration> byName = LISTENERS.get(webView);
        Registration registration = byName == null ? null : byName.get(jsObjectName);
        String pageOrigin = webView.getUrl() == null ? null : originOf(Uri.parse(webView.getUrl()));
        if (registration == null || pageOrigin == null
                || !(registration.origins.contains("*") || registration.origins.contains(pageOrigin))) {
            return false;
        }
        registration.listener.onPostMessage(webView, new WebMessageCompat(data), Uri.parse(pageOrigin), true,
                new JavaScriptReplyProxy() {
                    @Override
                    public void postMessage(String message) {
                        replies.accept(message);
                    }
                });
        return true;
    }

    /** A rule's origin: scheme://host[:port] with nothing after it; null for any other rule. */
    private static String ruleOrigin(String rule) {
        Uri uri = Uri.parse(rule);
        String path = uri.getEncodedPath();
        if (!rule.contains("://") || (path != null && !path.isEmpty()) || uri.getQuery() != null
                || uri.getFragment() != null) {
            return null;
        }
        return originOf(uri);
    }

    /** scheme://host[:port] of a URL, without the scheme's default port; null without a host. */
    private static String originOf(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null || host.isEmpty()) {
            return null;
        }
        int port = uri.getPort();
        boolean defaultPort = port == -1 || ("http".equalsIgnoreCase(scheme) && port == 80)
                || ("https".equalsIgnoreCase(scheme) && port == 443);
        return scheme.toLowerCase() + "://" + host.toLowerCase() + (defaultPort ? "" : ":" + port);
    }

    @Resetter
    public static void reset() {
        LISTENERS.clear();
    }
}
