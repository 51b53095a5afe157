package tasks;

import com.renvizo.main.aiinvite.AIInviteAvailability;
import com.renvizo.main.aiinvite.AIInviteAvailabilityCallbacks;
import com.renvizo.preview.collage.CollageCropActivity;

import java.util.function.Consumer;

/**
 * The app's runnables merged into one class, picked by index (20: an AI invite availability check
 * asked for off the main thread, run again on it; 29: CollageCropActivity sets its
 * default crop viewport once Glide has shown the photo). Other parts add their cases.
 */
public final class PrepareLayersTask implements Runnable {
    public final Object target;
    public final int index;

    public PrepareLayersTask(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        switch (index) {
            case 20:
                AIInviteAvailability.checkAvailability((Consumer<AIInviteAvailabilityCallbacks.Result>) target);
                break;
            case 29:
                ((CollageCropActivity) target).applyDefaultViewport();
                break;
            default:
                break;
        }
    }
}
