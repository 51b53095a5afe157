/*
 * Handles the end of a picture-to-video export; progress updates are ignored. On completion the
 * temporary file is renamed to the final video path. Then, on the main thread, the activity's
 * compiling flag and both dim masks are cleared. On success only, a new video entry is built with
 * the picture's thumbnail as its cover and added to the activity's media list and thumbnail strip.
 */
package com.renvizo.preview.fragment;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.renvizo.camera.size.Size;
import com.renvizo.common.utils.FileUtils;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.db.entity.MediaEntity;

import java.io.File;

import export.VideoExporter;
import support.LogUtils;

/**
 * The end of a picture-to-video theme's compile: the temporary video takes its final name and
 * joins the album with its picture as cover; the dimmed mask over the preview goes away.
 */
public final class VideoCompileCallback implements VideoExporter.Listener {
    public final DVSkinFragment fragment;
    public final long startTime;
    public final String tmpPath;
    public final String videoPath;
    public final String picturePath;

    public VideoCompileCallback(DVSkinFragment fragment, long startTime, String tmpPath, String videoPath, String picturePath) {
        this.fragment = fragment;
        this.startTime = startTime;
        this.tmpPath = tmpPath;
        this.videoPath = videoPath;
        this.picturePath = picturePath;
    }

    @Override
    public void onProgress(float progress) {
    }

    @Override
    public void onComplete(int code, String message) {
        // The cost is the elapsedRealtime difference in milliseconds, so it is meaningful only
        // when startTime came from the same clock.
        LogUtils.info("DVSkinFragment", "compile video code = " + code + ", " + message + ", cost "
                + (android.os.SystemClock.elapsedRealtime() - startTime));
        // The rename runs on the listener's own thread. A nonzero code or a failed rename both
        // leave ok false, and then no album entry is made.
        boolean ok = code == 0 && new File(tmpPath).renameTo(new File(videoPath));
        // View and media-list changes are posted to the main looper because onComplete is not
        // guaranteed to arrive on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            PreviewActivity activity = fragment.previewActivity;
            // A missing or finishing activity skips the whole UI step, including clearing
            // isCompiling.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.isCompiling = false;
            if (fragment.masterView != null) {
                fragment.masterView.setVisibility(View.GONE);
            }
            if (fragment.previewMasterView != null) {
                fragment.previewMasterView.setVisibility(View.GONE);
            }
            // The masks and the compiling flag are cleared before this return, so a failed export
            // still releases the preview.
            if (!ok) {
                return;
            }
            Size size = new Size(fragment.outWidth, fragment.outHeight);
            // The fragment's output size is used for both size arguments. The cover is the
            // thumbnail path derived from the source picture.
            MediaEntity entity = new MediaEntity(videoPath, 1, size, size, 0, FileUtils.toThumbnailPath(picturePath));
            entity.setPicToVideoPath(picturePath);
            // One timestamp is shared by the capture, original capture and edit times, so the new
            // video sorts as just made.
            long now = System.currentTimeMillis();
            entity.setCaptureTime(now);
            entity.setOriginalCaptureTime(now);
            entity.setEditTime(now);
            activity.mMediaList.add(entity);
            activity.onMediaAdded(entity);
            // The entry is added to mMediaList and announced through onMediaAdded before the strip
            // reloads that same list.
            activity.thumbnailFragment.setMediaList(activity.mMediaList, true);
        });
    }
}
