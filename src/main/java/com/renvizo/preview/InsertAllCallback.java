package com.renvizo.preview;

import com.renvizo.common.album.entity.Photo;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 0: the import editor's new edit rows are inserted; each photo, kept in step with its row by
 * index, takes the row's id as its editId, and the save goes on through the delete step.
 */
public final class InsertAllCallback implements Function1<List<Long>, Unit> {
    public final int type;
    public final Runnable next;
    public final List<Photo> photos;

    public InsertAllCallback(int type, Runnable next, List<Photo> photos) {
        this.type = type;
        this.next = next;
        this.photos = photos;
    }

    @Override
    public final Unit invoke(List<Long> ids) {
        int count = Math.min(ids.size(), photos.size());
        for (int i = 0; i < count; i++) {
            photos.get(i).editId = ids.get(i);
        }
        next.run();
        return Unit.INSTANCE;
    }
}
