package com.renvizo.preview;

import io.reactivex.functions.Consumer;

/** The live photo's static cover is ready: the import editor shows it for the page it was read for. */
public final class OnLoadSuccessConsumer implements Consumer<String> {
    public final ImportEditActivityV2 activity;
    public final int index;

    public OnLoadSuccessConsumer(ImportEditActivityV2 activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void accept(String coverPath) {
        activity.loadImage(index, coverPath, false);
    }
}
