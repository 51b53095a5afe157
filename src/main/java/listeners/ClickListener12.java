package listeners;

import android.view.View;

/**
 * A dialog button that only closes its dialog (13: "cancel" in the privacy dialog of the phone
 * login); the dialog dismisses itself after calling it.
 */
public final class ClickListener12 implements View.OnClickListener {
    private final int source;

    public ClickListener12(int source) {
        this.source = source;
    }

    @Override
    public void onClick(View v) {
    }
}
