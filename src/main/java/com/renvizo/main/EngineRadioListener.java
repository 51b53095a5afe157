/*
 * Maps the checked radio button in the camera-engine dialog to activity.engineType, which
 * EngineDialogConfirm stores when OK is pressed.
 */
package com.renvizo.main;

import android.widget.RadioGroup;

/** The engine picked in the camera-engine dialog: 0 CameraX, 1 Camera1, 2 Camera2. */
public final class EngineRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final LaboratoryActivity activity;

    public EngineRadioListener(LaboratoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_camera1) {
            activity.engineType = 1;
        } else if (checkedId == R.id.rb_camera2) {
            activity.engineType = 2;
        } else {
            // Any other id, including -1 when the group is cleared, falls back to 0.
            activity.engineType = 0;
        }
    }
}
