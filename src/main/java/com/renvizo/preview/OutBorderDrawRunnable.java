package com.renvizo.preview;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.renvizo.preview.utils.PictureFilter;
import com.renvizo.preview.utils.border.FittingConfig;

import java.util.Map;

/**
 * On the border view's next frame: copies what the view shows into the photo's border, then
 * releases the filter task that waits on the out-border fitting.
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
        android.view.View view = previewActivity.mBorderView;
        if (view.getWidth() > 0 && view.getHeight() > 0 && handleInfo.outBorder != null) {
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
