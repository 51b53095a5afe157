package androidx.camera.core.processing;

import com.renvizo.main.aiinvite.AIInviteAvailability;

/**
 * The app's runnables merged into one class, picked by index (4: AI invite availability disabled
 * from another thread, done on the main thread). Other parts add their cases. Not part of CameraX.
 */
public final class h_2 implements Runnable {
    public final int index;

    public h_2(int index) {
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
