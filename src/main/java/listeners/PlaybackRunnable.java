package listeners;

import com.renvizo.paywall.mainland.dialog.MainlandSubscribeImportDialog;

/**
 * The subscribe-import dialog's video ended (1) or failed (0): the shown item goes back to its
 * still with its play icon.
 */
public final class PlaybackRunnable implements Runnable {
    private final MainlandSubscribeImportDialog dialog;
    private final int kind;

    public PlaybackRunnable(MainlandSubscribeImportDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (dialog.isAdded()) {
            dialog.showItem(dialog.currentIndex, false);
        }
    }
}
