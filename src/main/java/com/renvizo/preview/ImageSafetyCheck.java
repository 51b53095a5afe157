/*
 * A Callable that copies the media file shown by the non-member preview dialog into the system
 * gallery and returns the save's result.
 */
package com.renvizo.preview;

import com.renvizo.common.utils.FileUtils;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.fragment.NonMemberPreviewDialogFragment;

import java.io.File;
import java.util.concurrent.Callable;

/** Case 4: copies the non-member preview's media into the system gallery; whether it was copied. */
public final class ImageSafetyCheck implements Callable<Boolean> {
    private final NonMemberPreviewDialogFragment fragment;
    private final int kind;

    public ImageSafetyCheck(NonMemberPreviewDialogFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public Boolean call() {
        MediaEntity entity = fragment.currentMediaEntity;
        // The third argument is true for any non-picture entity, and the entity is read when call
        // runs, not when the task is built.
        return FileUtils.saveToAlbum(null, new File(entity.getPath()), !entity.isPicture());
    }
}
