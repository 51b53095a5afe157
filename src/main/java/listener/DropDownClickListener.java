package listener;

import android.view.View;

import androidx.fragment.app.DialogFragment;

/** The drop-down arrow of a bottom sheet closes the sheet. */
public class DropDownClickListener implements View.OnClickListener {
    public final DialogFragment dialog;

    public DropDownClickListener(DialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
    }
}
