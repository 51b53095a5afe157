/*
 * Error handler of the user-info refresh: logs the failure under the MainlandAiProPaywall tag with
 * its throwable and changes nothing, so the plans on screen stay as they were.
 */
package mainlandpaywall;

import com.renvizo.common.utils.LogUtils;
import com.renvizo.network.TokenRequest;
import com.renvizo.paywall.mainland.MainlandAiProPaywallFragment;

import io.reactivex.functions.Consumer;

/** Reading the user info again failed: the page keeps what it shows. */
public final class SubscribeErrorCallback implements Consumer<Throwable> {
    public final MainlandAiProPaywallFragment fragment;
    public final TokenRequest.TokenSession session;
    public final int kind;

    public SubscribeErrorCallback(MainlandAiProPaywallFragment fragment, TokenRequest.TokenSession session, int kind) {
        this.fragment = fragment;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void accept(Throwable throwable) {
        // The fragment and session are not consulted, so the warning is logged even when the
        // page's view is already gone.
        LogUtils.warn("MainlandAiProPaywall", "user info refresh failed", throwable);
    }
}
