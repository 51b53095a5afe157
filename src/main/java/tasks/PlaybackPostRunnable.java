package tasks;

import com.renvizo.common.bean.PreviewItem;
import com.renvizo.paywall.mainland.dialog.MainlandSubscribeImportDialog;

/** A live photo's motion in the subscribe-import dialog played to its end: its still comes back. */
public final class PlaybackPostRunnable implements Runnable {
    private final MainlandSubscribeImportDialog dialog;
    private final PreviewItem item;
    private final int source;

    public PlaybackPostRunnable(MainlandSubscribeImportDialog dialog, PreviewItem item, int source) {
        this.dialog = dialog;
        this.item = item;
        this.source = source;
    }

    @Override
    public void run() {
        if (dialog.isAdded()) {
            dialog.restorePreview(item);
        }
    }
}
