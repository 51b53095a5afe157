package listener;

import android.view.View;

/**
 * A dialog button that only closes its dialog (the dialog dismisses itself after calling it):
 * 2 "close" of the file-permission dialog, 3 "cancel" of the logout dialog.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int source;

    public DialogClickListener(int source) {
        this.source = source;
    }

    @Override
    public void onClick(View v) {
    }
}
