/*
 * Wraps an AlertDialog whose two buttons are wired when the dialog is shown; each click dismisses
 * the dialog and then calls the listener.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/**
 * A plain two-button dialog.
 */
public final class DialogBuilder {

    private DialogBuilder() {
    }

    public static final class Builder {
        public String title;
        public String message;
        public String positiveText;
        public String negativeText;
        public View.OnClickListener positiveListener;
        public View.OnClickListener negativeListener;

        public AlertDialog create(Activity activity) {
            // The buttons are created with null listeners. Real handlers are set in the show
            // listener, because AlertDialog returns its buttons from getButton only after the
            // dialog is shown.
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveText, null)
                    .setNegativeButton(negativeText, null)
                    .create();
            dialog.setOnShowListener(d -> {
                bind(dialog, AlertDialog.BUTTON_POSITIVE, positiveListener);
                bind(dialog, AlertDialog.BUTTON_NEGATIVE, negativeListener);
            });
            return dialog;
        }

        private static void bind(AlertDialog dialog, int which, View.OnClickListener listener) {
            dialog.getButton(which).setOnClickListener(v -> {
                // The dialog is dismissed before the listener runs, so a null listener only closes
                // it.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            });
        }
    }
}
