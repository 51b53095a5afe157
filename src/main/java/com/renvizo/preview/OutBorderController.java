package com.renvizo.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.renvizo.preview.bean.frame.OutBorderBean;

import java.io.File;

/**
 * The outer border (frame) drawn around the preview and saved with the shots: the border in use,
 * and one chosen while the preview was not ready, applied once it is.
 */
public final class OutBorderController {
    public final PreviewActivity mPreviewActivity;
    public OutBorderBean outBorder;
    public OutBorderBean pendingBorder;

    public OutBorderController(PreviewActivity activity) {
        mPreviewActivity = activity;
    }

    /** Shows the border's picture from its install path on the border view. */
    public void applyOutBorder(String installPath, OutBorderBean bean, ImageView borderView) {
        outBorder = bean;
        pendingBorder = null;
        if (bean == null || borderView == null) {
            return;
        }
        bean.mPath = installPath;
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(installPath) && !TextUtils.isEmpty(bean.mBgImage)) {
            bitmap = BitmapFactory.decodeFile(installPath + File.separator + bean.mBgImage);
        }
        borderView.setImageBitmap(bitmap);
        borderView.setVisibility(View.VISIBLE);
        mPreviewActivity.mFrameConfig.frameCount++;
    }

    public void clearOutBorder() {
        outBorder = null;
        pendingBorder = null;
        mPreviewActivity.mFrameConfig.frameCount = 0;
        if (mPreviewActivity.mBorderView != null) {
            mPreviewActivity.mBorderView.setImageBitmap(null);
            mPreviewActivity.mBorderView.setVisibility(View.GONE);
        }
    }
}
