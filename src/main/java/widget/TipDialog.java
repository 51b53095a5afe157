/*
 * Builds confirm dialogs on the platform AlertDialog. ConfirmDialogBuilder's public fields are
 * filled in first, and create() then builds a dialog whose buttons start with no listener. When
 * the dialog is shown, bind swaps each button's click handling for one that dismisses and then
 * calls the caller's listener. TipDialog only holds the AlertDialog and shows it.
 */
package widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

/**
 * A confirm dialog: title, message, a cancel and a confirm button. Each button calls its listener
 * and closes the dialog.
 */
public final class TipDialog {
    public final AlertDialog dialog;

    TipDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static final class ConfirmDialogBuilder {
        public String title;
        public String message;
        /** 1 plain confirm, 3 confirm that turns a setting off. */
        public int dialogStyle;
        public String cancelBtnText;
        public String confirmBtnText;
        public View.OnClickListener cancelListener;
        public View.OnClickListener confirmListener;

        public TipDialog create(Activity activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title);
            // A null or empty message is left out, so the dialog then shows only the title and the
            // two buttons.
            if (!TextUtils.isEmpty(message)) {
                builder.setMessage(message);
            }
            AlertDialog dialog = builder
                    .setNegativeButton(cancelBtnText, null)
                    .setPositiveButton(confirmBtnText, null)
                    .create();
            // Buttons are looked up inside the show listener because AlertDialog creates its
            // button views only when it is first shown; before that getButton has nothing to
            // return.
            dialog.setOnShowListener(d -> {
                bind(dialog, DialogInterface.BUTTON_NEGATIVE, cancelListener);
                bind(dialog, DialogInterface.BUTTON_POSITIVE, confirmListener);
            });
            return new TipDialog(dialog);
        }
    }

    /**
     * Replaces the button's own click handling, which PermissionDialog also relies on. The dialog
     * is dismissed before the listener runs, and a null listener only closes it.
     */
    static void bind(AlertDialog dialog, int which, View.OnClickListener listener) {
        dialog.getButton(which).setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }
}
