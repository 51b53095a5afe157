package com.renvizo.preview;

import com.renvizo.common.album.entity.Photo;

import io.reactivex.functions.Consumer;

import util.Logger;

/** The live photo's cover could not be read: the import editor shows the photo file itself. */
public final class OnLoadErrorConsumer implements Consumer<Throwable> {
    public final ImportEditActivityV2 activity;
    public final int index;
    public final Photo photo;

    public OnLoadErrorConsumer(ImportEditActivityV2 activity, int index, Photo photo) {
        this.activity = activity;
        this.index = index;
        this.photo = photo;
    }

    @Override
    public final void accept(Throwable error) {
        Logger.log("ImportEditActivityV2", "live cover load failed: " + error, null);
        activity.loadImage(index, photo.path, false);
    }
}
