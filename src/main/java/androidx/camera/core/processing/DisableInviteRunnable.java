package androidx.camera.core.processing;

import com.renvizo.main.aiinvite.AIInviteAvailability;

/**
 * The app's runnables merged into one class, picked by index (4: AI invite availability disabled
 * from another thread, done on the main thread). Any other index does nothing. Not part of CameraX.
 */
public final class DisableInviteRunnable implements Runnable {
    public final int index;

    public DisableInviteRunnable(int index) {
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 4:
                AIInviteAvailability.disable();
                break;
            default:
                break;
        }
    }
}
