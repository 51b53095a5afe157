package listener;

import android.view.View;

/**
 * A dialog button that only closes its dialog (7, 8: "cancel" of the recently-deleted screen's delete
 * and restore dialogs; 4: the import editor's "cancel" of leaving without
 * saving); the dialog closes itself on any button, so nothing more is done here.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final int type;

    public DismissClickListener(int type) {
        this.type = type;
    }

    @Override
    public final void onClick(View v) {
    }
}
