package callback;

import com.renvizo.common.utils.ToastUtils;
import com.renvizo.network.dialog.LoginDialogFragment;

import io.reactivex.functions.Consumer;

import util.Logger2;

/** A code login of the login dialog that did not reach the server: it can be tried again. */
public final class FeedbackSender implements Consumer<Throwable> {
    public final LoginDialogFragment fragment;

    public FeedbackSender(LoginDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Throwable throwable) {
        fragment.loggingIn = false;
        LoginDialogFragment.dismissLoadingDialog(fragment);
        Logger2.log("LoginDialogFragment", "login error: " + throwable);
        if (fragment.isAdded()) {
            ToastUtils.show(fragment.getString(com.renvizo.base.R.string.preview_tips_login_failed));
        }
    }
}
