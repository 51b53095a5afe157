package com.renvizo.preview;

import android.widget.Toast;

import com.renvizo.common.utils.ToastUtils;

import io.reactivex.functions.Consumer;

/** 0: the AI task could not be sent: the generating state ends and the user is told. */
public final class AiErrorConsumer implements Consumer<Throwable> {
    public final ImportEditActivityV2 activity;
    public final int type;

    public AiErrorConsumer(ImportEditActivityV2 activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void accept(Throwable throwable) {
        logging.AppLogger.logError("ImportEditActivityV2", "AI task failed", throwable);
        activity.releaseAiTimer();
        activity.resetAiState(true);
        ToastUtils.show(activity.getString(R.string.preview_ai_generate_failed), Toast.LENGTH_SHORT);
    }
}
