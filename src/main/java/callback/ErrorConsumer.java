package callback;

import android.text.TextUtils;

import com.renvizo.common.utils.ToastUtils;
import com.renvizo.network.TokenRequest;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.network.bean.LoginBean;
import com.renvizo.network.dialog.LoginDialogFragment;

import io.reactivex.functions.Consumer;

/**
 * The answer to the login dialog's code login: an accepted code stores the tokens and the number
 * and closes the dialog; a refused one is shown as a toast.
 */
public final class ErrorConsumer implements Consumer<HttpResponse<LoginBean>> {
    public final LoginDialogFragment fragment;

    public ErrorConsumer(LoginDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(HttpResponse<LoginBean> response) {
        fragment.loggingIn = false;
        LoginDialogFragment.dismissLoadingDialog(fragment);
        LoginBean login = response == null ? null : response.getData();
        if (response == null || !response.isSuccess() || login == null || TextUtils.isEmpty(login.mToken)) {
            String message = response == null ? null : response.getStatusMessage();
            ToastUtils.show(TextUtils.isEmpty(message)
                    ? fragment.getString(com.renvizo.base.R.string.preview_tips_login_failed) : message);
            return;
        }
        TokenRequest.updateRefreshToken(login.refreshToken);
        TokenRequest.updateAccessToken(login.mToken);
        fragment.userStore.putString("key_phone_num", fragment.phoneNum);
        fragment.dismissAllowingStateLoss();
    }
}
