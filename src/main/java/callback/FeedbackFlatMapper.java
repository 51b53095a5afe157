/*
 * Shows the login loading dialog only while the login is still running and the fragment is
 * attached, creating the dialog once and reusing it afterwards.
 */
package callback;

import com.renvizo.common.CommonLoadingDialog;
import com.renvizo.network.dialog.LoginDialogFragment;

/** Posted 800 ms after the dialog's login starts: shows the loading dialog if it still runs. */
public final class FeedbackFlatMapper implements Runnable {
    public final LoginDialogFragment fragment;

    public FeedbackFlatMapper(LoginDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // A login that has already finished, or a detached fragment, skips the dialog; the child
        // fragment manager needs an attached fragment.
        if (!fragment.loggingIn || !fragment.isAdded()) {
            return;
        }
        if (fragment.loadingDialog == null) {
            fragment.loadingDialog = new CommonLoadingDialog();
        }
        // Guards against adding the same dialog twice if this runs again while it is showing.
        if (!fragment.loadingDialog.isAdded()) {
            fragment.loadingDialog.show(fragment.getChildFragmentManager(), "login_loading");
        }
    }
}
