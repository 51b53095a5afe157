/*
 * Static wrappers over android.util.Log, a few view helpers and event reporting, with no shared
 * state. Methods given only a message log under the fixed tag "Logger2"; the others turn tag and
 * message into text with String.valueOf, and logBoolean first joins head and value with
 * LogMessageBuilder.concatParts. Every event method ends in the private report, which forwards to
 * LogMessageBuilder.report and from there to each callback registered in
 * AppRegistry.Holder.INSTANCE.items. The keyboard and corner helpers return at once for a null
 * view.
 */
package AppLogger;

import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log and hands events to the registered flavour module (AppRegistry). */
public final class Logger2 {
    public static void d(Object tag, Object msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void d(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void debug(Object msg) {
        Log.d("Logger2", String.valueOf(msg));
    }

    public static void debug(Object tag, Object msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void debug(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void e(Object msg) {
        Log.e("Logger2", String.valueOf(msg));
    }

    public static void e(Object tag, Object msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void error(Object tag, Object msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void errorMessage(Object msg) {
        Log.e("Logger2", String.valueOf(msg));
    }

    public static void hideKeyboard(android.view.View view) {
        if (view == null) {
            return;
        }
        // The input method manager comes from the view's context, and the keyboard is closed for
        // the window the view is attached to.
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, in which case the call is skipped rather than
        // throwing.
        if (imm != null) {
            // Flag 0 sets none of the HIDE_ options, so the keyboard is hidden however it was
            // shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void i(Object tag, Object msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void i(Object tag, Object msg, Throwable t) {
        Log.i(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void info(Object tag, Object msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void info(Object tag, Object msg, Throwable t) {
        Log.i(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void log(Object msg) {
        Log.d("Logger2", String.valueOf(msg));
    }

    public static void log(Object tag, Object msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void log(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    /**
     * concatParts gives head then value, e.g. ("ready=", true) logs "ready=true"; a Throwable head
     * followed by a StringBuilder value instead logs the builder text plus the throwable's
     * message.
     */
    public static void logBoolean(Object head, Object value, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(head, value), t);
    }

    public static void logDebug(Object msg) {
        Log.d("Logger2", String.valueOf(msg));
    }

    public static void logDebug(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void logDetail(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void logError(Object tag, Object msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void logErrorMessage(Object msg) {
        Log.e("Logger2", String.valueOf(msg));
    }

    public static void logInfo(Object tag, Object msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void logInfo(Object tag, Object msg, Throwable t) {
        Log.i(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void logTimeoutCancelled(Object msg) {
        Log.d("Logger2", String.valueOf(msg));
    }

    public static void logWarning(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void print(Object msg) {
        Log.d("Logger2", String.valueOf(msg));
    }

    /**
     * No params: LogMessageBuilder.report substitutes an empty HashMap, so each callback still
     * gets a map.
     */
    public static void reportEvent(Object event) {
        report(event, null);
    }

    public static void reportEvent(Object event, Object params) {
        report(event, params);
    }

    public static void reportEventWithParams(Object event, Object params) {
        report(event, params);
    }

    /** Clips the view to a rounded rectangle of the given radius in px. */
    public static void setRoundCorner(final float radius, android.view.View view) {
        if (view == null) {
            return;
        }
        // The outline is computed from the view's current size each time the provider is asked, so
        // it follows resizes; a 100 by 40 view with radius 20 gets the rect (0, 0, 100, 40) with
        // 20 px corners.
        view.setOutlineProvider(new android.view.ViewOutlineProvider() {
            @Override
            public void getOutline(android.view.View v, android.graphics.Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        // Without this the outline shapes only shadow and elevation; clipping is what actually
        // cuts the content to the rounded shape.
        view.setClipToOutline(true);
    }

    public static void showKeyboard(android.view.View view) {
        if (view == null) {
            return;
        }
        // Focus is taken first because showSoftInput acts on the view the input method is serving,
        // which follows focus.
        view.requestFocus();
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks for the keyboard as an implicit request, not a forced one.
            imm.showSoftInput(view, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void trace(Object msg) {
        Log.d("Logger2", String.valueOf(msg));
    }

    /**
     * Same path as reportEvent(event, params): a params value that is not a Map, such as a String,
     * is replaced by an empty map.
     */
    public static void trackEvent(Object event, Object params) {
        report(event, params);
    }

    public static void verbose(Object tag, Object msg, Throwable t) {
        Log.v(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void w(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void warn(Object msg) {
        Log.w("Logger2", String.valueOf(msg));
    }

    public static void warn(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    /**
     * Single exit for all event methods here; event is turned into text with String.valueOf
     * downstream.
     */
    private static void report(Object event, Object params) {
        LogMessageBuilder.report(event, params);
    }

    private Logger2() {
    }
}
