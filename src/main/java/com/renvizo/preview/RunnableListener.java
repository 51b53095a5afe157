package com.renvizo.preview;

import android.view.View;

/** 0: a dialog button that runs the caller's action (the import editor's "cancel" of a confirm). */
public final class RunnableListener implements View.OnClickListener {
    public final Runnable action;
    public final int type;

    public RunnableListener(Runnable action, int type) {
        this.action = action;
        this.type = type;
    }

    @Override
    public final void onClick(View v) {
        if (action != null) {
            action.run();
        }
    }
}
