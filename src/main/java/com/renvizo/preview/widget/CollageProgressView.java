/*
 * Shows a full-area processing mask for the collage being edited, using one
 * MediaProcessingMaskView to do all the drawing. showUploadProgress and showCropPreview show a
 * local upload or crop stage. showTaskProgress mirrors a CollageTask and hides the view once the
 * task is no longer active. setPendingSource marks a source for the fresh-upload animation, and
 * the next show call for the same path uses up that mark. While transitionHeld is set, the mask
 * stays on screen through a hand-off, and every show call releases that hold first.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.renvizo.preview.R;
import com.renvizo.preview.collage.CollageGeometry;
import com.renvizo.preview.collage.CollageInfo;
import com.renvizo.preview.collage.CollageTask;
import com.renvizo.preview.db.entity.MediaEntity;

public final class CollageProgressView extends FrameLayout {

    public final MediaProcessingMaskView maskView;
    @Nullable
    public String currentSourcePath;
    @Nullable
    public Object pendingSource;
    @Nullable
    public Object lastSource;
    @Nullable
    public String pendingPath;
    @Nullable
    public String currentPath;
    public boolean transitionHeld;

    public CollageProgressView(@NonNull Context context) {
        super(context);
        // Being clickable makes this view consume touches, so while it is visible the views
        // beneath it get no taps.
        setClickable(true);
        maskView = new MediaProcessingMaskView(context);
        addView(maskView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    public final void setPendingSource(@Nullable Object source, @Nullable String sourcePath) {
        // Sources are compared by reference, so passing the same object twice is ignored.
        // lastSource is updated before the visibility check, so a source skipped below is still
        // remembered.
        if (source == null || sourcePath == null || source == lastSource) return;
        lastSource = source;
        // This path is already showing, so no fresh-upload animation is queued for it.
        if (getVisibility() == VISIBLE && sourcePath.equals(currentPath)) return;
        pendingSource = source;
        pendingPath = sourcePath;
    }

    public final void showUploadProgress(@NonNull String displayPath, @NonNull String sourcePath,
                                   boolean cropEnabled, int width, int height,
                                   @Nullable Runnable onCancel) {
        releaseTransitionHold();
        MediaEntity displayEntity = new MediaEntity();
        displayEntity.setPath(displayPath);
        displayEntity.setFirstFramePath(displayPath);
        displayEntity.setWidth(Math.max(0, width));
        displayEntity.setHeight(Math.max(0, height));
        // Clears any queue actions left by an earlier task, so this local stage shows none.
        maskView.setCloudQueueActions(null, null, null);
        maskView.setCloudGeneratingCancel(onCancel);
        maskView.showCloudProgress(displayEntity, 0, false, true,
                sourcePath, cropEnabled, false, null, true, null, "edit");
        setVisibility(VISIBLE);
        bringToFront();
        // setPendingSource compares against currentPath to avoid repeating the animation.
        currentPath = sourcePath;
        currentSourcePath = sourcePath;
        // A matching pending source is used up here, so its animation plays at most once. A
        // pending source for another path stays queued.
        if (pendingSource != null && sourcePath.equals(pendingPath)) {
            pendingSource = null;
            pendingPath = null;
            maskView.animateFreshUploadAppearance(sourcePath);
        }
    }

    public final void showCropPreview(@Nullable Bitmap cropPreview, @NonNull String sourcePath,
                                @Nullable Runnable onCancel) {
        releaseTransitionHold();
        maskView.setCloudQueueActions(null, null, null);
        maskView.setCloudGeneratingCancel(onCancel);
        maskView.showCloudCropPreview(cropPreview, sourcePath, false, null,
                true, "edit");
        setVisibility(VISIBLE);
        bringToFront();
        currentPath = sourcePath;
        currentSourcePath = sourcePath;
        if (pendingSource != null && sourcePath.equals(pendingPath)) {
            pendingSource = null;
            pendingPath = null;
            maskView.animateFreshUploadAppearance(sourcePath);
        }
    }

    /**
     * A null or inactive task hides the view and forgets all paths. If a transition hold is in
     * place, the current mask is left as it is.
     */
    public final void showTaskProgress(@Nullable CollageTask task, @Nullable Runnable onCancel) {
        MediaProcessingMaskView maskView = this.maskView;
        if (task == null || !task.isActive()) {
            if (transitionHeld) return;
            pendingSource = null;
            pendingPath = null;
            currentPath = null;
            currentSourcePath = null;
            maskView.hideMask();
            setVisibility(GONE);
            return;
        }
        releaseTransitionHold();
        pendingSource = null;
        pendingPath = null;
        // currentPath is cleared rather than set, so a later setPendingSource for this task's path
        // is not suppressed by the visible-path check.
        currentPath = null;
        CollageInfo info = task.info;
        // The cropped image is shown only when the task is not an AI post-edit, its geometry has
        // crop enabled and croppedPath is non-empty. Otherwise the previous edit path is shown.
        String displayPath = !info.aiPostEdit && CollageGeometry.fromInfo(info).cropEnabled
                && info.croppedPath != null && !info.croppedPath.isEmpty()
                ? info.croppedPath
                : info.previousEditPath;
        String sourcePath = task.sourcePhotoPath;
        int progress = task.progress;
        CollageInfo info1 = task.info;
        boolean cropEnabled = !info1.aiPostEdit && CollageGeometry.fromInfo(info1).cropEnabled
                && info1.croppedPath != null && !info1.croppedPath.isEmpty();
        releaseTransitionHold();
        MediaEntity display = new MediaEntity();
        display.setPath(displayPath);
        display.setFirstFramePath(displayPath);
        Long estimatedWaitMs = task.estimatedWaitMs;
        boolean cloudUpload = task.isCloudUpload();
        // A task that is neither a cloud upload nor finished is shown as waiting in the queue.
        boolean pendingQueue = !cloudUpload && !task.isFinished();
        // Only cloud uploads pass the operation id, the "edit" tag and the wait estimate to the
        // mask. Local tasks pass nulls.
        maskView.setCloudQueueActions(cloudUpload ? task.operationId : null,
                cloudUpload ? "edit" : null, onCancel);
        maskView.setCloudGeneratingCancel(onCancel);
        Long outEstimatedWaitMs = cloudUpload ? estimatedWaitMs : null;
        String outOperationId = task.operationId;
        maskView.showCloudProgress(display, progress, false, true,
                sourcePath, cropEnabled, cloudUpload, outEstimatedWaitMs,
                pendingQueue, outOperationId, "edit");
        setVisibility(VISIBLE);
        bringToFront();
        currentSourcePath = sourcePath;
    }

    public void setReturnBackdropOpaque(boolean opaque) {
        setBackgroundColor(opaque ? ContextCompat.getColor(getContext(), R.color.common_bg_ui) : Color.TRANSPARENT);
    }

    public void setTransitionStatusOnly(boolean statusOnly) {
        maskView.setTransitionStatusOnly(statusOnly);
    }

    /**
     * Does nothing unless the hold is set. Otherwise it drops the mask's visual hold and makes the
     * backdrop transparent again.
     */
    public final void releaseTransitionHold() {
        if (!transitionHeld) return;
        transitionHeld = false;
        maskView.setCloudMediaSwitchVisualHold(false);
        setReturnBackdropOpaque(false);
    }

    public MediaProcessingMaskView getSharedCloudMask() {
        return maskView;
    }
}
