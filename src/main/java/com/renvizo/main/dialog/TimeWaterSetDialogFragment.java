/*
 * Lets the user choose whether the watermark time follows the system clock (mode 1) or a custom
 * date picked on a wheel (mode 2). initView restores the saved mode and custom date from a
 * preference store, wires the two switches to change waterMarkMode and redraw them through
 * updateSwitchState, and sets up the date wheel. Confirm saves the mode and the selected date,
 * then reports a time in milliseconds to the listener: a fresh clock reading in mode 1, the chosen
 * day otherwise. updateSwitchState reads systemSwitch and customSwitch, so it may only run after
 * initView has bound them.
 */
package com.renvizo.main.dialog;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout;
import com.renvizo.base.dialog.BaseDialogFragment;
import com.renvizo.main.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import util.ClickUtils;
import util.DisplayUtils;
import util.PreferenceHelper;

public class TimeWaterSetDialogFragment extends BaseDialogFragment {
    // 1: system time, 2: custom date from the wheel
    public int waterMarkMode = 1;
    public ImageView systemSwitch;
    public ImageView customSwitch;
    public DateWheelLayout dateWheel;
    public PreferenceHelper helper;

    /**
     * Callback through which the confirm button hands the chosen time, in epoch milliseconds, to
     * the host.
     */
    public interface WaterMarkTimeListener {
        void onTimeChanged(long mills);
    }

    public WaterMarkTimeListener listener;

    public final void onDialogDismiss() {

    }

    @Override
    public final boolean isCanceledOnTouchOutside() {
        return true;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.main_layout_water_mark_set;
    }

    public final float getWidthRatio() {
        return 0.67f;
    }

    @Override
    public final int getWidth() {
        // The size is given in dp and converted to pixels for the current display density.
        return DisplayUtils.dp(getContext(), 357.8F);
    }

    @Override
    public final int getHeight() {
        return DisplayUtils.dp(getContext(), 337.6F);
    }

    @Override
    public final int getGravity() {
        return 0;
    }

    @Override
    public final void initView(View view) {
        // This one store holds both water_mark_mode and custom_time_mills, so the confirm handler
        // and the restore code below read and write the same entries.
        helper = new PreferenceHelper("\u5f00\u62cdaction");
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops a click that follows too closely on the previous one, so a double tap
                // cannot save and notify twice.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // The dialog is dismissed first, but the handler carries on and still reads the
                // wheel's current selection.
                dismissAllowingStateLoss();
                helper.putInt("water_mark_mode", waterMarkMode);
                helper.setInt(waterMarkMode, "water_mark_mode");
                // The month and day from the wheel are not zero-padded; the numeric fields of this
                // pattern still parse single digits, giving midnight of that day in the default
                // time zone.
                String patten = "yyyy-MM-dd";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(patten);
                long currentMills = System.currentTimeMillis();
                try {
                    String dayStr = dateWheel.getSelectedDay() + "";
                    int selectedMonth = dateWheel.getSelectedMonth();
                    String monthStr = selectedMonth + "";
                    Date date = simpleDateFormat.parse(dateWheel.getSelectedYear() +
                            "-" + monthStr + "-" + dayStr);
                    // On success currentMills becomes the chosen day's start; if parsing throws,
                    // it keeps the clock reading taken above and custom_time_mills is not written.
                    currentMills = date.getTime();
                    // Saved even in mode 1, so the wheel reopens on the last picked date.
                    helper.editor.putLong("custom_time_mills", currentMills);
                    Log.i("TimeWaterSetDialogFragment", "save date success mills = " + currentMills);
                } catch (Throwable e) {
                    Log.e("TimeWaterSetDialogFragment", "parse date error", e);
                }
                helper.apply();
                // Mode 1 takes a new clock reading rather than using currentMills, which holds the
                // parsed custom date.
                if (waterMarkMode == 1) {
                    if (listener != null) {
                        listener.onTimeChanged(System.currentTimeMillis());
                    }
                } else {
                    if (listener != null) {
                        listener.onTimeChanged(currentMills);
                    }
                }
            }
        });
        view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        this.systemSwitch = (ImageView) view.findViewById(R.id.ivSwitchSystem);
        this.customSwitch = (ImageView) view.findViewById(R.id.ivSwitchCustom);
        this.dateWheel = (DateWheelLayout) view.findViewById(R.id.dateWheelLayout);
        TextView systemDateText = (TextView) view.findViewById(R.id.tvSystemDate);
        String datePatten = "yyyy / MM / dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePatten);
        systemDateText.setText(simpleDateFormat.format(new Date()));
        // Falls back to mode 1 when no mode has been saved yet.
        this.waterMarkMode = helper.preferences.getInt("water_mark_mode", 1);
        updateSwitchState();
        systemSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated taps are ignored, and tapping the switch that is already selected does
                // nothing, so the two switches behave like a radio pair.
                if (ClickUtils.isRepeatedClick(view.getId())) {
                    return;
                }
                if (waterMarkMode == 1) {
                    return;
                } else {
                    waterMarkMode = 1;
                    updateSwitchState();
                }
            }
        });
        customSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isRepeatedClick(view.getId())) {
                    return;
                }
                if (waterMarkMode == 2) {
                    return;
                } else {
                    waterMarkMode = 2;
                    updateSwitchState();
                }
            }
        });

        // Changing the year leaves the month and day where they are instead of resetting them.
        dateWheel.setResetWhenLinkage(false);
        dateWheel.getMonthWheelView().setTextAlign(2);
        dateWheel.getYearWheelView().setTextAlign(2);
        dateWheel.getDayWheelView().setTextAlign(2);
        // A value of -1 means no custom date has been saved, so the wheel starts on today instead.
        long customMills = helper.preferences.getLong("custom_time_mills", -1L);
        DateEntity selected;
        if (-1 == customMills) {
            Calendar currentTime = Calendar.getInstance();
            int mYear = currentTime.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, while the wheel expects months 1 to 12, hence the +1.
            int mMonth = currentTime.get(Calendar.MONTH) + 1;
            int mDay = currentTime.get(Calendar.DAY_OF_MONTH);
            selected = DateEntity.target(mYear, mMonth, mDay);
        } else {
            Date customDate = new Date(customMills);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(customDate);
            int mYear = calendar.get(Calendar.YEAR);
            int mMonth = calendar.get(Calendar.MONTH) + 1;
            int mDay = calendar.get(Calendar.DAY_OF_MONTH);
            selected = DateEntity.target(mYear, mMonth, mDay);
        }
        Log.d("TimeWaterSetDialogFragment", "customMills = " + customMills, null);
        // The preselected entry is either today or the saved custom day, as worked out above.
        dateWheel.setRange(DateEntity.target(1948, 1, 1), DateEntity.target(2035, 12, 31), selected);
    }

    /**
     * Shows the checked icon on the switch for the current mode; any mode other than 1 checks the
     * custom switch.
     */
    public final void updateSwitchState() {
        if (waterMarkMode == 1) {
            this.systemSwitch.setImageResource(R.drawable.main_ic_checked);
            this.customSwitch.setImageResource(R.drawable.main_ic_un_checked);
        } else {
            this.systemSwitch.setImageResource(R.drawable.main_ic_un_checked);
            this.customSwitch.setImageResource(R.drawable.main_ic_checked);
        }
    }
}
