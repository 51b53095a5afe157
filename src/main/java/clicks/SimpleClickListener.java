package clicks;

import android.view.View;

/** Click listeners that only take the tap, picked by index: 5 the editor's untouchable mask (taps stop there). */
public final class SimpleClickListener implements View.OnClickListener {
    public final int index;

    public SimpleClickListener(int index) {
        this.index = index;
    }

    @Override
    public void onClick(View v) {
    }
}
