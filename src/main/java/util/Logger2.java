/*
 * Static wrappers around android.util.Log at debug, info, warn and error levels, with tag and
 * message turned into text by String.valueOf. Also hands events to AppLogger's LogMessageBuilder,
 * reads the default locale's country and adds a spacing decoration to a RecyclerView. Overloads
 * without a tag log under "Logger2". The class holds no fields.
 */
package util;

import AppLogger.LogMessageBuilder;
import android.util.Log;

/** Log helper of the app: writes to android.util.Log and hands events to the registered flavour module (AppRegistry). */
public final class Logger2 {
    public static void debug(Object msg) {
        // String.valueOf makes a null message log as the text "null" instead of failing.
        Log.d("Logger2", String.valueOf(msg));
    }

    public static void debug(Object tag, Object msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void debug(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void error(Object tag, Object msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static String getRegion() {
        // Reads the default locale at each call, so it follows locale changes made while the app
        // runs.
        return java.util.Locale.getDefault().getCountry();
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

    public static void reportEvent(Object event, Object params) {
        // Goes through the private report helper, which passes event and params unchanged to
        // LogMessageBuilder.report.
        report(event, params);
    }

    /** Gives the list items a gap of {@code spacing} px between them. */
    public static void setViewSpacing(final int spacing, androidx.recyclerview.widget.RecyclerView recyclerView) {
        // Each call adds another decoration, and RecyclerView sums the offsets of all decorations,
        // so calling it twice on the same list doubles the gap.
        recyclerView.addItemDecoration(new androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(android.graphics.Rect outRect, android.view.View view,
                    androidx.recyclerview.widget.RecyclerView parent, androidx.recyclerview.widget.RecyclerView.State state) {
                // Uses the adapter position rather than the child index, so the item at position 0
                // gets no gap. Only the left edge is offset, which suits a horizontal list: with
                // spacing 16, items 1, 2 and so on each start 16 px after the one before. A view
                // being removed can report position -1 and then gets no gap.
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.left = spacing;
                }
            }
        });
    }

    public static void warn(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    private static void report(Object event, Object params) {
        LogMessageBuilder.report(event, params);
    }

    private Logger2() {
    }
}
