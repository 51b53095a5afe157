package unregister;

import android.text.TextUtils;

import com.renvizo.common.utils.ToastUtils;
import com.renvizo.main.dialog.UnRegisterDialogFragment;
import com.renvizo.network.bean.HttpResponse;

import io.reactivex.functions.Consumer;

/**
 * The server's answer to the account deletion: on success the dialog closes and runs its callback
 * (the caller logs out); a refusal is shown and the dialog stays.
 */
public final class UnregisterSuccessConsumer implements Consumer<HttpResponse<Object>> {
    public final UnRegisterDialogFragment fragment;

    public UnregisterSuccessConsumer(UnRegisterDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(HttpResponse<Object> response) {
        if (response == null || !response.isSuccess()) {
            String message = response == null ? null : response.getStatusMessage();
            if (fragment.getContext() != null) {
                ToastUtils.show(TextUtils.isEmpty(message)
                        ? fragment.getString(com.renvizo.main.R.string.main_unregister_failed) : message);
            }
            return;
        }
        if (fragment.getContext() != null) {
            ToastUtils.show(fragment.getString(com.renvizo.main.R.string.main_unregister_success));
        }
        if (fragment.callback != null) {
            fragment.callback.run();
        }
        if (fragment.isAdded()) {
            fragment.dismissAllowingStateLoss();
        }
    }
}
