/*
 * Shows TextClock time formatted with its own Locale and an optional TimeZone, or shows a fixed
 * instant instead of the current time. The setFormat overrides record the 12- and 24-hour
 * patterns. The setText override replaces any incoming text with the result of formatTime, and
 * keeps the given text only when formatting yields null.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;
import android.widget.TextView;

import com.renvizo.common.utils.LogUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LocaleTextClock extends TextClock {

    /**
     * Long.MIN_VALUE means no fixed time, so setText formats System.currentTimeMillis() instead.
     */
    public long staticTime = Long.MIN_VALUE;
    public Locale formattingLocale = Locale.ENGLISH;
    public TimeZone formattingTimeZone;
    public CharSequence format12Hour;
    public CharSequence format24Hour;
    public LocaleTextClock(Context context) {
        super(context);
    }

    public LocaleTextClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocaleTextClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFormattingLocale(Locale locale) {
        // Null falls back to English.
        formattingLocale = locale != null ? locale : Locale.ENGLISH;
    }

    public void setFormattingTimeZone(TimeZone timeZone) {
        // Cloned so later changes to the caller's TimeZone do not alter the display; null keeps
        // SimpleDateFormat's default zone.
        formattingTimeZone = timeZone != null ? (TimeZone) timeZone.clone() : null;
    }

    @Override
    public void setFormat12Hour(CharSequence format) {
        super.setFormat12Hour(format);
        format12Hour = format;
    }

    @Override
    public void setFormat24Hour(CharSequence format) {
        super.setFormat24Hour(format);
        format24Hour = format;
    }

    /**
     * setText formats again from staticTime; passing Long.MIN_VALUE switches back to live time.
     */
    public void setStaticTime(long value) {
        staticTime = value;
        setText(formatTime(value));
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        long timeMillis = staticTime == Long.MIN_VALUE ? System.currentTimeMillis() : staticTime;
        String formatted = formatTime(timeMillis);
        super.setText(formatted != null ? formatted : text, type);
    }

    public final String formatTime(long milliseconds) {
        // Picks the recorded pattern for the current 12/24-hour mode; a null pattern yields null,
        // so setText keeps the text it was given.
        CharSequence pattern = is24HourModeEnabled() ? format24Hour : format12Hour;
        if (pattern == null) return null;
        try {
            DateFormat formatter = new SimpleDateFormat(pattern.toString(), formattingLocale);
            if (formattingTimeZone != null) {
                formatter.setTimeZone(formattingTimeZone);
            }
            return formatter.format(new Date(milliseconds));
        } catch (Exception e) {
            LogUtils.v("LocaleTextClock", "formatWithConfiguredLocale error", e);
            return null;
        }
    }
}
