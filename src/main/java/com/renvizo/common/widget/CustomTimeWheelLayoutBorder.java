/*
 * Turns the wheel-picker time layout into a flat picker. It uses its own layout resource, shows
 * five visible rows and gives every row the same 14dp text size. Curve, atmosphere, indicator and
 * curtain effects are all turned off. setTimeLabel gets ":" as its first label and empty strings
 * for the rest. The minute and second label views are hidden when the picker is set up and hidden
 * again after every mode change.
 */
package com.renvizo.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.gzuliyujiang.wheelpicker.widget.TimeWheelLayout;
import com.renvizo.common.R;

public class CustomTimeWheelLayoutBorder extends TimeWheelLayout {
    public CustomTimeWheelLayoutBorder(Context context) {
        super(context);
    }

    public CustomTimeWheelLayoutBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTimeWheelLayoutBorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.common_picker_time_border;
    }

    @Override
    public final void onInit(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The superclass setup runs first, so the settings below win over anything it applied to
        // the same properties.
        super.onInit(context, attrs);
        setVisibleItemCount(5);
        setTextAlign(0);
        setTextSize(getResources().getDimension(R.dimen.common_14dp));
        setSelectedTextSize(getResources().getDimension(R.dimen.common_14dp));
        setCurvedEnabled(false);
        setAtmosphericEnabled(false);
        setIndicatorEnabled(false);
        setCurtainEnabled(false);
        setTimeLabel(":", "", "");
        getMinuteLabelView().setVisibility(GONE);
        getSecondLabelView().setVisibility(GONE);
    }

    @Override
    public void setTimeMode(int mode) {
        // The superclass mode change runs first, and the label views are hidden again after it, so
        // they end up hidden after every mode switch.
        super.setTimeMode(mode);
        getMinuteLabelView().setVisibility(GONE);
        getSecondLabelView().setVisibility(GONE);
    }
}
