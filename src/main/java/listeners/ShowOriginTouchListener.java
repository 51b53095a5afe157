package listeners;

import android.view.MotionEvent;
import android.view.View;

import com.renvizo.paywall.mainland.dialog.MainlandSubscribeImportDialog;

/**
 * The compare control of the subscribe-import dialog: while pressed the original (the cover
 * loaded from the item's originalUrl) stands in the preview; letting go brings the edited one back.
 */
public final class ShowOriginTouchListener implements View.OnTouchListener {
    private final MainlandSubscribeImportDialog dialog;
    private final int source;

    public ShowOriginTouchListener(MainlandSubscribeImportDialog dialog, int source) {
        this.dialog = dialog;
        this.source = source;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (dialog.previewMainImage == null || dialog.currentIndex < 0 || dialog.currentIndex >= dialog.items.size()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (dialog.coverBitmap != null) {
                    dialog.previewMainImage.setImageBitmap(dialog.coverBitmap);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dialog.loadThumbnail(dialog.previewMainImage, dialog.items.get(dialog.currentIndex));
                return true;
            default:
                return true;
        }
    }
}
