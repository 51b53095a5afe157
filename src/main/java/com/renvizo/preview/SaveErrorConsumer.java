package com.renvizo.preview;

import com.renvizo.common.utils.ToastUtils;

import io.reactivex.functions.Consumer;

/** Writing the old import editor's album rows failed: the screen unfreezes and says so. */
public final class SaveErrorConsumer implements Consumer<Throwable> {
    public final ImportEditActivity activity;

    public SaveErrorConsumer(ImportEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Throwable throwable) {
        activity.mFrozenUI = false;
        ToastUtils.show(activity.getString(R.string.common_tips_cant_import));
    }
}
