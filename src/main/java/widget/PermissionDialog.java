package widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import android.view.View;

/**
 * The "permission missing" dialog: title, message, a close button (left) and an open-settings
 * button (right). Each button calls its listener and closes the dialog.
 */
public final class PermissionDialog {
    private PermissionDialog() {
    }

    public static final class Builder {
        public String title;
        public String message;
        public String openText;
        public String closeText;
        public View.OnClickListener leftListener;
        public View.OnClickListener rightListener;

        public AlertDialog create(Activity activity) {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(closeText, null)
                    .setPositiveButton(openText, null)
                    .create();
            dialog.setOnShowListener(d -> {
                TipDialog.bind(dialog, DialogInterface.BUTTON_NEGATIVE, leftListener);
                TipDialog.bind(dialog, DialogInterface.BUTTON_POSITIVE, rightListener);
            });
            return dialog;
        }
    }
}
