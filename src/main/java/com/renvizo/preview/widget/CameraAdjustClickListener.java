package com.renvizo.preview.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.db.entity.CameraConfigEntity;

/**
 * The skin's adjust button: opens the camera adjust bar (exposure, colour temperature, shutter,
 * ISO) over the preview, handing it the camera, the screen's camera config and its panels; the
 * bar's own adjust button closes it again.
 */
public final class CameraAdjustClickListener implements View.OnClickListener {
    public final View skinRoot;

    public CameraAdjustClickListener(View skinRoot) {
        this.skinRoot = skinRoot;
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        CameraAdjustView adjustView = skinRoot.findViewById(R.id.cameraAdjustView);
        if (!(context instanceof PreviewActivity) || adjustView == null || adjustView.getVisibility() == View.VISIBLE) {
            return;
        }
        PreviewActivity activity = (PreviewActivity) context;
        adjustView.setPreviewActivity(activity);
        adjustView.setIvAdjust((ImageView) v);
        adjustView.setCameraValueAdjustLayout(skinRoot.findViewById(R.id.cameraValueAdjustLayout));
        adjustView.setCameraValueAdjustLayout4Anim(skinRoot.findViewById(R.id.cameraValueAdjustLayoutAnim));
        adjustView.setColorTemperatureAdjustLayout(skinRoot.findViewById(R.id.colorTemperatureAdjustLayout));
        adjustView.setCameraConfigEntity(new CameraConfigEntity());
        adjustView.setCameraConfig(activity.getCameraConfig());
        adjustView.setCameraView(activity.mCameraView);
        adjustView.setVisibility(View.VISIBLE);
    }
}
