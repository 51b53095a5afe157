package callbacks;

import com.renvizo.network.TokenRequest;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.network.bean.UserInfoBean;
import com.renvizo.preview.commercial.MembershipBannerController;

import io.reactivex.functions.Consumer;

/**
 * The user info read again for the membership banner (source 2): while the refreshed account is
 * still the current one, the banner settles whether the user is free from the stored VIP state the
 * reply left, and shows or hides accordingly.
 */
public final class TokenSubscribeConsumer implements Consumer<HttpResponse<UserInfoBean>> {
    private final MembershipBannerController controller;
    private final TokenRequest.TokenBundle token;
    private final int source;

    public TokenSubscribeConsumer(MembershipBannerController controller, TokenRequest.TokenBundle token, int source) {
        this.controller = controller;
        this.token = token;
        this.source = source;
    }

    @Override
    public void accept(HttpResponse<UserInfoBean> response) {
        if (controller.destroyed || !TokenRequest.isCurrent(token)) {
            return;
        }
        TokenRequest.TokenBundle now = TokenRequest.current();
        controller.paywallUserInfo = now;
        controller.freeUser = !now.isVip();
        controller.needsRefresh = false;
        controller.updateVisibility();
    }
}
