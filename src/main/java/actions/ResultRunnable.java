package actions;

import com.renvizo.main.aiinvite.AIInviteEntryView;

/**
 * The app's result runnables merged into one class, picked by index (3: the AI invite entry's
 * reward reply, applied on the main thread). Other parts add their cases.
 */
public final class ResultRunnable implements Runnable {
    public final Object target;
    public final long seq;
    public final boolean rejected;
    public final Integer reward;
    public final int index;

    public ResultRunnable(Object target, long seq, boolean rejected, Integer reward, int index) {
        this.target = target;
        this.seq = seq;
        this.rejected = rejected;
        this.reward = reward;
        this.index = index;
    }

    @Override
    public void run() {
        if (index == 3) {
            AIInviteEntryView.applyResult((AIInviteEntryView) target, seq, rejected, reward);
        }
    }
}
