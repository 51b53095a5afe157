// Stand-in for AndroidPicker's DateWheelLayout (JitPack only): year, month and day wheels; the
// day wheel follows the length of the chosen month.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelview.widget.NumberWheelView;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

import java.util.Calendar;

/**
 * Shows year, month and day wheels from 1970-01-01 to 2050-12-31 with today selected. Changing the
 * year or month refits the day wheel to that month's length, so February 2024 gives 1 to 29, and
 * the day goes to 1 while resetWhenLinkage is on.
 */
public class DateWheelLayout extends BaseWheelLayout {
    public DateWheelLayout(Context context) {
        this(context, null);
    }

    public DateWheelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateWheelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        u0.a_2 linkage = new u0.a_2() {
            @Override
            public void a(WheelView wheelView) {
            }

            @Override
            public void onWheelSelected(WheelView wheelView, int position) {
                int day = resetWhenLinkage ? 1 : getSelectedDay();
                wheels[2].setRange(1, daysIn(getSelectedYear(), getSelectedMonth()), day);
            }

            @Override
            public void onWheelScrolled(WheelView wheelView, int offset) {
            }

            @Override
            public void d(WheelView wheelView, int state) {
            }
        };
        wheels[0].setOnWheelChangedListener(linkage);
        wheels[1].setOnWheelChangedListener(linkage);
        setRange(DateEntity.target(1970, 1, 1), DateEntity.target(2050, 12, 31), DateEntity.today());
    }

    @Override
    String kind() {
        return "date";
    }

    @Override
    String[] parts() {
        return new String[]{"year", "month", "day"};
    }

    private static int daysIn(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public void setRange(DateEntity start, DateEntity end, DateEntity value) {
        wheels[0].setRange(start.getYear(), end.getYear(), value.getYear());
        // Months always run 1 to 12 and days start at 1, whatever the start and end months and
        // days are; the library class narrows them at the ends of the range.
        wheels[1].setRange(1, 12, value.getMonth());
        wheels[2].setRange(1, daysIn(value.getYear(), value.getMonth()), value.getDay());
    }

    public int getSelectedYear() {
        return wheels[0].getCurrentNumber();
    }

    public int getSelectedMonth() {
        return wheels[1].getCurrentNumber();
    }

    public int getSelectedDay() {
        return wheels[2].getCurrentNumber();
    }

    public NumberWheelView getYearWheelView() {
        return wheels[0];
    }

    public NumberWheelView getMonthWheelView() {
        return wheels[1];
    }

    public NumberWheelView getDayWheelView() {
        return wheels[2];
    }

    public TextView getYearLabelView() {
        return labels[0];
    }

    public TextView getMonthLabelView() {
        return labels[1];
    }

    public TextView getDayLabelView() {
        return labels[2];
    }
}
