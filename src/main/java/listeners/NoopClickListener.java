package listeners;

import android.view.View;

/**
 * Takes clicks without doing anything, so that they don't reach the views behind.
 */
public final class NoopClickListener implements View.OnClickListener {
    private final int source;

    public NoopClickListener(int source) {
        this.source = source;
    }

    @Override
    public void onClick(View v) {
    }
}
