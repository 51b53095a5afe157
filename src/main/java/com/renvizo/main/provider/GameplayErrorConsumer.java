package com.renvizo.main.provider;

import android.view.View;

import com.renvizo.preview.dialog.AiPlayerDialogFragment;

import io.reactivex.functions.Consumer;
import logging.AppLogger;

/** The gameplay list of the AI effect panel could not be loaded (3): the panel shows its empty state. */
public final class GameplayErrorConsumer implements Consumer<Throwable> {
    public final AiPlayerDialogFragment fragment;
    public final View rootView;
    public final int index;

    public GameplayErrorConsumer(AiPlayerDialogFragment fragment, View rootView, int index) {
        this.fragment = fragment;
        this.rootView = rootView;
        this.index = index;
    }

    @Override
    public void accept(Throwable error) {
        AppLogger.logError("AiPlayerDialogFragment", "getGameplayList error", error);
        fragment.showEmptyState(rootView);
    }
}
