/*
 * Cleans up on the UI thread after PictureFilter fails: it drops the first pending picture if
 * there is one, dismisses the processing dialog, shows the capture-error toast, clears
 * mTakingPicture and re-enables the capture button. Unlike PictureErrorRunnable, the toast is
 * shown whatever mShowing holds.
 */
package com.renvizo.preview;

import android.view.View;
import android.widget.Toast;

import com.renvizo.common.utils.ToastUtils;

public final class PictureFilterErrorRunnable implements Runnable {
    public final PictureFilterCallback callback;

    public PictureFilterErrorRunnable(PictureFilterCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (this.callback.previewActivity.mPendingPictures.size() > 0) {
            this.callback.previewActivity.mPendingPictures.remove(0);
        }
        this.callback.previewActivity.mProcessingDialog.dismiss();
        ToastUtils.show(this.callback.previewActivity.getString(R.string.preview_tips_app_take_picture_error), Toast.LENGTH_SHORT);
        this.callback.previewActivity.mTakingPicture = false;
        View view = this.callback.previewActivity.mSkinFragment.takePictureBtn;
        if (view != null) {
            view.setEnabled(true);
        }
    }
}
