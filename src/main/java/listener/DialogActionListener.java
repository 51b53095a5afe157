package listener;

import android.view.View;

/**
 * A dialog button that only closes its dialog (1: "cancel" of the close-auto-save dialog, which
 * leaves auto save on).
 */
public final class DialogActionListener implements View.OnClickListener {
    public final int source;

    public DialogActionListener(int source) {
        this.source = source;
    }

    @Override
    public void onClick(View v) {
    }
}
