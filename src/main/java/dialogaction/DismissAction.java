package dialogaction;

import android.view.View;

import applogger.Logger2;

/**
 * The app's dialog cancel listeners merged into one class, picked by index (3: the album's delete
 * dialog was cancelled). Other parts add their cases.
 */
public final class DismissAction implements View.OnClickListener {
    public final int index;

    public DismissAction(int index) {
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 3:
                Logger2.trackEvent("shoot_pickerPage_delete_cancel");
                break;
            default:
                throw new IllegalStateException("no dismiss action " + index);
        }
    }
}
