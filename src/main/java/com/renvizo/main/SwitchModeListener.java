package com.renvizo.main;

import android.widget.RadioGroup;

/**
 * How the picked engine takes effect: restart the app now ("restart"), or on the next start.
 */
public final class SwitchModeListener implements RadioGroup.OnCheckedChangeListener {
    public final LaboratoryActivity activity;

    public SwitchModeListener(LaboratoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        activity.engineSelectionPending = checkedId == R.id.rb_restart;
    }
}
