/*
 * Places a progress overlay directly above a media item's view while a collage cloud task for that
 * item is still running. It can also hand the item's progress status to a
 * CollageSharedProgressView for a shared transition. The static factories check the task against
 * the entity, then insert the overlay into the item's parent with copied layout params. The
 * overlay records the task's operation id and save request id, and the entity's path and id, at
 * creation; matchesPending checks them again against CloudTaskManager's current task. Once the
 * overlay is detached from the window, every later match, capture or readiness request is refused.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.renvizo.preview.R;
import com.renvizo.preview.collage.CollageGeometry;
import com.renvizo.preview.collage.CollageInfo;
import com.renvizo.preview.collage.CloudTaskManager;
import com.renvizo.preview.collage.CollageTask;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.utils.CloudImageReadyCallback;

import java.util.Objects;

public final class CollageReturnProgressView extends FrameLayout {
    public static final int DEFAULT_FLAGS = 0;

    public final MediaProcessingMaskView maskView;
    public final String operationId;
    public final String saveRequestId;
    public final String entityPath;
    public final long entityId;
    public boolean detached;
    @Nullable
    public CollageSharedProgressView sharedProgressView;

    @Nullable
    public static CollageReturnProgressView createOverlayFor(@NonNull View view,
                                                              @NonNull MediaEntity entity,
                                                              @NonNull CollageTask task) {
        if (!(view.getParent() instanceof ViewGroup)) {
            return null;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        CollageReturnProgressView overlay = new CollageReturnProgressView(
                view.getContext(), entity, task);

        ViewGroup.LayoutParams sourceParams = view.getLayoutParams();
        ViewGroup.LayoutParams overlayParams;
        // Params are copied by their concrete type, so margins, constraints or relative rules
        // carry over and the overlay takes the same slot as the view. The specific types are
        // tested before MarginLayoutParams because they extend it.
        if (sourceParams instanceof FrameLayout.LayoutParams) {
            overlayParams = new FrameLayout.LayoutParams((FrameLayout.LayoutParams) sourceParams);
        } else if (sourceParams instanceof androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) {
            overlayParams = new androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(
                    (androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) sourceParams);
        } else if (sourceParams instanceof RelativeLayout.LayoutParams) {
            overlayParams = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) sourceParams);
        } else if (sourceParams instanceof ViewGroup.MarginLayoutParams) {
            overlayParams = new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) sourceParams);
        } else {
            // Other params are copied as plain width and height. With no params at all, the
            // overlay fills the parent.
            overlayParams = sourceParams != null
                    ? new ViewGroup.LayoutParams(sourceParams)
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Inserting the overlay right after the view makes it draw above the view. The large
        // elevation also lifts it over siblings that have their own elevation.
        parent.addView(overlay, parent.indexOfChild(view) + 1, overlayParams);

        overlay.setElevation(1000f);
        // If the view is already laid out, the overlay is measured and placed on the view's exact
        // bounds now, so it covers the item before the next layout pass. A view with zero size
        // waits for normal layout.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            int width = view.getWidth();
            int height = view.getHeight();
            overlay.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            overlay.layout(view.getLeft(), view.getTop(),
                    view.getLeft() + width, view.getTop() + height);
        }
        return overlay;
    }

    public CollageReturnProgressView(@NonNull Context context, @NonNull MediaEntity entity,
                                      @NonNull CollageTask task) {
        super(context);
        setClipChildren(false);
        setClipToPadding(false);
        // These identity values are fixed at creation, and matchesPending compares the live task
        // against them.
        entityPath = entity.getPath();
        entityId = entity.getId();
        operationId = task.operationId;
        saveRequestId = task.saveRequestId;
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        maskView = new MediaProcessingMaskView(context);
        addView(maskView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        maskView.setCloudResultReady(new CloudResultCallback());

        MediaEntity display = new MediaEntity();
        CollageInfo info = task.info;
        String displayPath = !info.aiPostEdit && CollageGeometry.fromInfo(info).cropEnabled
                && info.croppedPath != null && !info.croppedPath.isEmpty()
                ? info.croppedPath
                : info.previousEditPath;
        display.setPath(displayPath);
        display.setFirstFramePath(display.getPath());
        // The key passed is the operation id and revision joined by a colon, for example "op7:2",
        // so a new revision of the same operation gets a different key.
        maskView.showCloudProgress(display, task.progress, false, true,
                task.operationId + ":" + task.revision, true,
                task.isCloudUpload(), task.estimatedWaitMs,
                !task.isCloudUpload() && !task.isFinished());
        maskView.bindCloudMedia(entity, false);
    }

    @Nullable
    public static CollageReturnProgressView createIfPendingMatch(@NonNull View entityView,
                                                                 @NonNull MediaEntity entity,
                                                                 @NonNull CollageTask task) {
        // Returns null unless the entity has a path and the task has info, is not abandoned, and
        // is active or waiting to upload.
        if (entity.getPath() == null || task.info == null || task.abandoned || !task.matchesSaveRequest(task.saveRequestId) || !(task.isActive() || task.isPendingUpload())) {
            return null;
        }
        // The entity must be either the file the task overwrites or the task's albumPath.
        if (!Objects.equals(entity.getPath(), task.overwritePath)
                && !Objects.equals(entity.getPath(), task.albumPath)) {
            return null;
        }
        return createOverlayFor(entityView, entity, task);
    }

    @Nullable
    public static CollageReturnProgressView createForPicture(@NonNull View entityView,
                                                             @NonNull MediaEntity entity) {
        // Unlike createIfPendingMatch, this looks the task up in CloudTaskManager and does not
        // require it to be active, only to be a picture task.
        if (!entity.isPicture() || !(entityView.getParent() instanceof ViewGroup)) {
            return null;
        }
        CollageTask task = CloudTaskManager.getInstance(entityView.getContext()).findTaskForEntity(entity);
        if (task == null || task.info == null || !task.isPictureTask()) {
            return null;
        }
        return createOverlayFor(entityView, entity, task);
    }

    public final boolean matchesPending(@Nullable String path) {
        if (detached) return false;
        CloudTaskManager manager = CloudTaskManager.getInstance(getContext());
        String entityPlayableKey = entityPath;
        CollageTask task = manager.findTaskByPath(entityPlayableKey);
        // If no task is stored under the path, falls back to a lookup by entity id and path. That
        // task is accepted only if the id is positive, the task has an album path and matches the
        // entity, and the task found under that album path has the same operation id and revision.
        if (task == null) {
            MediaEntity entity = new MediaEntity();
            entity.setId(entityId);
            entity.setPath(entityPlayableKey);
            CollageTask entityTask = manager.findTaskForEntity(entity);
            if (entityTask != null && entityId > 0 && entityTask.albumPath != null
                    && entityTask.matchesEntity(entityId, entityPlayableKey)) {
                CollageTask albumTask = manager.findTaskByPath(entityTask.albumPath);
                if (albumTask != null && operationId.equals(albumTask.operationId)
                        && albumTask.revision == entityTask.revision) {
                    task = entityTask;
                }
            }
        }
        // Matches only when the task still belongs to this overlay's operation and save request,
        // is active or waiting to upload, and path is the entity path or the task's album path. If
        // another operation has replaced the task, this returns false.
        return task != null && operationId.equals(task.operationId)
                && task.matchesSaveRequest(saveRequestId)
                && (task.isActive() || task.isPendingUpload())
                && (entityPlayableKey.equals(path) || Objects.equals(task.albumPath, path));
    }

    @Nullable
    public CollageSharedProgressView getSharedProgressView() {
        return sharedProgressView;
    }

    @Nullable
    public final CollageSharedProgressView captureSharedView() {
        // The shared view is created once and reused until detachSharedView clears it.
        if (sharedProgressView != null) {
            return sharedProgressView;
        }
        // A snapshot is taken only after the mask reports its cloud image as ready, and never
        // after detach.
        if (!maskView.isCloudImageReady()) {
            return null;
        }
        Bitmap snapshot = maskView.snapshotCloudProgress();
        if (snapshot == null || detached) {
            return null;
        }
        CollageSharedProgressView shared = new CollageSharedProgressView(getContext());
        shared.setImageBitmap(snapshot);
        Rect animationBounds = maskView.getCloudSharedImageBounds();
        // The source size is clamped to at least 1 because CollageSharedProgressView divides by it
        // when scaling its overlay.
        shared.sourceWidth = Math.max(1, animationBounds.width());
        shared.sourceHeight = Math.max(1, animationBounds.height());
        // sharedFlag tells attachHost that the source size is already set and must not be computed
        // again.
        shared.sharedFlag = true;
        // Index 0 keeps the snapshot beneath the mask. It is laid out at once to this view's
        // current size.
        addView(shared, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shared.layout(0, 0, getWidth(), getHeight());
        sharedProgressView = shared;
        // The opaque backdrop covers whatever lies beneath the overlay while the snapshot is in
        // place.
        setBackgroundColor(ContextCompat.getColor(
                getContext(), R.color.common_bg_ui));
        return shared;
    }

    public final void detachSharedView() {
        CollageSharedProgressView shared = sharedProgressView;
        // The field is cleared first, so a second call finds nothing to remove and only resets the
        // mask and the background.
        sharedProgressView = null;
        if (shared != null) {
            if (shared.hostMask != null) {
                // The host mask takes back the status it gave the shared view before that view is
                // removed. Clearing the drawable then drops the view's reference to the snapshot
                // bitmap.
                shared.hostMask.restoreCloudStatusFromShared(shared);
            }
            shared.getSnapshotImageView().setImageDrawable(null);
            removeView(shared);
        }
        maskView.setTransitionStatusOnly(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public final void notifyWhenReady(@NonNull Runnable action, @NonNull String listenerTag) {
        // The listener tag is also the path checked by matchesPending, so requests for another
        // path or for a replaced task are ignored.
        if (detached || !matchesPending(listenerTag)) return;
        maskView.notifyWhenCloudImageReady(
                new CloudImageReadyCallback(this, 4,
                        listenerTag, action));
    }

    public MediaProcessingMaskView getSharedCloudStatusMask() {
        return maskView;
    }

    @Override
    public final void onDetachedFromWindow() {
        // detached is set before cleanup, so any call made during cleanup already sees the overlay
        // as gone. The mask is then unbound from the entity.
        detached = true;
        detachSharedView();
        maskView.bindCloudMedia(null, false);
        super.onDetachedFromWindow();
    }

    /** The cloud task's result is ready: the overlay leaves the item. */
    public final class CloudResultCallback implements Runnable {
        @Override
        public void run() {
            if (!detached && getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(CollageReturnProgressView.this);
            }
        }
    }
}
