package com.renvizo.preview.viewmodel;

/**
 * Shows the import progress (from 0) once an import has run for a moment.
 */
public final class DelayedProgressRunnable implements Runnable {

    private final ImportEditViewModel viewModel;

    public DelayedProgressRunnable(ImportEditViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        viewModel.progressLiveData.setValue(0f);
    }
}
