package com.renvizo.common.utils;

import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

/** Font weight for text views (a real weight on API 28+, bold from 600 on before). */
public final class FontUtils {
    private FontUtils() {
    }

    public static void setFontWeight(TextView view, int weight) {
        if (view == null) {
            return;
        }
        Typeface base = view.getTypeface() == null ? Typeface.DEFAULT : view.getTypeface();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            view.setTypeface(Typeface.create(base, weight, false));
        } else {
            view.setTypeface(base, weight >= 600 ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public static void setTextWeight(TextView view, int weight) {
        setFontWeight(view, weight);
    }

    public static void setWeight(TextView view, int weight) {
        setFontWeight(view, weight);
    }

    /** The app's title weight (semi-bold). */
    public static void applyFont(TextView view) {
        setFontWeight(view, 600);
    }
}
