package com.renvizo.preview.fragment;

/** When the time a border shows moves on, the skin redraws its border. */
public final class BorderTimeCallback implements Runnable {
    public final BaseSkinFragment fragment;

    public BorderTimeCallback(BaseSkinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            fragment.onFittingUpdated();
        }
    }
}
