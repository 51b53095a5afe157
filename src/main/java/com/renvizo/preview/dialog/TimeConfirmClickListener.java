package com.renvizo.preview.dialog;

import android.view.View;

/**
 * Buttons of the colour-walk time sheet, picked by index. 0: "use custom time" switches the sheet
 * to custom mode; 1: confirm reports the mode and the wheel's hour and minute (as milliseconds of
 * the day) to the result listener and closes the sheet.
 */
public class TimeConfirmClickListener implements View.OnClickListener {
    public final ColorwalkTimeSetDialogFragment fragment;
    public final int index;

    public TimeConfirmClickListener(ColorwalkTimeSetDialogFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (index == 0) {
            fragment.mode = 2;
            fragment.updateTimeModeUi();
            return;
        }
        long customTime = (fragment.timeWheel.getSelectedHour() * 3600L
                + fragment.timeWheel.getSelectedMinute() * 60L) * 1000L;
        if (fragment.resultListener != null) {
            fragment.resultListener.onTimeSelected(fragment.mode, customTime);
        }
        fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }
}
