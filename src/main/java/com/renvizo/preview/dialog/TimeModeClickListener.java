package com.renvizo.preview.dialog;

import android.view.View;

/**
 * Buttons of the colour-walk time sheet, picked by index. 0: "use system time" switches the
 * sheet to system mode; 1: cancel closes the sheet without a result.
 */
public class TimeModeClickListener implements View.OnClickListener {
    public final ColorwalkTimeSetDialogFragment fragment;
    public final int index;

    public TimeModeClickListener(ColorwalkTimeSetDialogFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (index == 0) {
            fragment.mode = 1;
            fragment.updateTimeModeUi();
        } else {
            fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
