/*
 * Resets the capture UI on the main thread after a photo capture fails. The error toast appears
 * only while mShowing is true, but the processing dialog is always dismissed, mTakingPicture
 * cleared and the capture button re-enabled, so another shot can be taken.
 */
package com.renvizo.preview;

import android.view.View;
import android.widget.Toast;

import com.renvizo.common.utils.ToastUtils;

public final class PictureErrorRunnable implements Runnable {
    public final PreviewCaptureCallback captureCallback;

    public PictureErrorRunnable(PreviewCaptureCallback captureCallback) {
        this.captureCallback = captureCallback;
    }

    @Override
    public final void run() {
        PreviewActivity previewActivity = this.captureCallback.previewActivity;
        if (previewActivity.mShowing) {
            ToastUtils.show(previewActivity.getString(R.string.preview_tips_app_take_picture_error), Toast.LENGTH_SHORT);
        }
        this.captureCallback.previewActivity.mProcessingDialog.dismiss();
        previewActivity.mTakingPicture = false;
        View view = previewActivity.mSkinFragment.takePictureBtn;
        if (view != null) {
            view.setEnabled(true);
        }
    }
}
