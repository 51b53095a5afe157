package com.renvizo.main;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.renvizo.common.utils.ToastUtils;

/**
 * "OK" in the camera-engine dialog: the engine is stored ("key_camera_engine_type", read by the
 * camera when it opens) and the app restarts when asked to.
 */
public final class EngineDialogConfirm implements DialogInterface.OnClickListener {
    public final LaboratoryActivity activity;
    public final String[] labels;

    public EngineDialogConfirm(LaboratoryActivity activity, String[] labels) {
        this.activity = activity;
        this.labels = labels;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.appSpUtils.putInt("key_camera_engine_type", activity.engineType);
        activity.updateCameraEngineSummary(activity.findPreference("item_camera_engine"));
        ToastUtils.show("相机引擎: " + labels[activity.engineType], Toast.LENGTH_SHORT);
        if (activity.engineSelectionPending) {
            new Handler(Looper.getMainLooper()).postDelayed(new RestartDelayRunnable(activity), 400L);
        }
    }
}
