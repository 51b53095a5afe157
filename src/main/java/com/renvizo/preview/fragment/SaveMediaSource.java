/*
 * Wraps the album save of one media entity as an RxJava Single source. On subscribe it calls
 * MediaSaver.saveToAlbum on the subscribing thread and emits the returned status, which the
 * preview treats as success when 0; an exception thrown there becomes the Single's error.
 */
package com.renvizo.preview.fragment;

import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.utils.MediaSaver;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public final class SaveMediaSource implements SingleOnSubscribe<Integer> {
    public final MediaEntity entity;

    public SaveMediaSource(MediaEntity entity) {
        this.entity = entity;
    }

    @Override
    public final void subscribe(SingleEmitter<Integer> emitter) throws Exception {
        emitter.onSuccess(MediaSaver.saveToAlbum(entity));
    }
}
