package actions;

import android.view.View;

import com.renvizo.paywall.mainland.dialog.MainlandSubscribeImportDialog;

/** A tap on a thumbnail of the subscribe-import dialog's strip shows that item (source 1). */
public final class ConfirmCallback implements View.OnClickListener {
    /** Placeholders before the first thumbnail in the strip's adapter. */
    private static final int LEADING_PLACEHOLDERS = 4;

    private final MainlandSubscribeImportDialog dialog;
    private final MainlandSubscribeImportDialog.ThumbnailViewHolder holder;
    private final int source;

    public ConfirmCallback(MainlandSubscribeImportDialog dialog,
            MainlandSubscribeImportDialog.ThumbnailViewHolder holder, int source) {
        this.dialog = dialog;
        this.holder = holder;
        this.source = source;
    }

    @Override
    public void onClick(View v) {
        int index = holder.getBindingAdapterPosition() - LEADING_PLACEHOLDERS;
        if (index >= 0 && index < dialog.items.size() && index != dialog.currentIndex) {
            dialog.showItem(index, true);
        }
    }
}
