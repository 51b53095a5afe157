package tasks;

import com.renvizo.main.aiinvite.AIInviteAvailability;

/**
 * The app's runnables merged into one class, picked by index (4: the AI invite availability
 * refresh window has run out). Other parts add their cases.
 */
public final class OnStartRunnable implements Runnable {
    public final int index;

    public OnStartRunnable(int index) {
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 4:
                AIInviteAvailability.setRefreshing(false);
                break;
            default:
                break;
        }
    }
}
