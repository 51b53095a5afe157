package listeners;

import android.view.View;

import com.renvizo.common.bean.PreviewItem;
import com.renvizo.paywall.mainland.dialog.MainlandSubscribeImportDialog;

/** A long press on a live photo of the subscribe-import dialog plays its motion, without controls. */
public final class LongPressListener implements View.OnLongClickListener {
    private final MainlandSubscribeImportDialog dialog;
    private final PreviewItem item;

    public LongPressListener(MainlandSubscribeImportDialog dialog, PreviewItem item) {
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        if (!dialog.isCurrentItem(item)) {
            return false;
        }
        dialog.startVideoPreview(item, false);
        return true;
    }
}
