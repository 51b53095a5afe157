package listeners;

import android.view.MotionEvent;
import android.view.View;

import com.renvizo.common.bean.PreviewItem;
import com.renvizo.paywall.mainland.dialog.MainlandSubscribeImportDialog;

/**
 * The touch on a live photo of the subscribe-import dialog: letting go after a long press ends
 * the motion and brings the still back; the touch is left to the long-press detection.
 */
public final class PreviewTouchListener implements View.OnTouchListener {
    private final MainlandSubscribeImportDialog dialog;
    private final PreviewItem item;

    public PreviewTouchListener(MainlandSubscribeImportDialog dialog, PreviewItem item) {
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dialog.videoPreviewActive) {
            dialog.restorePreview(item);
        }
        return false;
    }
}
