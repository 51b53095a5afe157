/*
 * Builds the confirm dialog in code: a vertical white panel with up to three text lines and a
 * button row aligned to the end, in a window 300 dp wide with a transparent background. Empty
 * texts and empty button labels are left out. create and build do the same thing, and each call
 * makes a new dialog from the builder's current fields.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's confirm dialog: a title, a message and its detail, and a cancel and a confirm button;
 * either button closes the dialog, then runs its listener.
 */
public class TipDialog extends Dialog {

    public TipDialog(Context context) {
        super(context);
    }

    public static class ConfirmDialogBuilder {
        /** 1: the confirm button is a destructive action and is shown in red. */
        public static final int STYLE_DESTRUCTIVE = 1;

        public String title;
        public String message;
        public String detailMessage;
        public int style;
        public String cancelText;
        public String confirmText;
        /** 0 keeps the default colour. */
        public int confirmTextColor;
        public View.OnClickListener cancelListener;
        public View.OnClickListener confirmListener;

        public TipDialog create(Context context) {
            return build(context);
        }

        public TipDialog build(Context context) {
            TipDialog dialog = new TipDialog(context);
            // The no-title feature has to be requested before setContentView, as Dialog requires.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            // Every size goes through dp, so 20 dp becomes 60 px at density 3.
            int pad = dp(context, 20);
            root.setPadding(pad, pad, pad, dp(context, 8));
            addText(root, title, 17, Color.rgb(0x20, 0x20, 0x20));
            addText(root, message, 15, Color.rgb(0x40, 0x40, 0x40));
            addText(root, detailMessage, 13, Color.rgb(0x80, 0x80, 0x80));

            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            // The button row is 48 dp high and as wide as the panel; the cancel button is added
            // first, so it sits before the confirm button.
            root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48)));
            // A non-zero confirmTextColor wins even with style 1. Otherwise STYLE_DESTRUCTIVE
            // picks the first rgb colour and any other style picks the second.
            int confirmColor = confirmTextColor != 0 ? confirmTextColor
                    : style == STYLE_DESTRUCTIVE ? Color.rgb(0xE5, 0x39, 0x35) : Color.rgb(0xF5, 0x7C, 0x00);
            addButton(dialog, buttons, cancelText, Color.rgb(0x80, 0x80, 0x80), cancelListener);
            addButton(dialog, buttons, confirmText, confirmColor, confirmListener);

            dialog.setContentView(root);
            // The window is checked for null before it is styled. Its transparent background
            // leaves only the white panel showing, and its height wraps the content.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(dp(context, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }

        private static void addText(LinearLayout root, String text, int sp, int color) {
            // Null or empty text adds no view, so a missing line leaves no gap; each line added
            // gets 10 dp of bottom padding.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            TextView view = new TextView(root.getContext());
            view.setText(text);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            view.setTextColor(color);
            view.setPadding(0, 0, 0, dp(root.getContext(), 10));
            root.addView(view);
        }

        private static void addButton(Dialog dialog, LinearLayout row, String text, int color,
                View.OnClickListener listener) {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            TextView button = new TextView(row.getContext());
            button.setText(text);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            button.setTextColor(color);
            button.setGravity(Gravity.CENTER);
            int pad = dp(row.getContext(), 16);
            button.setPadding(pad, 0, pad, 0);
            // The dialog is dismissed before the listener runs; a button with no listener only
            // closes the dialog.
            button.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            });
            row.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        private static int dp(Context context, int dp) {
            // Rounds instead of truncating: 20 dp at density 2.625 is 52.5, which becomes 53 px.
            return Math.round(dp * context.getResources().getDisplayMetrics().density);
        }
    }
}
