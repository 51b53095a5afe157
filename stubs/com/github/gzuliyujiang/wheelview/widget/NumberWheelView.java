// Stand-in for AndroidPicker's NumberWheelView (JitPack only): a WheelView of whole numbers,
// shown with at least two digits.
package com.github.gzuliyujiang.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NumberWheelView extends WheelView {
    public NumberWheelView(Context context) {
        super(context);
    }

    public NumberWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Fills the wheel with min..max and selects value (or the nearest end). */
    public void setRange(int min, int max, int value) {
        List<Integer> numbers = new ArrayList<>();
        for (int n = min; n <= max; n++) {
            numbers.add(n);
        }
        setData(numbers, Math.max(0, Math.min(value, max) - min));
    }

    public int getCurrentNumber() {
        Object item = getCurrentItem();
        return item instanceof Integer ? (Integer) item : 0;
    }

    @Override
    public String getItemText(int index) {
        Object item = getItem(index);
        return item instanceof Integer ? String.format(Locale.ENGLISH, "%02d", (Integer) item) : "";
    }
}
