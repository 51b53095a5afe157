package callback;

import com.renvizo.common.utils.ToastUtils;
import com.renvizo.network.dialog.LoginDialogFragment;

import io.reactivex.functions.Consumer;

import util.Logger2;

/** A code request of the login dialog that did not reach the server: it can be made again. */
public final class ZipFileFilter implements Consumer<Throwable> {
    public final LoginDialogFragment fragment;

    public ZipFileFilter(LoginDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Throwable throwable) {
        fragment.codeRequested = false;
        Logger2.log("LoginDialogFragment", "requestCode error: " + throwable);
        if (fragment.isAdded()) {
            ToastUtils.show(fragment.getString(com.renvizo.base.R.string.preview_tips_get_code_failed));
        }
    }
}
