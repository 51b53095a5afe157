package handlers;

import android.view.View;

/**
 * Click listeners merged into one class and picked by index. 15: the Apple-log parameter panel
 * itself, which takes clicks so they do not fall through to the preview.
 */
public class ClickActionListener implements View.OnClickListener {
    public final int index;

    public ClickActionListener(int index) {
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 15:
                break;
            default:
                throw new IllegalStateException("no click action " + index);
        }
    }
}
