package com.renvizo.preview;

/**
 * The app's delayed callbacks merged into one class, picked by index (14: the filter sheet loads
 * its theme list after the default theme was looked up). Other parts add their cases.
 */
public final class DelayedCallbackRunnable implements Runnable {
    public final Object target;
    public final int index;

    public DelayedCallbackRunnable(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 14: {
                com.renvizo.preview.fragment.ThemesResourceFragment fragment = (com.renvizo.preview.fragment.ThemesResourceFragment) target;
                if (fragment.isAdded()) {
                    fragment.viewModel.loadThemeList();
                }
                break;
            }
            default:
                throw new IllegalStateException("no callback " + index);
        }
    }
}
