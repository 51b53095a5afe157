/*
 * Turns a checked radio button into an integer mode and saves it through SpUtils. The index picks
 * the sheet and sets how target is cast. For the edge sheet, the running camera engine is
 * refreshed after the mode is saved.
 */
package com.renvizo.preview.dialog;

import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import com.renvizo.camera.CameraView;
import com.renvizo.camera.engine.CameraEngine;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.R;

/**
 * Mode radio groups of the camera sheets, picked by index. 0: the preview-edge sheet stores the
 * chosen edge mode (0 off, 1 fast, 2 high quality, 3 default) and refreshes the camera engine;
 * 1: the sharpen sheet stores the post-sharpen mode (2 guided, 0 off).
 */
public class ModeCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    /**
     * A PreviewEdgeBottomDialog when index is 0, otherwise an SpUtils; a mismatch fails at the
     * cast.
     */
    public final Object target;
    public final int index;

    public ModeCheckedChangeListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (index == 0) {
            PreviewEdgeBottomDialog dialog = (PreviewEdgeBottomDialog) target;
            int mode;
            if (checkedId == R.id.rb_preview_edge_off) {
                mode = 0;
            } else if (checkedId == R.id.rb_preview_edge_fast) {
                mode = 1;
            } else if (checkedId == R.id.rb_preview_edge_hq) {
                mode = 2;
            } else {
                // Any id besides the three named buttons maps to 3.
                mode = 3;
            }
            dialog.spUtils.putInt("key_preview_edge_mode", mode);
            FragmentActivity activity = dialog.getActivity();
            // Only a PreviewActivity host has a camera to refresh; otherwise the mode is saved and
            // nothing more happens.
            if (activity instanceof PreviewActivity) {
                CameraView cameraView = ((PreviewActivity) activity).mCameraView;
                if (cameraView != null) {
                    CameraEngine engine = cameraView.getCameraDisplay().cameraEngine;
                    if (engine != null) {
                        engine.refresh();
                    }
                }
            }
        } else {
            SpUtils spUtils = (SpUtils) target;
            // The guided button stores 2; any other id, including -1 from a cleared group, stores
            // 0.
            spUtils.putInt("key_post_sharpen_mode", checkedId == R.id.rb_sharpen_guided ? 2 : 0);
        }
    }
}
