package com.renvizo.preview.viewmodel;

import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.utils.MediaSaver;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Copies a finished recording to the system gallery, in the album of the theme it was shot with,
 * and emits MediaSaver's status (0 saved).
 */
public final class SaveToAlbumSource implements SingleOnSubscribe<Integer> {

    private final MediaEntity entity;
    private final String themeName;

    public SaveToAlbumSource(MediaEntity entity, String themeName) {
        this.entity = entity;
        this.themeName = themeName;
    }

    @Override
    public void subscribe(SingleEmitter<Integer> emitter) {
        emitter.onSuccess(MediaSaver.saveToAlbum(entity, themeName));
    }
}
