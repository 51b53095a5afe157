package tasks;

import android.view.View;

import com.renvizo.main.aiinvite.AIInviteAvailabilityCallbacks;
import com.renvizo.main.aiinvite.AIInviteEntryView;

import java.util.function.Consumer;

/**
 * The app's availability consumers merged into one class, picked by index (1: the AI invite entry
 * in settings shows and fetches its reward while the feature is open, and hides when it is closed).
 * Other parts add their cases.
 */
public final class AvailabilityConsumer implements Consumer<AIInviteAvailabilityCallbacks.Result> {
    public final Object target;
    public final int index;

    public AvailabilityConsumer(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void accept(AIInviteAvailabilityCallbacks.Result result) {
        if (index != 1) {
            return;
        }
        AIInviteEntryView view = (AIInviteEntryView) target;
        if (result == AIInviteAvailabilityCallbacks.Result.AVAILABLE) {
            view.refresh();
        } else if (result == AIInviteAvailabilityCallbacks.Result.DISABLED) {
            view.cancelPending();
            view.setVisibility(View.GONE);
        }
    }
}
