package click;

import android.view.View;

import com.renvizo.preview.dialog.PhotoEditDialogFragment;

/**
 * The app's click listeners merged into one class, picked by index. 22: the dimmed background of
 * the photo edit sheet closes the sheet. Other parts add their cases to the switch.
 */
public final class AddClickListener implements View.OnClickListener {
    public final Object target;
    public final int index;

    public AddClickListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 22:
                ((PhotoEditDialogFragment) target).dismissWithAnimation();
                break;
            default:
                throw new IllegalStateException("no click listener " + index);
        }
    }
}
