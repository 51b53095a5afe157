package handlers;

import android.view.View;

/**
 * Click handlers merged into one class and picked by index. 12: the slider area of the
 * Apple-log parameter panel, which takes clicks so they do not close the panel.
 */
public class ClickActionHandler implements View.OnClickListener {
    public final int index;

    public ClickActionHandler(int index) {
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 12:
                break;
            default:
                throw new IllegalStateException("no click action " + index);
        }
    }
}
