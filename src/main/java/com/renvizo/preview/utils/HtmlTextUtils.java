package com.renvizo.preview.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

/** Turns the server's banner texts (simple HTML: colours, bold, line breaks) into styled text. */
public final class HtmlTextUtils {
    public static Context appContext;

    private HtmlTextUtils() {
    }

    public static Spanned parse(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
