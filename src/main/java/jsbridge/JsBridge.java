package jsbridge;

/**
 * The object the theme detail page (WebViewInspirationFragment) gives its HTML as "JSInterface".
 * The page calls nothing of it that the app handles, so it exposes no methods.
 */
public final class JsBridge {
}
