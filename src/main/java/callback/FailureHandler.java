/*
 * The privacy-policy link of the login dialog's agreement text: a click routes to the in-app web
 * page with the policy title and address, and the link is drawn in the theme colour.
 */
package callback;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.renvizo.network.dialog.LoginDialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;
import config.WebUrls;

/** The "privacy policy" link of the login dialog's agreement line: opens the policy page. */
public final class FailureHandler extends ClickableSpan {
    public final LoginDialogFragment fragment;

    public FailureHandler(LoginDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // The route "/main/webView" gets its title and address as the "web_title" and "web_url"
        // extras; navigation uses the clicked view's context.
        ARouter.getInstance().build("/main/webView")
                .withString("web_title", fragment.getString(com.renvizo.base.R.string.preview_privacy_policy))
                .withString("web_url", WebUrls.privacyPolicyUrl)
                .navigation(widget.getContext());
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Without a super call, ClickableSpan's default link colour and underline are not applied;
        // only this colour is.
        ds.setColor(fragment.getResources().getColor(com.renvizo.base.R.color.common_theme_color));
    }
}
