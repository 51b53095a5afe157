/*
 * RxJava consumer that takes the media rows loaded for PreviewFragmentActivity. It logs the count
 * and up to three sample entries, then swaps the list into the activity. It refreshes the
 * activity's adapter when one exists, and finally asks the activity to find newImagePath in the
 * new list.
 */
package com.renvizo.preview;

import com.renvizo.preview.db.entity.MediaEntity;

import io.reactivex.functions.Consumer;

import util.Logger2;

import java.util.ArrayList;
import java.util.List;

public final class MediaQueryConsumer implements Consumer<List<MediaEntity>> {
    public final PreviewFragmentActivity activity;
    public final String newImagePath;

    public MediaQueryConsumer(PreviewFragmentActivity activity, String newImagePath) {
        this.activity = activity;
        this.newImagePath = newImagePath;
    }

    @Override
    public final void accept(List<MediaEntity> mediaEntities) throws Exception {
        PreviewFragmentActivity a = activity;

        Logger2.info("PreviewFragmentActivity", "数据库查询完成，共 " + mediaEntities.size() + " 张图片", null);

        // 输出前几张图片的信息
        for (int i = 0; i < Math.min(3, mediaEntities.size()); i++) {
            MediaEntity media = mediaEntities.get(i);
            Logger2.info("PreviewFragmentActivity", "图片 " + i + ": " + media.getPath() +
                    ", captureTime: " + media.getCaptureTime(), null);
        }

        // The emitted list must be an ArrayList or this cast throws; the activity keeps this same
        // list object.
        a.mediaList = (ArrayList<MediaEntity>) mediaEntities;
        if (a.adapter != null) {
            a.adapter.notifyDataSetChanged();
        }
        // Runs after the adapter refresh, so the lookup works on the list just stored.
        a.locateNewImage(newImagePath);
    }
}
