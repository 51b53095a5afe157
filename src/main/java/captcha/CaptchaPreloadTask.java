package captcha;

/**
 * Shows the captcha on the preloaded page once it is ready (0); until then the task stays
 * pending.
 */
public final class CaptchaPreloadTask implements Runnable {
    public final CaptchaPreloader preloader;
    public final int index;

    public CaptchaPreloadTask(CaptchaPreloader preloader, int index) {
        this.preloader = preloader;
        this.index = index;
    }

    @Override
    public void run() {
        if (preloader.webView == null) {
            return;
        }
        if (!preloader.state.captchaReady) {
            preloader.state.taskPending = true;
            return;
        }
        preloader.state.taskPending = false;
        preloader.webView.evaluateJavascript("window.showCaptcha && window.showCaptcha()", null);
    }
}
