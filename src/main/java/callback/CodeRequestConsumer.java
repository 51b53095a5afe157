package callback;

import android.text.TextUtils;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.network.dialog.LoginDialogFragment;

import io.reactivex.functions.Consumer;

/**
 * The answer to the login dialog's code request: once the code is sent the 60-second count-down
 * starts (its start time kept per number); a refusal is shown as a toast.
 */
public final class CodeRequestConsumer implements Consumer<HttpResponse<Object>> {
    public final LoginDialogFragment fragment;

    public CodeRequestConsumer(LoginDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(HttpResponse<Object> response) {
        fragment.codeRequested = false;
        if (response == null || !response.isSuccess()) {
            String message = response == null ? null : response.getStatusMessage();
            ToastUtils.show(TextUtils.isEmpty(message)
                    ? fragment.getString(com.renvizo.base.R.string.preview_tips_get_code_failed) : message);
            return;
        }
        AppUtils.saveCodeRequestTime(System.currentTimeMillis(), fragment.phoneNum);
        fragment.startCountDown();
    }
}
