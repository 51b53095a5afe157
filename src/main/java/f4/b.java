package f4;

import config.AgreementLinks;

/**
 * Agreement addresses under the names the welcome dialog's link spans use: b the user agreement,
 * c the privacy policy.
 */
public final class b {
    public static final String b = AgreementLinks.USER_AGREEMENT_URL;
    public static final String c = AgreementLinks.PRIVACY_POLICY_URL;

    private b() {
    }
}
