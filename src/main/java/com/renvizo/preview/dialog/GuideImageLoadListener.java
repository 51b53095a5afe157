/*
 * A Glide listener for the AI pose guide picture: whichever way the load ends, done() stops the
 * dialog's spinner animation and hides its progress view.
 */
package com.renvizo.preview.dialog;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/** Ends the loading spinner of the AI pose guide once its picture has loaded or failed. */
public class GuideImageLoadListener implements RequestListener<Drawable> {
    public final AIPoseGuideDialog dialog;

    public GuideImageLoadListener(AIPoseGuideDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Both callbacks share this step, so success and failure end the spinner the same way.
     */
    private void done() {
        dialog.stopSpinnerAnimation();
        // The progress view is null-checked; the spinner stop is not.
        if (dialog.progressView != null) {
            dialog.progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        done();
        // Returning false lets Glide go on with its usual failure handling on the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                   boolean isFirstResource) {
        done();
        // Returning false lets Glide put the drawable on the target itself.
        return false;
    }
}
