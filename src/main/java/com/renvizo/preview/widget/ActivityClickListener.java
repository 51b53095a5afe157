package com.renvizo.preview.widget;

/** Once the bound list is laid out, decides whether the scroll thumb may show for it. */
public class ActivityClickListener implements Runnable {
    public final ScrollIndicatorView view;

    public ActivityClickListener(ScrollIndicatorView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.updateCanShow();
    }
}
