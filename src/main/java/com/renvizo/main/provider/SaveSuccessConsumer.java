/*
 * Handles the result of saving the non-member preview to the gallery. A true result shows the
 * success toast, and anything else clears savedToAlbum. The optional callback then runs in either
 * case.
 */
package com.renvizo.main.provider;

import com.renvizo.preview.fragment.NonMemberPreviewDialogFragment;

import io.reactivex.functions.Consumer;

/** Case 5: the non-member preview's media is in the gallery: the toast shows once, then ONDONE. */
public final class SaveSuccessConsumer implements Consumer<Object> {
    private final NonMemberPreviewDialogFragment fragment;
    private final Runnable onDone;
    private final int kind;

    public SaveSuccessConsumer(NonMemberPreviewDialogFragment fragment, Runnable onDone, int kind) {
        this.fragment = fragment;
        this.onDone = onDone;
        this.kind = kind;
    }

    @Override
    public void accept(Object saved) {
        // Null or any non-Boolean value counts as not saved and takes the reset branch.
        if (Boolean.TRUE.equals(saved)) {
            fragment.showSaveSuccessToast();
        } else {
            fragment.savedToAlbum = false;
        }
        if (onDone != null) {
            onDone.run();
        }
    }
}
