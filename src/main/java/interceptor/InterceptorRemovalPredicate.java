package interceptor;

import com.renvizo.main.aiinvite.AIInviteActivity;
import com.renvizo.main.aiinvite.AIInviteAvailabilityCallbacks;

import java.util.function.Consumer;

/**
 * The app's availability consumers merged into one class, picked by index (1: the AI invite
 * page's context refresh; an open feature re-reads the account and tells the page, a closed one
 * disables the page; answers for an older page are dropped). Other parts add their cases.
 */
public final class InterceptorRemovalPredicate implements Consumer<AIInviteAvailabilityCallbacks.Result> {
    public final Object target;
    public final long session;
    public final int index;

    public InterceptorRemovalPredicate(Object target, long session, int index) {
        this.target = target;
        this.session = session;
        this.index = index;
    }

    @Override
    public void accept(AIInviteAvailabilityCallbacks.Result result) {
        if (index != 1) {
            return;
        }
        AIInviteActivity activity = (AIInviteActivity) target;
        if (activity.isDestroyed() || activity.sessionId != session) {
            return;
        }
        if (result == AIInviteAvailabilityCallbacks.Result.AVAILABLE) {
            activity.syncAccountState();
            activity.pushAvailability(true);
        } else if (result == AIInviteAvailabilityCallbacks.Result.DISABLED) {
            activity.onFeatureDisabled();
        }
    }
}
