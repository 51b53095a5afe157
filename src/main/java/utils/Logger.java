/*
 * Static helpers that log at debug, info, warn and error levels through android.util.Log, hide the
 * soft keyboard for a view, and clip a view to a rounded outline. Tags and messages go through
 * String.valueOf, so null arguments log as "null".
 */
package utils;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class Logger {
    public static void debug(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void error(Object tag, Object msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void hideSoftInput(android.view.View view) {
        if (view == null) {
            return;
        }
        // The input method manager is looked up from the view's own context; if the lookup returns
        // null, nothing is hidden.
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view's window token selects the window whose keyboard is hidden; flag 0 asks for
            // no special hide behaviour.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void info(Object msg) {
        Log.i("Logger", String.valueOf(msg));
    }

    /** Clips the view to a rounded rectangle of the given radius in px. */
    public static void setRoundOutline(final float radius, android.view.View view) {
        if (view == null) {
            return;
        }
        view.setOutlineProvider(new android.view.ViewOutlineProvider() {
            @Override
            public void getOutline(android.view.View v, android.graphics.Outline outline) {
                // The outline is rebuilt from the view's current width and height each time it is
                // requested: radius 12 on a 100x40 view gives a 100x40 rectangle with 12 px
                // corners.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        // Without clipping to the outline, the rounded shape would only shape the shadow and not
        // the drawn content.
        view.setClipToOutline(true);
    }

    public static void warn(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    private Logger() {
    }
}
