package config;

/**
 * Addresses of the agreement, privacy and campaign pages the app opens in its web pages. They are
 * pages bundled with the app (assets/h5).
 */
public final class AgreementLinks {
    public static final String USER_AGREEMENT_URL = "file:///android_asset/h5/user_agreement.html";
    public static final String PRIVACY_POLICY_URL = "file:///android_asset/h5/privacy_policy.html";
    public static final String PAY_AGREEMENT_URL = "file:///android_asset/h5/pay_agreement.html";
    /** The third-party SDKs the app uses (About page). */
    public static final String SDK_LIST_URL = "file:///android_asset/h5/sdk_list.html";

    public static String userAgreementUrl = USER_AGREEMENT_URL;
    public static String privacyPolicyUrl = PRIVACY_POLICY_URL;
    public static String payAgreementUrl = PAY_AGREEMENT_URL;
    /** The composition-eye campaign page; CompositionEyeH5WebViewActivity loads only pages under it. */
    public static String compositionEyeUrl = "file:///android_asset/h5/composition_eye.html";

    private AgreementLinks() {
    }
}
