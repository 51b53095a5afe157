/*
 * Links the dialog's time bar to its player. Moving the thumb only rewrites the position label,
 * and the player seeks once when the drag ends, with no seek at all if the drag was canceled.
 */
package listeners;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ui.TimeBar;
import com.renvizo.paywall.mainland.dialog.MainlandSubscribeImportDialog;
import logger.AppLogger;

/** Dragging the subscribe-import dialog's time bar shows the position and seeks there on release. */
public final class TimeBarListener implements TimeBar.OnScrubListener {
    private final MainlandSubscribeImportDialog dialog;

    public TimeBarListener(MainlandSubscribeImportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onScrubStart(@NonNull TimeBar timeBar, long position) {
    }

    @Override
    public void onScrubMove(@NonNull TimeBar timeBar, long position) {
        // The label may be absent, and then dragging shows nothing until the release seeks the
        // player.
        if (dialog.currentPositionText != null) {
            dialog.currentPositionText.setText(AppLogger.formatTime(position));
        }
    }

    @Override
    public void onScrubStop(@NonNull TimeBar timeBar, long position, boolean canceled) {
        if (!canceled && dialog.player != null) {
            // The TimeBar position is in milliseconds, the same unit that formatTime takes for the
            // label.
            dialog.player.seekTo(position);
        }
    }
}
