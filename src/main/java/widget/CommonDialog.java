/*
 * Builds an AlertDialog from the public builder fields. Once the dialog shows, each button's
 * default click handling is replaced with one that dismisses the dialog and then calls the
 * caller's listener, and the buttons can be recoloured. Builder.create must run before show. The
 * styling waits for the show listener because AlertDialog has its buttons only once it is shown.
 */
package widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

/**
 * A dialog with a title, a text and a negative and a positive button (buttonMode 1: both). Each
 * button calls its listener and closes the dialog. A colour of -1 keeps the theme's colour.
 */
public final class CommonDialog {
    public final AlertDialog dialog;

    CommonDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static final class Builder {
        public String title;
        public String content;
        public int buttonMode;
        public String negativeText;
        public int negativeTextColor = -1;
        public int negativeBackgroundColor = -1;
        public String positiveText;
        public int positiveTextColor = -1;
        public View.OnClickListener negativeListener;
        public View.OnClickListener positiveListener;

        public CommonDialog create(Activity activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title);
            if (!TextUtils.isEmpty(content)) {
                builder.setMessage(content);
            }
            // Any buttonMode other than 1 gives a dialog with only the positive button.
            if (buttonMode == 1) {
                // The null listener here only makes the button appear; its real click handler is
                // attached later in bind.
                builder.setNegativeButton(negativeText, null);
            }
            AlertDialog dialog = builder.setPositiveButton(positiveText, null).create();
            dialog.setOnShowListener(d -> {
                if (buttonMode == 1) {
                    bind(dialog, DialogInterface.BUTTON_NEGATIVE, negativeListener, negativeTextColor, negativeBackgroundColor);
                }
                // The positive background is passed as -1, so that button always keeps the theme
                // background.
                bind(dialog, DialogInterface.BUTTON_POSITIVE, positiveListener, positiveTextColor, -1);
            });
            return new CommonDialog(dialog);
        }
    }

    static void bind(AlertDialog dialog, int which, View.OnClickListener listener, int textColor, int backgroundColor) {
        Button button = dialog.getButton(which);
        // -1 means "keep the theme colour"; since -1 is also opaque white as an ARGB int, white
        // can't be chosen through these fields.
        if (textColor != -1) {
            button.setTextColor(textColor);
        }
        if (backgroundColor != -1) {
            button.setBackground(new ColorDrawable(backgroundColor));
        }
        // Setting the button's own click listener overrides AlertDialog's default handler, so the
        // dialog is dismissed explicitly here, before the caller's listener runs; that listener
        // therefore sees the dialog already dismissed.
        button.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }
}
