package com.renvizo.preview;

import com.renvizo.common.album.entity.Photo;
import com.renvizo.preview.db.entity.EditEffectEntity;
import com.renvizo.preview.db.repository.EditEffectRepository;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The import editor saves updated and new edit rows in a row: once the updates are written, the new
 * rows are inserted, and the save then goes on through the delete step.
 */
public final class AutoDismissTask implements Function0<Unit> {
    public final Runnable deleteRunnable;
    public final List<EditEffectEntity> insertList;
    public final List<Photo> insertPhotos;

    public AutoDismissTask(Runnable deleteRunnable, List<EditEffectEntity> insertList, List<Photo> insertPhotos) {
        this.deleteRunnable = deleteRunnable;
        this.insertList = insertList;
        this.insertPhotos = insertPhotos;
    }

    @Override
    public final Unit invoke() {
        EditEffectRepository.INSTANCE.insertAll(insertList, new InsertAllCallback(0, deleteRunnable, insertPhotos));
        return Unit.INSTANCE;
    }
}
