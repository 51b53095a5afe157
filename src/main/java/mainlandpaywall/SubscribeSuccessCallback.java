/*
 * Success handler of the user-info refresh: while the page still has its view and the session
 * captured with the request is still valid, rebuilds the plans through refreshPlans.
 */
package mainlandpaywall;

import com.renvizo.network.TokenRequest;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.network.bean.UserInfoBean;
import com.renvizo.paywall.mainland.MainlandAiProPaywallFragment;

import io.reactivex.functions.Consumer;

/** The user info was read again on resume: the plans and the lifetime bonus show the new state. */
public final class SubscribeSuccessCallback implements Consumer<HttpResponse<UserInfoBean>> {
    public final MainlandAiProPaywallFragment fragment;
    public final TokenRequest.TokenSession session;
    public final int kind;

    public SubscribeSuccessCallback(MainlandAiProPaywallFragment fragment, TokenRequest.TokenSession session, int kind) {
        this.fragment = fragment;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void accept(HttpResponse<UserInfoBean> response) {
        // A null rootView means the view was destroyed while the request ran; a session no longer
        // valid means the answer may not fit the current user; either way nothing is redrawn.
        if (fragment.rootView == null || !session.isValid()) {
            return;
        }
        // The response body is not read here; refreshPlans works from the fragment's own state.
        fragment.refreshPlans();
    }
}
