/*
 * Ends a save by clearing the frozen flag, setting RESULT_OK and finishing the activity; the saved
 * list passed to accept is not read.
 */
package com.renvizo.preview;

import android.app.Activity;

import com.renvizo.preview.db.entity.MediaEntity;

import java.util.List;

import io.reactivex.functions.Consumer;

/** The old import editor's media are in the album: the screen unfreezes and closes. */
public final class SaveSuccessConsumer implements Consumer<List<MediaEntity>> {
    public final ImportEditActivity activity;
    public final List<MediaEntity> mediaEntities;

    public SaveSuccessConsumer(ImportEditActivity activity, List<MediaEntity> mediaEntities) {
        this.activity = activity;
        this.mediaEntities = mediaEntities;
    }

    @Override
    public final void accept(List<MediaEntity> saved) {
        activity.mFrozenUI = false;
        // The result has to be set before finish, so the launching screen receives RESULT_OK when
        // this activity closes.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
