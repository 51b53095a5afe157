package captcha;

/** What the captcha page reports to the dialog showing it. */
public interface ICaptchaCallback {
    void onLoadFailed();
}
