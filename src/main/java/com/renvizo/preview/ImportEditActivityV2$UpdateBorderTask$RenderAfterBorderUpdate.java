/*
 * Posted after a single border update: it shows the video item on the activity, then asks the GL
 * view to render. Because it is posted, it runs only after the messages already queued on that
 * view, and so after this update's border work.
 */
package com.renvizo.preview;

import applogger.Logger2;

public final class ImportEditActivityV2$UpdateBorderTask$RenderAfterBorderUpdate implements Runnable {

    public final ImportEditActivityV2$UpdateBorderTask owner;

    public ImportEditActivityV2$UpdateBorderTask$RenderAfterBorderUpdate(ImportEditActivityV2$UpdateBorderTask task) {
        owner = task;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Logger2.info("ImportEditActivityV2", "handleUpdateBorder: updateDecoration → changeItemBitmap will create VeStickerEffect", null);
        ImportEditActivityV2$UpdateBorderTask task = owner;
        ImportEditActivityV2 activity = task.activity;
        int i = ImportEditActivityV2.ZERO_INDEX;
        activity.showVideoItem();
        task.activity.glView.requestRender();
    }
}
