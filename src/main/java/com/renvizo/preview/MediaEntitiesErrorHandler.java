package com.renvizo.preview;

import com.renvizo.common.utils.ToastUtils;

import io.reactivex.functions.Consumer;

/** Writing the album rows failed: the screen unfreezes and says so; the edits stay for another try. */
public final class MediaEntitiesErrorHandler implements Consumer<Throwable> {
    public final ImportEditActivityV2 activity;

    public MediaEntitiesErrorHandler(ImportEditActivityV2 activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Throwable throwable) {
        activity.frozenUi = false;
        logging.AppLogger.logError("ImportEditActivityV2", "save media entities failed", throwable);
        ToastUtils.show(activity.getString(R.string.common_tips_cant_import));
    }
}
