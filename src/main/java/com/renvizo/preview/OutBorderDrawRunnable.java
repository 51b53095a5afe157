package com.renvizo.preview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renvizo.preview.utils.PictureFilter;
import com.renvizo.preview.utils.border.FittingConfig;

import java.util.Map;

/**
 * On the border view's next frame: copies the camera border as the skin laid it for the shot into
 * the photo's border (waiting a frame more while it is shown but not laid out yet), then releases
 * the filter task that waits on the out-border fitting.
 */
public final class OutBorderDrawRunnable implements Runnable {
    public final PreviewActivity previewActivity;
    public final PictureFilter.HandleInfo handleInfo;

    public OutBorderDrawRunnable(PreviewActivity previewActivity, PictureFilter.HandleInfo handleInfo) {
        this.previewActivity = previewActivity;
        this.handleInfo = handleInfo;
    }

    @Override
    public void run() {
        View view = previewActivity.mSkinFragment == null ? null : previewActivity.mSkinFragment.borderManager.getInnerView();
        if (view != null && view.isShown() && !view.isLaidOut()) {
            previewActivity.mBorderView.postOnAnimation(this);
            return;
        }
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0 && handleInfo.outBorder != null) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            handleInfo.outBorder.mBitmap = bitmap;
        }
        Map.Entry<String, FittingConfig> entry = previewActivity.getOutBorderEntry();
        if (entry != null && entry.getValue().filterCallback instanceof Runnable) {
            Runnable callback = (Runnable) entry.getValue().filterCallback;
            entry.getValue().filterCallback = null;
            callback.run();
        }
    }
}
