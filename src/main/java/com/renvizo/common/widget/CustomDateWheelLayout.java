/*
 * A date wheel picker that supplies its own layout and, after inflation, sets the year, month and
 * day labels to fixed Chinese characters. Each label is set only if its view is found, and any
 * exception during this is logged and swallowed so inflation still completes.
 */
package com.renvizo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout;
import com.renvizo.common.R;

import logging.AppLogger;

public class CustomDateWheelLayout extends DateWheelLayout {

    public CustomDateWheelLayout(Context context) {
        super(context);
    }

    public CustomDateWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final int getLayoutId() {
        // The base DateWheelLayout inflates the layout returned here instead of its own.
        return R.layout.common_picker_date;
    }

    @Override
    public final void onFinishInflate() {
        // Calling super first lets the base class finish its inflation work before the label views
        // are looked up.
        super.onFinishInflate();
        try {
            TextView yearLabel = findViewById(R.id.wheel_picker_date_year_label);
            TextView monthLabel = findViewById(R.id.wheel_picker_date_month_label);
            TextView dayLabel = findViewById(R.id.wheel_picker_date_day_label);
            if (yearLabel != null) {
                yearLabel.setText("年");
            }
            if (monthLabel != null) {
                monthLabel.setText("月");
            }
            if (dayLabel != null) {
                dayLabel.setText("日");
            }
        } catch (Exception e) {
            AppLogger.error("CustomDateWheelLayout", "setupLabels error", e);
        }
    }
}
