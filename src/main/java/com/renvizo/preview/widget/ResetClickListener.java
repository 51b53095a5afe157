/*
 * Holds either panel type as an Object and picks the branch by instanceof, ignoring any other
 * type. Each branch changes the panel's own state first. Only then does it report exposure 0, with
 * true as the second argument, to a camera event listener when one is set.
 */
package com.renvizo.preview.widget;

import android.view.View;

/**
 * Reset of an exposure panel: the value panel's exposure item goes back to 0, and the exposure
 * ruler of ExpAdjustLayout back to its middle.
 */
public class ResetClickListener implements View.OnClickListener {
    public final Object layout;

    public ResetClickListener(Object layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (layout instanceof ExpAdjustLayout) {
            ExpAdjustLayout exp = (ExpAdjustLayout) layout;
            exp.resetExposure();
            if (exp.cameraEventListener != null) {
                exp.cameraEventListener.onExposureChanged(0, true);
            }
            if (exp.expValueListener != null) {
                exp.expValueListener.onExpValueChanged("0.0", 0.5f);
            }
        } else if (layout instanceof CameraValueAdjustLayout) {
            CameraValueAdjustLayout value = (CameraValueAdjustLayout) layout;
            // Without a current item or a camera config there is nothing to reset, so the panel
            // stays unchanged.
            if (value.currItem == null || value.cameraConfig == null) {
                return;
            }
            value.currItem.mCurrValue = 0;
            value.cameraConfig.resetExposureValue();
            value.paramValueText.setText("0");
            // The slider takes the item's progress after the value is zeroed, so it shows wherever
            // 0 falls in that item's range.
            value.adjustView.setProgress(value.currItem.getProgress());
            if (value.cameraEventListener != null) {
                value.cameraEventListener.onExposureChanged(0, true);
            }
        }
    }
}
