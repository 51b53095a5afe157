package com.renvizo.preview.fragment;

import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.utils.MediaSaver;

import java.util.concurrent.Callable;

/** Case 1: a copy of the previewed media joins the app album (Room); the copy is the result. */
public final class SaveToDbCallable implements Callable<MediaEntity> {
    private final NonMemberPreviewDialogFragment fragment;
    private final int kind;

    public SaveToDbCallable(NonMemberPreviewDialogFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public MediaEntity call() {
        MediaEntity entity = fragment.copyMediaEntity(fragment.currentMediaEntity);
        MediaSaver.saveToAppAlbum(entity);
        return entity;
    }
}
