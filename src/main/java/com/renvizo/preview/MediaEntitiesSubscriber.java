package com.renvizo.preview;

import android.app.Activity;
import android.content.Intent;

import com.renvizo.preview.db.entity.MediaEntity;

import java.io.File;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * The imported media are in the album: the screen unfreezes, the originals an overwrite replaced
 * (queued in coverList) are deleted unless a new row still uses them, and the editor closes with the first saved
 * path as its result ("new_image_path", which the album viewer refreshes to after a re-edit).
 */
public final class MediaEntitiesSubscriber implements Consumer<List<MediaEntity>> {
    public final ImportEditActivityV2 activity;
    public final List<MediaEntity> mediaEntities;

    public MediaEntitiesSubscriber(ImportEditActivityV2 activity, List<MediaEntity> mediaEntities) {
        this.activity = activity;
        this.mediaEntities = mediaEntities;
    }

    @Override
    public final void accept(List<MediaEntity> saved) {
        activity.frozenUi = false;
        if (Boolean.TRUE.equals(activity.isEditMode) && activity.coverList != null) {
            for (Object path : activity.coverList) {
                if (!isUsed((String) path, saved)) {
                    new File((String) path).delete();
                }
            }
        }
        activity.setResult(Activity.RESULT_OK, saved.isEmpty() ? null : new Intent().putExtra("new_image_path", saved.get(0).getPath()));
        activity.finish();
    }

    static boolean isUsed(String path, List<MediaEntity> saved) {
        for (MediaEntity entity : saved) {
            if (path.equals(entity.getPath()) || path.equals(entity.getOriginPath())) {
                return true;
            }
        }
        return false;
    }
}
