package config;

/**
 * Addresses of the web pages the login and campaign screens open.
 */
public final class WebUrls {
    public static String userAgreementUrl = AgreementLinks.USER_AGREEMENT_URL;
    public static String privacyPolicyUrl = AgreementLinks.PRIVACY_POLICY_URL;
    /** The New Year campaign page (bridge namespace "NewYearActivity"). */
    public static String newYearUrl = "file:///android_asset/h5/new_year.html";

    private WebUrls() {
    }
}
