package androidx.camera.camera2.interop;

import com.renvizo.main.aiinvite.AIInviteAvailability;
import com.renvizo.main.aiinvite.AIInviteAvailabilityCallbacks;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * The app's runnables merged into one class, picked by index (3: the AI invite availability
 * request came back; unless a reset or newer request took its place, the waiting consumers are
 * told AVAILABLE, or the feature is disabled). Any other index does nothing. Not part of CameraX.
 */
public final class AvailabilityResultRunnable implements Runnable {
    public final int index;
    public final Object a;
    public final Object b;

    public AvailabilityResultRunnable(int index, Object a, Object b) {
        this.index = index;
        this.a = a;
        this.b = b;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        switch (index) {
            case 3: {
                if (AIInviteAvailability.request != a) {
                    return;
                }
                if (!Boolean.TRUE.equals(b)) {
                    AIInviteAvailability.disable();
                    return;
                }
                AIInviteAvailability.request = null;
                AIInviteAvailability.lastSnapshot = null;
                ArrayList<Consumer<AIInviteAvailabilityCallbacks.Result>> waiting =
                        new ArrayList<>(AIInviteAvailability.callbacks.consumers);
                AIInviteAvailability.callbacks.consumers.clear();
                for (Consumer<AIInviteAvailabilityCallbacks.Result> consumer : waiting) {
                    consumer.accept(AIInviteAvailabilityCallbacks.Result.AVAILABLE);
                }
                break;
            }
            default:
                break;
        }
    }
}
