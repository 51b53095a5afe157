package com.renvizo.preview.widget;

/** Opening animation of the exposure panel once it is laid out: it grows from the centre and fades in. */
public class PostLayoutRunnable implements Runnable {
    public final ExpAdjustLayout layout;

    public PostLayoutRunnable(ExpAdjustLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.setPivotX(layout.centerX);
        layout.setScaleX(0.1f);
        layout.animate().scaleX(1f).alpha(1f).setDuration(240L).start();
    }
}
