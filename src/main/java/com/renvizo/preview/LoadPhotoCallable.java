package com.renvizo.preview;

import com.renvizo.common.album.entity.Photo;

import java.io.File;
import java.util.concurrent.Callable;

import b6.LiveCoverUtils;

/**
 * 0: the static cover of a live photo for the import editor's preview: the cached cover file, made
 * from the photo's video when it is not there yet; the photo itself when no cover can be made.
 */
public final class LoadPhotoCallable implements Callable<String> {
    public final ImportEditActivityV2 activity;
    public final Photo photo;
    public final int type;

    public LoadPhotoCallable(ImportEditActivityV2 activity, Photo photo, int type) {
        this.activity = activity;
        this.photo = photo;
        this.type = type;
    }

    @Override
    public final String call() {
        String coverPath = LiveCoverUtils.getCoverPath(activity.getApplicationContext(), photo.path);
        if (new File(coverPath).exists() || LiveCoverUtils.extractCover(photo.path, coverPath)) {
            return coverPath;
        }
        return photo.path;
    }
}
