package focus;

import com.renvizo.main.aiinvite.AIInviteActivity;

/**
 * The app's runnables merged into one class, picked by index (18: the AI invite page reads its
 * context again when the availability refresh window opens or closes). Other parts add their cases.
 */
public final class InitialFocusRunnable implements Runnable {
    public final Object target;
    public final int index;

    public InitialFocusRunnable(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 18: {
                AIInviteActivity activity = (AIInviteActivity) target;
                if (!activity.isDestroyed() && activity.webView != null) {
                    activity.refreshContext();
                }
                break;
            }
            default:
                break;
        }
    }
}
