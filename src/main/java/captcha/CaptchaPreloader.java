package captcha;

import android.content.Context;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvizo.common.widget.CustomWebView;

/**
 * Loads the web captcha page ahead of time in its own web view, so the code dialog can show it at
 * once. A task posted before the page is ready waits (state.taskPending) and runs when it is.
 */
public final class CaptchaPreloader {
    public static final class State {
        public volatile boolean captchaReady;
        public volatile boolean taskPending;
        public volatile boolean loadFailed;
    }

    public final State state = new State();
    public CustomWebView webView;
    public ICaptchaCallback callbacks;

    public CaptchaPreloader(Context context, String url) {
        webView = new CustomWebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loaded) {
                if (state.loadFailed) {
                    return;
                }
                state.captchaReady = true;
                if (state.taskPending) {
                    post(new CaptchaPreloadTask(CaptchaPreloader.this, 0));
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    state.loadFailed = true;
                    if (callbacks != null) {
                        callbacks.onLoadFailed();
                    }
                }
            }
        });
        webView.loadUrl(url);
    }

    public void post(Runnable task) {
        if (webView != null) {
            webView.post(task);
        }
    }

    public void release() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        callbacks = null;
    }
}
