/*
 * Writes a recorded video's thumbnail bitmap as JPEG to the given path and then emits an empty
 * string, which only signals that the file is done. onVideoTaken subscribes it on
 * Schedulers.single() and passes the result to VideoTakenConsumer.
 */
package com.renvizo.preview;

import android.graphics.Bitmap;

import com.renvizo.common.utils.BitmapUtils;
import com.renvizo.common.utils.FileUtils;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import capture.VideoResult;

public final class ThumbnailSaveSubscriber implements SingleOnSubscribe<Object> {
    public final VideoResult videoInfo;
    public final String thumbnailPath;

    public ThumbnailSaveSubscriber(VideoResult videoInfo, String thumbnailPath) {
        this.videoInfo = videoInfo;
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public final void subscribe(SingleEmitter<Object> singleEmitter) throws Exception {
        BitmapUtils.saveBitmap(this.videoInfo.thumbnail, FileUtils.getFileByPath(this.thumbnailPath), Bitmap.CompressFormat.JPEG, true);
        singleEmitter.onSuccess("");
    }
}
