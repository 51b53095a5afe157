package com.renvizo.preview.fragment;

import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.db.entity.MediaEntity;

import applogger.AppLogger;
import io.reactivex.functions.Consumer;

/**
 * The non-member preview's results: case 0, its media could not be loaded (the preview closes);
 * case 1, the unlocked media is in the app album (the camera screen lists it).
 */
public final class ErrorConsumer implements Consumer<Object> {
    private final NonMemberPreviewDialogFragment fragment;
    private final int kind;

    public ErrorConsumer(NonMemberPreviewDialogFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void accept(Object result) {
        if (kind == 0) {
            AppLogger.warn("NonMemberPreviewDialogFragment", "load media failed: " + result, null);
            if (fragment.isAdded()) {
                fragment.dismissAllowingStateLoss();
            }
        } else if (kind == 1) {
            fragment.savedToDb = true;
            if (fragment.getActivity() instanceof PreviewActivity && result instanceof MediaEntity) {
                PreviewActivity activity = (PreviewActivity) fragment.getActivity();
                activity.mMediaList.add((MediaEntity) result);
                PreviewActivity.onMediaListUpdated(activity);
            }
        }
    }
}
