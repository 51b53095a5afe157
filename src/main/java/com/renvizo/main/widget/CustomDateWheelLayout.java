/*
 * Date wheel that keeps all of its parent's behaviour but inflates its own layout,
 * main_picker_date, in place of the parent's layout.
 */
package com.renvizo.main.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout;
import com.renvizo.main.R;

public class CustomDateWheelLayout extends DateWheelLayout {

    public CustomDateWheelLayout(Context context) {
        super(context);
    }

    public CustomDateWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.main_picker_date;
    }
}
