/*
 * Shows a bitmap snapshot of a progress mask and lays another view over it, scaled to the area the
 * image covers. The snapshot is drawn FIT_CENTER. layoutContent works out the rectangle the
 * snapshot covers, centers the overlay view on it, and scales the overlay by how that rectangle
 * compares with the source size the overlay was sized for. attachHost links this view to a
 * MediaProcessingMaskView, and the attach and detach callbacks tell that host when to take its
 * status back.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CollageSharedProgressView extends FrameLayout {
    @NonNull
    public final ImageView snapshotView;
    @Nullable
    public View overlayView;
    @Nullable
    public MediaProcessingMaskView hostMask;
    /**
     * Size of the image area in the host mask, at least 1. It is the divisor when scaling the
     * overlay.
     */
    public float sourceWidth = 1f;
    public float sourceHeight = 1f;
    /**
     * When the creator sets this flag, attachHost keeps sourceWidth and sourceHeight as given.
     */
    public boolean sharedFlag;
    /**
     * The part of this view where the snapshot is actually drawn, refreshed by layoutContent.
     */
    public final RectF contentBounds = new RectF();

    public CollageSharedProgressView(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        setClipChildren(false);
        setClipToPadding(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        snapshotView = new ImageView(context);
        snapshotView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(snapshotView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    @NonNull
    public ImageView getSnapshotImageView() {
        return snapshotView;
    }

    public final boolean attachHost(@NonNull MediaProcessingMaskView host) {
        MediaProcessingMaskView currentHost = hostMask;
        // Attaching again to the same host while an overlay is in place succeeds with no work.
        // Otherwise attaching happens only when there is neither a host nor an overlay yet; any
        // other state returns false.
        if (currentHost == host && overlayView != null) {
            return true;
        }
        if (currentHost == null && overlayView == null) {
            if (!sharedFlag) {
                Rect contentBounds = host.getCloudSharedImageBounds();
                sourceWidth = Math.max(1f, contentBounds.width());
                sourceHeight = Math.max(1f, contentBounds.height());
                // Only when the host has no image area yet (no size) does the drawn rectangle of
                // an already laid-out snapshot stand in as the source size.
                if (contentBounds.isEmpty() && getWidth() > 0 && getHeight() > 0
                        && snapshotView.getDrawable() != null) {
                    layoutContent();
                    sourceWidth = Math.max(1f, this.contentBounds.width());
                    sourceHeight = Math.max(1f, this.contentBounds.height());
                }
            }
            // The host is recorded only if it agrees to attach. A relayout then positions the
            // overlay.
            if (host.attachCloudStatusToShared(this)) {
                hostMask = host;
                layoutContent();
                return true;
            }
        }
        return false;
    }

    public void setImageBitmap(@Nullable Bitmap bitmap) {
        snapshotView.setImageBitmap(bitmap);
        layoutContent();
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        layoutContent();
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutContent();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (hostMask != null) {
            hostMask.onCloudSharedHostAttached(this);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        if (hostMask != null) {
            // The host takes its status back before this view leaves the window, and then the
            // snapshot is released.
            hostMask.restoreCloudStatusFromShared(this);
        }
        snapshotView.setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    public final void layoutContent() {
        int width = getWidth();
        int height = getHeight();
        // With no size yet, nothing is laid out; onSizeChanged and onLayout call this again later.
        if (width <= 0 || height <= 0) {
            return;
        }
        snapshotView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        snapshotView.layout(0, 0, width, height);
        Drawable drawable = snapshotView.getDrawable();
        if (drawable != null && !drawable.getBounds().isEmpty()) {
            contentBounds.set(drawable.getBounds());
            // The drawable's bounds are mapped through the image matrix and padding into view
            // coordinates, then clipped to the view. If they don't overlap the view, or there is
            // no drawable, the whole view is used.
            snapshotView.getImageMatrix().mapRect(contentBounds);
            contentBounds.offset(snapshotView.getPaddingLeft(), snapshotView.getPaddingTop());
            if (!contentBounds.intersect(0, 0, width, height)) {
                contentBounds.set(0, 0, width, height);
            }
        } else {
            contentBounds.set(0, 0, width, height);
        }
        View overlay = overlayView;
        if (overlay == null) {
            return;
        }
        int reference = hostMask != null
                ? Math.max(1, hostMask.getWidth()) : width;
        int referenceHeight = hostMask != null
                ? Math.max(1, hostMask.getHeight()) : height;
        // The overlay is measured against the host mask's size rather than this view's, so it
        // keeps the size it had in the host.
        overlay.measure(MeasureSpec.makeMeasureSpec(reference, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(referenceHeight, MeasureSpec.AT_MOST));
        // Uses the smaller ratio so the overlay fits both ways. For example, content 540x720
        // against a 1080x1440 source gives 0.5. A non-finite or non-positive ratio falls back to
        // 1.
        float scale = contentBounds.width() / sourceWidth;
        float scaleY = contentBounds.height() / sourceHeight;
        scale = Math.min(scale, scaleY);
        if (!Float.isFinite(scale) || !(scale > 0f)) {
            scale = 1f;
        }
        int measuredWidth = overlay.getMeasuredWidth();
        int measuredHeight = overlay.getMeasuredHeight();
        // Centers the overlay on the content rectangle. The pivot at the overlay's center keeps
        // scaling centered, and old translations are reset to 0.
        int left = Math.round(contentBounds.centerX() - measuredWidth / 2f);
        int top = Math.round(contentBounds.centerY() - measuredHeight / 2f);
        overlay.setTranslationX(0f);
        overlay.setTranslationY(0f);
        overlay.setPivotX(measuredWidth / 2f);
        overlay.setPivotY(measuredHeight / 2f);
        overlay.setScaleX(scale);
        overlay.setScaleY(scale);
        overlay.layout(left, top, left + measuredWidth, top + measuredHeight);
    }
}
