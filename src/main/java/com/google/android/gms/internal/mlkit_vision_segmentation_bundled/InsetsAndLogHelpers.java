package com.google.android.gms.internal.mlkit_vision_segmentation_bundled;

import com.renvizo.common.utils.LogUtils;

/**
 * Helpers of the app that the build merged into one class: a window insets listener picked by
 * index, log lines finished with values, and an empty answer to a bridge call.
 */
public final class InsetsAndLogHelpers implements androidx.core.view.OnApplyWindowInsetsListener {
    private final int index;

    private InsetsAndLogHelpers() {
        this(0);
    }

    /** 24: the AI pose guide's edge-to-edge sheet container takes the system insets itself (no padding). */
    public InsetsAndLogHelpers(int index) {
        this.index = index;
    }

    @Override
    public androidx.core.view.WindowInsetsCompat onApplyWindowInsets(android.view.View v, androidx.core.view.WindowInsetsCompat insets) {
        if (index == 24) {
            return androidx.core.view.WindowInsetsCompat.CONSUMED;
        }
        return insets;
    }

    /** Appends the value and logs the line at warning level. */
    public static void appendAndLogWarn(StringBuilder builder, Object value, String tag, Throwable throwable) {
        LogUtils.w(tag, builder.append(value).toString(), throwable);
    }

    /** Logs two numbers, each after its label, at info level. */
    public static void logTwoNumbers(int first, int second, String firstLabel, String secondLabel, String tag) {
        LogUtils.i(tag, firstLabel + first + secondLabel + second);
    }

    /** A bridge answer that could not be built: the page gets an empty object. */
    public static void completeEmpty(wendu.dsbridge.CompletionHandler<org.json.JSONObject> handler) {
        handler.complete(new org.json.JSONObject());
    }
}
