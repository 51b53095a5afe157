package core;

import config.AgreementLinks;

/** The agreement pages the billing page links to: the app's bundled pages (config.AgreementLinks). */
public final class UrlConstants {
    public static final String PRIVACY_POLICY_URL = AgreementLinks.PRIVACY_POLICY_URL;
    public static final String USER_AGREEMENT_URL = AgreementLinks.USER_AGREEMENT_URL;

    private UrlConstants() {
    }
}
