package unregister;

import com.renvizo.common.utils.ToastUtils;
import com.renvizo.main.dialog.UnRegisterDialogFragment;

import io.reactivex.functions.Consumer;
import AppLogger.Logger2;

/** The account deletion did not reach the server: shown, the dialog stays for another try. */
public final class UnregisterErrorConsumer implements Consumer<Throwable> {
    public final UnRegisterDialogFragment fragment;

    public UnregisterErrorConsumer(UnRegisterDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Throwable throwable) {
        Logger2.error("UnRegisterDialogFragment", "unRegister error", throwable);
        if (fragment.getContext() != null) {
            ToastUtils.show(fragment.getString(com.renvizo.main.R.string.main_unregister_failed));
        }
    }
}
