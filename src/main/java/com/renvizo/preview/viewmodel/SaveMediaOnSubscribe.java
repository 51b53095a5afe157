package com.renvizo.preview.viewmodel;

import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.utils.MediaSaver;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Copies an album item to the system gallery and emits MediaSaver's status (0 saved).
 */
public final class SaveMediaOnSubscribe implements SingleOnSubscribe<Integer> {

    private final MediaEntity entity;

    public SaveMediaOnSubscribe(MediaEntity entity) {
        this.entity = entity;
    }

    @Override
    public void subscribe(SingleEmitter<Integer> emitter) {
        emitter.onSuccess(MediaSaver.saveToAlbum(entity));
    }
}
