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
 * and one the skin keeps pending (the preview shows no outer border), put in use by the shot.
 */
public final class OutBorderController {
    public final PreviewActivity mPreviewActivity;
    public OutBorderBean outBorder;
    public OutBorderBean pendingBorder;

    public OutBorderController(PreviewActivity activity) {
        mPreviewActivity = activity;
    }

    /**
     * Puts the border in use for the shots (the skin clears it when it is taken away) and, given a
     * border view, shows the border's picture from its install path there.
     */
    public void applyOutBorder(String installPath, OutBorderBean bean, ImageView borderView) {
        outBorder = bean;
        pendingBorder = null;
        if (bean == null) {
            return;
        }
        bean.mPath = installPath;
        mPreviewActivity.mFrameConfig.frameCount++;
        if (mPreviewActivity.mSkinFragment != null) {
            mPreviewActivity.mSkinFragment.outBorderState = 1;
        }
        if (borderView == null) {
            return;
        }
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(installPath) && !TextUtils.isEmpty(bean.mBgImage)) {
            bitmap = BitmapFactory.decodeFile(installPath + File.separator + bean.mBgImage);
        }
        borderView.setImageBitmap(bitmap);
        borderView.setVisibility(View.VISIBLE);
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
