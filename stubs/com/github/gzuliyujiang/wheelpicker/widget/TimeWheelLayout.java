// Stand-in for AndroidPicker's TimeWheelLayout (JitPack only): hour, minute and second wheels.
// Time modes: 0 and 2 hide the seconds, 1 and 3 show them (all 24-hour here).
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelpicker.entity.TimeEntity;
import com.github.gzuliyujiang.wheelview.widget.NumberWheelView;

/**
 * Shows hour, minute and second wheels from 00:00:00 to 23:59:59, starting at midnight;
 * setTimeMode only hides or shows the second wheel and its label.
 */
public class TimeWheelLayout extends BaseWheelLayout {
    public TimeWheelLayout(Context context) {
        this(context, null);
    }

    public TimeWheelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeWheelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRange(TimeEntity.target(0, 0, 0), TimeEntity.target(23, 59, 59), TimeEntity.target(0, 0, 0));
    }

    @Override
    String kind() {
        return "time";
    }

    @Override
    String[] parts() {
        return new String[]{"hour", "minute", "second"};
    }

    public void setTimeMode(int mode) {
        // Modes 2 and 3 stay 24-hour here with no AM/PM wheel, unlike the library class, where
        // they are 12-hour modes.
        int visibility = mode == 1 || mode == 3 ? View.VISIBLE : View.GONE;
        wheels[2].setVisibility(visibility);
        labels[2].setVisibility(visibility);
    }

    public void setTimeLabel(String hour, String minute, String second) {
        labels[0].setText(hour);
        labels[1].setText(minute);
        labels[2].setText(second);
    }

    public void setRange(TimeEntity start, TimeEntity end, TimeEntity value) {
        wheels[0].setRange(start.getHour(), end.getHour(), value.getHour());
        wheels[1].setRange(0, 59, value.getMinute());
        wheels[2].setRange(0, 59, value.getSecond());
    }

    public int getSelectedHour() {
        return wheels[0].getCurrentNumber();
    }

    public int getSelectedMinute() {
        return wheels[1].getCurrentNumber();
    }

    public int getSelectedSecond() {
        return wheels[2].getCurrentNumber();
    }

    public NumberWheelView getHourWheelView() {
        return wheels[0];
    }

    public NumberWheelView getMinuteWheelView() {
        return wheels[1];
    }

    public NumberWheelView getSecondWheelView() {
        return wheels[2];
    }

    public TextView getHourLabelView() {
        return labels[0];
    }

    public TextView getMinuteLabelView() {
        return labels[1];
    }

    public TextView getSecondLabelView() {
        return labels[2];
    }
}
