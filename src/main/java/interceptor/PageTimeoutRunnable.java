package interceptor;

import com.renvizo.main.R;
import com.renvizo.main.aiinvite.AIInviteActivity;

/**
 * The app's delayed checks merged into one class, picked by index (2: the AI invite page loaded
 * but never asked for its context within the start-up time, so the error view shows). Other parts
 * add their cases.
 */
public final class PageTimeoutRunnable implements Runnable {
    public final Object target;
    public final long load;
    public final int index;

    public PageTimeoutRunnable(Object target, long load, int index) {
        this.target = target;
        this.load = load;
        this.index = index;
    }

    @Override
    public void run() {
        if (index != 2) {
            return;
        }
        AIInviteActivity activity = (AIInviteActivity) target;
        if (activity.isFinishing() || activity.isDestroyed() || activity.webView == null
                || activity.stopped || activity.sessionId != load || activity.hasFreshContext) {
            return;
        }
        activity.showError(activity.getString(R.string.main_invite_load_error));
    }
}
