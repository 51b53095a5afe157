/*
 * Full-screen activity that crops one collage source image to a fixed aspect ratio and returns a
 * result to its caller. start() puts the path, a live flag, the ratio as a float and as a "w:h"
 * label into the intent and launches for a result. initData rebuilds the ratio from those extras,
 * sets up the hint and overlay, and loads the image with Glide into the CropPhotoView. The overlay
 * and the photo view keep each other up to date through listeners, and the default viewport is
 * applied after the first non-empty layout. Every way out goes through finishWithResult, which
 * sets the result and finishes only once.
 */
package com.renvizo.preview.collage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.utils.FontUtils;
import com.renvizo.common.utils.LogUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.preview.R;
import com.renvizo.preview.widget.AspectRatioCropOverlayView;
import com.renvizo.preview.widget.CropPhotoView;

import tasks.CollageCropListener;
import tasks.PrepareLayersTask;
import clicks.CloseClickListener;

public final class CollageCropActivity extends BaseFullActivity {
    public static final int DEFAULT_VALUE = 0;
    public View confirmView;
    public CropPhotoView cropPhotoView;
    public TextView hintView;
    public AspectRatioCropOverlayView overlayView;
    public String sourcePath;
    /**
     * Set by finishWithResult so that close, back and confirm arriving together still produce one
     * setResult and one finish.
     */
    public boolean finished;

    public static void start(@NonNull Activity activity, @NonNull String sourcePath, boolean sourceWasLive, CollageGeometry.Ratio aspectRatio) {
        Intent intent = new Intent(activity, CollageCropActivity.class);
        intent.putExtra("travel_collage_source_path", sourcePath);
        intent.putExtra("travel_collage_source_was_live", sourceWasLive);
        // The float form loses precision, so the exact terms also travel as a label string, and
        // initData prefers the label.
        intent.putExtra("travel_collage_aspect_ratio", (float) aspectRatio.getAspect());
        intent.putExtra("collage_aspect_ratio_label", aspectRatio.width + ":" + aspectRatio.height);
        // The result comes back to the calling activity's onActivityResult under request code
        // 4381.
        activity.startActivityForResult(intent, 4381);
        activity.overridePendingTransition(R.anim.preview_fade_in, R.anim.preview_fade_out);
    }

    @Override
    public int getLayoutId() {
        return R.layout.preview_activity_collage_crop;
    }

    @Override
    public void initData() {
        sourcePath = getIntent().getStringExtra("travel_collage_source_path");
        // A missing or empty path cancels at once, and the return skips all view setup for an
        // image that can't be loaded.
        if (sourcePath == null || sourcePath.isEmpty()) {
            finishWithResult(Activity.RESULT_CANCELED, null);
            return;
        }

        boolean sourceWasLive = getIntent().getBooleanExtra("travel_collage_source_was_live", false);
        // Defaults to roughly 4/3 when the caller sent no float extra.
        double requestedAspect = getIntent().getFloatExtra("travel_collage_aspect_ratio", 1.3333334F);
        CollageGeometry.Ratio aspectRatio = CollageGeometry.DEFAULT_INPUT_RATIO;
        // Approximate the float aspect by the closest width:height pair with terms up to 2048
        if (Double.isFinite(requestedAspect) && !(requestedAspect < 0.03125) && !(requestedAspect > 32.0)) {
            // Walks heights 1 to 2048 and keeps the first width:height with the smallest error.
            // For 1.5, height 1 gives 2:1 with error 0.5, then height 2 gives 3:2 with error 0 and
            // the loop stops. Strict < keeps the smallest height on ties.
            double bestError = Double.MAX_VALUE;
            CollageGeometry.Ratio best = aspectRatio;
            for (int height = 1; height <= 2048; height++) {
                double heightValue = height;
                int width = (int) Math.round(requestedAspect * heightValue);
                if (width > 0 && width <= 2048) {
                    double error = Math.abs(width / heightValue - requestedAspect);
                    if (error < bestError) {
                        // parse reduces the pair by its gcd and returns the current ratio if the
                        // pair is out of range, so best is always a valid Ratio.
                        best = CollageGeometry.Ratio.parse(width + ":" + height, aspectRatio);
                        if (error == 0.0) {
                            break;
                        }
                        bestError = error;
                    }
                }
            }
            aspectRatio = best;
        }
        // A parseable label overrides the approximation; the approximated ratio is only the
        // fallback.
        aspectRatio = CollageGeometry.Ratio.parse(getIntent().getStringExtra("collage_aspect_ratio_label"), aspectRatio);
        hintView.setText(getString(
                sourceWasLive ? R.string.preview_collage_crop_hint_live : R.string.preview_collage_crop_hint,
                aspectRatio.width + ":" + aspectRatio.height
        ));
        // The overlay's accessibility text is the same as the hint shown on screen.
        overlayView.setContentDescription(hintView.getText());
        overlayView.setAspectRatio((float) aspectRatio.getAspect());

        // Loads sourcePath with Glide into cropPhotoView (software bitmap, downsampled to fit); a
        // listener on the request reacts to failure and success.
        Glide.with(this).load(sourcePath).dontAnimate().dontTransform()
                .set(Downsampler.ALLOW_HARDWARE_CONFIG, Boolean.FALSE)
                .downsample(DownsampleStrategy.CENTER_INSIDE)
                .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                                LogUtils.v("CollageCrop", "crop image load failed", e);
                                ToastUtils.showShortToast(R.string.preview_collage_crop_unavailable);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                                // Posted rather than run directly, so PrepareLayersTask runs after
                                // Glide has put the drawable into the view. Returning false lets
                                // Glide set the resource on the target as usual.
                                cropPhotoView.post(new PrepareLayersTask(CollageCropActivity.this, 29));
                                return false;
                            }
                        }
                ).into(cropPhotoView);
    }

    /**
     * Idempotent through finished: a second call does nothing, so the first result code given
     * always wins.
     */
    public final void finishWithResult(int resultCode, @Nullable Intent data) {
        if (finished) {
            return;
        }
        finished = true;
        setResult(resultCode, data);
        finish();
        overridePendingTransition(R.anim.preview_fade_in, R.anim.preview_fade_out);
    }

    @Override
    public void initListener() {
        findViewById(R.id.preview_collage_crop_close).setOnClickListener(v -> finishWithResult(Activity.RESULT_CANCELED, null));
        // Confirm is handled by a CloseClickListener built with this activity.
        confirmView.setOnClickListener(new CloseClickListener(this, 6));
    }

    @Override
    public void initView() {
        cropPhotoView = findViewById(R.id.preview_collage_crop_photo);
        overlayView = findViewById(R.id.preview_collage_crop_overlay);
        confirmView = findViewById(R.id.preview_collage_crop_confirm);
        hintView = findViewById(R.id.preview_collage_crop_hint);
        // Touch gestures on the overlay are forwarded to the photo view, so the user can move the
        // image behind the frame.
        overlayView.setImageGestureTarget(cropPhotoView);
        // Changes to the overlay's crop frame are sent to a CollageCropListener built with this
        // activity.
        overlayView.setOnCropFrameChangeListener(new CollageCropListener(this, 15));
        // Whenever the photo view's visible source window changes, the overlay is given the new
        // window.
        cropPhotoView.setOnSourceWindowChangeListener(overlayView::setSourceWindow);
        cropPhotoView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A zero-size layout is ignored; the listener removes itself only once the view
                // has a real size, so the default viewport is set up once per activity.
                if (right > left && bottom > top) {
                    view.removeOnLayoutChangeListener(this);
                    applyDefaultViewport();
                }
            }
        });
        TextView titleView = this.findViewById(R.id.preview_collage_crop_title);
        FontUtils.setFontWeight(titleView, 500);
    }

    /**
     * Maps the image's intrinsic bounds into view coordinates with a centred fit and gives that
     * rect to both the overlay and the photo view. Example: a 4000x3000 image in a 1000x1000 view
     * scales by 0.25 to 1000x750, giving the rect (0,125,1000,875). It returns without effect
     * while the view has no size or no drawable with positive intrinsic size.
     */
    public final void applyDefaultViewport() {
        Drawable source = cropPhotoView.getDrawable();
        if (cropPhotoView.getWidth() <= 0 || cropPhotoView.getHeight() <= 0 || source == null || source.getIntrinsicWidth() <= 0 || source.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF image = new RectF(0f, 0f, source.getIntrinsicWidth(), source.getIntrinsicHeight());
        Matrix displayMatrix = new Matrix();
        displayMatrix.setRectToRect(image, new RectF(0f, 0f, cropPhotoView.getWidth(), cropPhotoView.getHeight()), Matrix.ScaleToFit.CENTER);
        displayMatrix.mapRect(image);
        overlayView.setDefaultFrameViewport(image);
        cropPhotoView.setInitialSourceViewport(image);
    }

    @Override
    public void onBackPressed() {
        // Back cancels through the same single-finish path as the close button.
        finishWithResult(Activity.RESULT_CANCELED, null);
    }

    /**
     * Empty or inverted rects are ignored. Otherwise the photo view takes the new viewport first,
     * and the source window it then computes is sent back to the overlay so both views agree.
     */
    public final void onCropViewportChanged(@NonNull RectF viewport) {
        if (viewport.width() <= 0f || viewport.height() <= 0f) {
            return;
        }
        cropPhotoView.setCropViewport(viewport);
        overlayView.setSourceWindow(cropPhotoView.getSourceWindow());
    }
}
