/*
 * TextClock that draws an outlined copy of its own text behind the normal fill, using a private
 * TextView whose paint is set to stroke. Size, typeface, letter spacing, layout params, layout
 * bounds and measurement are mirrored onto that TextView, and onMeasure copies the current text to
 * it. setText decides what is shown by showMode: 1 passes the clock's text through and reports
 * changes, 2 ignores ticks and refreshes only when forced through updateToTime, 3 shows time of
 * day plus baseTime, and any other value passes text through.
 */
package com.renvizo.preview.widget;

import util.Logger2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renvizo.preview.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StrokeTextClock extends TextClock {
    public int strokeColor;

    /**
     * The null checks in the overrides below are needed because TextView's constructor can call
     * them before this field is assigned.
     */
    public final TextView strokeView;

    public long baseTime;

    // 记录一下上次显示的时间
    public long lastTimeMillis;

    public boolean forceUpdate;

    public Runnable textChangedCallback;

    public int showMode = 1;

    /**
     * Field initializers run after the TextClock constructor returns, so this is true once
     * construction ends and the first accepted setText afterwards stays silent.
     */
    public boolean ignoreCallback = true;

    /**
     * 当天已经过去的毫秒数
     */
    private long getCurrHourMills() {
        Date currDate = date;
        if (currDate == null) {
            currDate = date = new Date();
        }
        currDate.setTime(System.currentTimeMillis());
        long hours = currDate.getHours();
        long minutes = currDate.getMinutes();
        long seconds = currDate.getSeconds();
        long hourMills = (hours * 3600 + minutes * 60 + seconds) * 1000; // 毫秒
        return hourMills;
    }

    public StrokeTextClock(Context context) {
        this(context, null);
    }

    public StrokeTextClock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Built from the same attributes so it starts with the same text styling.
        strokeView = new TextView(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.preview_StrokeTextClock);
        strokeColor = a.getColor(R.styleable.preview_StrokeTextClock_preview_stroke_color,
                getResources().getColor(R.color.preview_black));
        a.recycle();

        Paint paint = strokeView.getPaint();
        // STROKE style makes this TextView draw only glyph outlines, 2 px wide until
        // setStrokeWidth changes it.
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        strokeView.setTextColor(strokeColor);
        strokeView.setGravity(getGravity());
    }

    @Override
    public void setTypeface(@Nullable Typeface tf) {
        super.setTypeface(tf);
        if (strokeView != null) {
            strokeView.setTypeface(tf);
        }
    }

    @Override
    public void setTypeface(@Nullable Typeface tf, int style) {
        super.setTypeface(tf, style);
        if (strokeView != null) {
            strokeView.setTypeface(tf, style);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (strokeView != null) {
            strokeView.setTextSize(unit, size);
        }
    }

    @Override
    public void setLetterSpacing(float letterSpacing) {
        super.setLetterSpacing(letterSpacing);
        if (strokeView != null) {
            strokeView.setLetterSpacing(letterSpacing);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Outline first, then the normal text on top, so the fill covers the inner half of the
        // stroke and only the outer edge shows.
        strokeView.draw(canvas);
        super.onDraw(canvas);
    }

    public void setStrokeWidth(float strokeWidth) {
        if (strokeView != null) {
            strokeView.getPaint().setStrokeWidth(strokeWidth);
            strokeView.invalidate();
        }
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        if (strokeView != null) {
            strokeView.setTextColor(strokeColor);
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeView.layout(left, top, right, bottom);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence text = strokeView.getText();
        // Text and pixel size are copied only when the text differs, then both views measure
        // against the same specs.
        if (text == null || !text.equals(getText())) {
            strokeView.setText(getText());
            strokeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setFormat12Hour(CharSequence format) {
        super.setFormat12Hour(format);
        format12 = format;
    }

    @Override
    public void setFormat24Hour(CharSequence format) {
        super.setFormat24Hour(format);
        format24 = format;
    }

    public CharSequence format12;
    public CharSequence format24;
    public Date date;

    public final String formatTime(long time) {
        // The pattern follows 24-hour mode, and a new SimpleDateFormat is created on each call.
        CharSequence timeFormat = is24HourModeEnabled() ? getFormat24Hour() : getFormat12Hour();
        // Throws if the active format was never set.
        SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat.toString());
        return dateFormat.format(new Date(time));
    }

    /**
     * 强制修正偏移量后更新到最新值
     */
    public final void updateToTime(long offset) {
        lastTimeMillis = offset;
        // Lets this one call through in mode 2, where the displayed value is formatted from
        // lastTimeMillis rather than from the text passed here.
        forceUpdate = true;
        setText(formatTime(getCurrHourMills() + offset));
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        Logger2.debug("StrokeTextClock", "setText text = " + text + ",mShowMode = " + showMode + "," +
                "getText = " + getText(), null);
        // showMode 为 2 时只在强制更新时刷新
        if (showMode == 2 && !forceUpdate) {
            return;
        }
        // Each forced update allows exactly one refresh.
        forceUpdate = false;
        if (showMode == 1) {
            CharSequence oldText = getText();
            super.setText(text, type);
            // The callback fires only when the new text differs from what was shown.
            if (text != null && !text.equals(oldText.toString())) {
                // 更新时间跳过第一次的回调
                if (!ignoreCallback && textChangedCallback != null) {
                    textChangedCallback.run();
                }
            }
        } else if (showMode == 3) {
            // Incoming text is ignored; with baseTime 3,600,000 at 13:05:07 the value is
            // 50,707,000, which is also stored in lastTimeMillis so a switch to mode 2 would show
            // it.
            long offset = baseTime + getCurrHourMills();
            String timeStr = formatTime(offset);
            CharSequence oldText = getText();
            boolean notCurString = oldText != null && !oldText.toString().equals(timeStr) || oldText == null;
            super.setText(timeStr, type);
            if(notCurString && !ignoreCallback){// 更新时间跳过第一次的回调
                if(textChangedCallback != null){
                    textChangedCallback.run();
                    Logger2.info("StrokeTextClock", "mRunOnTextChanged run111e3");
                }
            }
            lastTimeMillis = offset;
        } else if (showMode == 2) {
            super.setText(formatTime(lastTimeMillis), type);
        } else {
            super.setText(text, type);
        }
        // Every call that passes the mode 2 check clears this, so callbacks run from the second
        // accepted update on.
        ignoreCallback = false;
    }

    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    public void setShowMode(int mShowMode) {
        this.showMode = mShowMode;
    }

    public void setRunOnTextChanged(Runnable callback) {
        this.textChangedCallback = callback;
    }
}
