/*
 * Assembles a MediaEntity from the path, type and keys passed in. The sub filter key wins over the
 * theme key, the thumbnail stands in as the first frame, the pixel size is read from bitmap bounds
 * only, and a video's duration comes from the dialog's static helper. No pixels are decoded into
 * memory, so the call stays cheap even for large files.
 */
package com.renvizo.preview.fragment;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.renvizo.camera.size.Size;
import com.renvizo.preview.db.entity.MediaEntity;

import java.util.concurrent.Callable;

/**
 * Builds the media entity the non-member preview shows: the shot or video at its path, its take
 * mode, the filter it was taken with, its size and (for a video) its first frame and duration.
 */
public final class MediaLoadCallable implements Callable<MediaEntity> {
    private final NonMemberPreviewDialogFragment fragment;
    private final String mediaPath;
    private final int mediaType;
    private final String themeKey;
    private final String subFilterKey;
    private final String thumbnailPath;

    public MediaLoadCallable(NonMemberPreviewDialogFragment fragment, String mediaPath, int mediaType,
                             String themeKey, String subFilterKey, String thumbnailPath) {
        this.fragment = fragment;
        this.mediaPath = mediaPath;
        this.mediaType = mediaType;
        this.themeKey = themeKey;
        this.subFilterKey = subFilterKey;
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public MediaEntity call() {
        MediaEntity entity = new MediaEntity();
        entity.setPath(mediaPath);
        entity.setTakeMode(mediaType);
        // A null or empty sub filter key falls back to the theme key; for example, a null sub key
        // with theme key "t1" stores "t1".
        entity.setThemeKey(TextUtils.isEmpty(subFilterKey) ? themeKey : subFilterKey);
        entity.setFirstFramePath(TextUtils.isEmpty(thumbnailPath) ? mediaPath : thumbnailPath);
        // A picture is measured from its own file and a video from its thumbnail, since a video
        // file is not a bitmap; a video without a thumbnail gets no size.
        String sizeOf = entity.isPicture() ? mediaPath : thumbnailPath;
        if (!TextUtils.isEmpty(sizeOf)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sizeOf, options);
            // A file that cannot be decoded leaves the width at -1 or 0, so no size is set and the
            // entity keeps its defaults.
            if (options.outWidth > 0 && options.outHeight > 0) {
                Size size = new Size(options.outWidth, options.outHeight);
                entity.setSize(size);
                entity.setWidth(size.getWidth());
                entity.setHeight(size.getHeight());
            }
        }
        if (!entity.isPicture()) {
            // The duration is set only for non-pictures and is read from the media path, not from
            // the thumbnail.
            entity.setDuration(NonMemberPreviewDialogFragment.getVideoDurationUs(mediaPath));
        }
        return entity;
    }
}
