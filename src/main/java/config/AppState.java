package config;

/**
 * Address of the account-deletion agreement shown in the deletion dialog.
 */
public final class AppState {
    public static String unregisterAgreementUrl = "file:///android_asset/h5/unregister_agreement.html";

    private AppState() {
    }
}
