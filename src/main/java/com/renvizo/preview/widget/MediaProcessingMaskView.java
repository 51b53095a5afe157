package com.renvizo.preview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvizo.preview.R;
import com.renvizo.preview.db.entity.MediaEntity;

import imaging.CloudImageTransforms;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * The processing mask laid over a media item while a cloud (collage) task works on it: the item's
 * image dimmed, with a status block (progress or queue place, and a cancel button) in the middle.
 * The status block can be lent to a CollageSharedProgressView for a shared transition and is taken
 * back when that view goes.
 */
public class MediaProcessingMaskView extends FrameLayout {
    public final ImageView blurImageView;
    public final LinearLayout statusView;
    public final TextView statusText;
    public final TextView cancelView;
    @Nullable
    public MediaEntity displayMedia;
    @Nullable
    public MediaEntity boundMedia;
    @Nullable
    public String queueOperationId;
    @Nullable
    public String queueTag;
    @Nullable
    public Runnable queueCancel;
    @Nullable
    public Runnable generatingCancel;
    @Nullable
    public Runnable cloudResultReady;
    @Nullable
    public CollageSharedProgressView sharedHost;
    public final List<Runnable> imageReadyActions = new ArrayList<>();
    public boolean cloudImageReady;
    public boolean pendingQueue;
    public boolean transitionStatusOnly;
    public boolean visualHold;

    public MediaProcessingMaskView(@NonNull Context context) {
        super(context);
        blurImageView = new ImageView(context);
        blurImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        blurImageView.setColorFilter(0x99000000);
        addView(blurImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        statusView = new LinearLayout(context);
        statusView.setOrientation(LinearLayout.VERTICAL);
        statusView.setGravity(Gravity.CENTER_HORIZONTAL);
        statusText = new TextView(context);
        statusText.setTextColor(Color.WHITE);
        statusView.addView(statusText);
        cancelView = new TextView(context);
        cancelView.setTextColor(Color.WHITE);
        cancelView.setText(R.string.collage_progress_cancel);
        cancelView.setOnClickListener(v -> {
            Runnable cancel = pendingQueue && queueCancel != null ? queueCancel : generatingCancel;
            if (cancel != null) {
                cancel.run();
            }
        });
        statusView.addView(cancelView);
        addView(statusView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void showCloudProgress(@NonNull MediaEntity display, int progress, boolean isVideo, boolean showStatus,
                                  @Nullable String sourceKey, boolean cropEnabled, boolean cloudUpload,
                                  @Nullable Long estimatedWaitMs, boolean pendingQueue) {
        showCloudProgress(display, progress, isVideo, showStatus, sourceKey, cropEnabled, cloudUpload,
                estimatedWaitMs, pendingQueue, null, null);
    }

    /**
     * Shows DISPLAY's image under the mask with PROGRESS (0..100), or the queue place while
     * PENDINGQUEUE; at 100 the cloud result is ready and its callback runs.
     */
    public void showCloudProgress(@NonNull MediaEntity display, int progress, boolean isVideo, boolean showStatus,
                                  @Nullable String sourceKey, boolean cropEnabled, boolean cloudUpload,
                                  @Nullable Long estimatedWaitMs, boolean pendingQueue,
                                  @Nullable String operationId, @Nullable String tag) {
        this.pendingQueue = pendingQueue;
        setVisibility(VISIBLE);
        statusView.setVisibility(showStatus ? VISIBLE : GONE);
        if (pendingQueue) {
            statusText.setText(estimatedWaitMs != null && estimatedWaitMs > 0
                    ? getContext().getString(R.string.collage_progress_queued_wait, (int) Math.ceil(estimatedWaitMs / 1000.0))
                    : getContext().getString(R.string.collage_progress_queued));
        } else {
            statusText.setText(getContext().getString(R.string.collage_progress_percent, Math.max(0, Math.min(100, progress))));
        }
        updateCancel();
        if (displayMedia == null || !String.valueOf(display.getPath()).equals(String.valueOf(displayMedia.getPath()))) {
            displayMedia = display;
            loadImage(display.getPath());
        }
        if (progress >= 100 && cloudResultReady != null) {
            cloudResultReady.run();
        }
    }

    /** Shows the local crop stage: PREVIEW (the cropped image, when made) under the mask. */
    public void showCloudCropPreview(@Nullable Bitmap preview, @NonNull String sourcePath, boolean isVideo,
                                     @Nullable Long estimatedWaitMs, boolean showStatus, @Nullable String tag) {
        pendingQueue = false;
        setVisibility(VISIBLE);
        statusView.setVisibility(showStatus ? VISIBLE : GONE);
        statusText.setText(R.string.collage_progress_cropping);
        updateCancel();
        displayMedia = null;
        if (preview != null) {
            Glide.with(this).clear(blurImageView);
            blurImageView.setImageBitmap(preview);
            setImageReady();
        } else {
            loadImage(sourcePath);
        }
    }

    public void setCloudQueueActions(@Nullable String operationId, @Nullable String tag, @Nullable Runnable onCancel) {
        queueOperationId = operationId;
        queueTag = tag;
        queueCancel = onCancel;
        updateCancel();
    }

    public void setCloudGeneratingCancel(@Nullable Runnable onCancel) {
        generatingCancel = onCancel;
        updateCancel();
    }

    private void updateCancel() {
        cancelView.setVisibility((pendingQueue && queueCancel != null) || generatingCancel != null ? VISIBLE : GONE);
    }

    /** A photo just uploaded fades in under the mask. */
    public void animateFreshUploadAppearance(@Nullable String sourcePath) {
        blurImageView.setAlpha(0f);
        blurImageView.animate().alpha(1f).setDuration(300L).start();
    }

    public void hideMask() {
        setVisibility(GONE);
        Glide.with(this).clear(blurImageView);
        blurImageView.setImageDrawable(null);
        displayMedia = null;
        cloudImageReady = false;
        imageReadyActions.clear();
    }

    /** While set, only the status block shows (the image lies in a shared transition). */
    public void setTransitionStatusOnly(boolean statusOnly) {
        transitionStatusOnly = statusOnly;
        blurImageView.setVisibility(statusOnly ? INVISIBLE : VISIBLE);
    }

    /** While held, the image shown stays when the media switches, until the hold is dropped. */
    public void setCloudMediaSwitchVisualHold(boolean hold) {
        visualHold = hold;
    }

    public void setCloudResultReady(@Nullable Runnable callback) {
        cloudResultReady = callback;
    }

    /** Ties the mask to the item ENTITY (null: let go of it). */
    public void bindCloudMedia(@Nullable MediaEntity entity, boolean hold) {
        boundMedia = entity;
        visualHold = hold;
        if (entity == null) {
            imageReadyActions.clear();
        }
    }

    public boolean isCloudImageReady() {
        return cloudImageReady;
    }

    public void notifyWhenCloudImageReady(@NonNull Runnable action) {
        if (cloudImageReady) {
            action.run();
        } else {
            imageReadyActions.add(action);
        }
    }

    /** The mask as it shows now, or null while it has no size. */
    @Nullable
    public Bitmap snapshotCloudProgress() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Where the image lies in this view (the whole view until it has one). */
    @NonNull
    public Rect getCloudSharedImageBounds() {
        Drawable drawable = blurImageView.getDrawable();
        if (drawable == null || drawable.getBounds().isEmpty()) {
            return new Rect(0, 0, getWidth(), getHeight());
        }
        RectF bounds = new RectF(drawable.getBounds());
        blurImageView.getImageMatrix().mapRect(bounds);
        bounds.offset(blurImageView.getLeft(), blurImageView.getTop());
        if (!bounds.intersect(0, 0, getWidth(), getHeight())) {
            return new Rect(0, 0, getWidth(), getHeight());
        }
        Rect out = new Rect();
        bounds.round(out);
        return out;
    }

    /** Lends the status block to SHARED; false when it is lent elsewhere already. */
    public boolean attachCloudStatusToShared(@NonNull CollageSharedProgressView shared) {
        if (statusView.getParent() != this) {
            return false;
        }
        removeView(statusView);
        shared.overlayView = statusView;
        shared.addView(statusView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        sharedHost = shared;
        return true;
    }

    public void onCloudSharedHostAttached(@NonNull CollageSharedProgressView shared) {
        if (shared == sharedHost) {
            shared.layoutContent();
        }
    }

    /** Takes the status block back from SHARED. */
    public void restoreCloudStatusFromShared(@NonNull CollageSharedProgressView shared) {
        if (shared != sharedHost) {
            return;
        }
        sharedHost = null;
        shared.hostMask = null;
        shared.overlayView = null;
        ViewGroup parent = (ViewGroup) statusView.getParent();
        if (parent != null) {
            parent.removeView(statusView);
        }
        statusView.setScaleX(1f);
        statusView.setScaleY(1f);
        statusView.setTranslationX(0f);
        statusView.setTranslationY(0f);
        addView(statusView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private void loadImage(@Nullable String path) {
        if (visualHold && blurImageView.getDrawable() != null) {
            return;
        }
        cloudImageReady = false;
        Glide.with(this).load(path).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                post(MediaProcessingMaskView.this::setImageReady);
                return false;
            }
        }).into(blurImageView);
    }

    private void setImageReady() {
        cloudImageReady = true;
        List<Runnable> actions = new ArrayList<>(imageReadyActions);
        imageReadyActions.clear();
        for (Runnable action : actions) {
            action.run();
        }
    }

    // ---- the blurred image under the mask: BlurLoadTarget (display) and BlurPrefetchTarget (cache only)

    /** Display modes 1..3 show a local photo blurred under the mask; higher modes a cloud task's image. */
    public static final int BLUR_MODE_CLOUD = 4;
    /** Raised for each display load / prefetch; a target whose token is older drops its result. */
    public long requestVersion;
    public long prefetchRequestVersion;
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final CompositeDisposable prefetchDisposables = new CompositeDisposable();
    /** Blurred bitmaps by cache key, so a media shown again need not be blurred again. */
    public final LruCache<String, Bitmap> blurCache = new LruCache<>(8);

    public boolean isCloudDisplayMode(int mode) {
        return mode >= BLUR_MODE_CLOUD;
    }

    /**
     * The blur radius of a cloud image: 20 when the bitmap is as large as the target, less as it
     * is scaled up to fill it (the scaling already softens it); 1..25, the blur's range.
     */
    public int cloudBlurRadius(Bitmap bitmap, int mode, int targetWidth, int targetHeight) {
        float scale = Math.max((float) targetWidth / Math.max(1, bitmap.getWidth()),
                (float) targetHeight / Math.max(1, bitmap.getHeight()));
        return Math.max(1, Math.min(25, Math.round(20f / Math.max(1f, scale))));
    }

    public void cacheBlurBitmap(String key, Bitmap bitmap) {
        blurCache.put(key, bitmap);
    }

    public void applyBlurBitmap(Bitmap bitmap, @Nullable MediaEntity media, int mode) {
        blurImageView.setImageBitmap(bitmap);
        applyBlurTransform(blurImageView, media, mode);
        blurImageView.setVisibility(VISIBLE);
        setImageReady();
    }

    /** A local photo is turned as it was taken; a cloud image comes upright. */
    public void applyBlurTransform(ImageView view, @Nullable MediaEntity media, int mode) {
        CloudImageTransforms.reset(view);
        if (media != null && !isCloudDisplayMode(mode)) {
            view.setRotation(media.getRotation());
        }
    }

    /** A cloud image that failed to load (or blur) no longer shows the image kept from before. */
    public void hideRetainedCloudImageAfterFailure() {
        Glide.with(this).clear(blurImageView);
        blurImageView.setImageDrawable(null);
        blurImageView.setVisibility(INVISIBLE);
    }
}
