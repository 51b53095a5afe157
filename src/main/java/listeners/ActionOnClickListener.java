package listeners;

import android.view.View;

import com.renvizo.paywall.mainland.dialog.MainlandSubscribeImportDialog;

/**
 * Taps of the subscribe-import dialog: 0 "all plans" opens the plans page as the subscribe button
 * does; 1 the play/pause icon of the video controls toggles the playing video.
 */
public final class ActionOnClickListener implements View.OnClickListener {
    private final MainlandSubscribeImportDialog dialog;
    private final int kind;

    public ActionOnClickListener(MainlandSubscribeImportDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            PreviewOnClickListener.openPlans(dialog);
            return;
        }
        if (dialog.player != null) {
            if (dialog.player.isPlaying()) {
                dialog.player.pause();
            } else {
                dialog.player.play();
            }
        }
    }
}
