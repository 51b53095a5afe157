package com.renvizo.preview.dialog;

import android.view.View;

/**
 * The confirming button of the AI pose dialogs, picked by index. 0: "unlock" on the pose guide
 * tells its listener and closes the guide; 1: "confirm" on the pose-to-composition dialog posts
 * the "confirm" result and closes it.
 */
public class ClickActionListener implements View.OnClickListener {
    public final Object dialog;
    public final int index;

    public ClickActionListener(Object dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0: {
                AIPoseGuideDialog guide = (AIPoseGuideDialog) dialog;
                if (guide.listener != null) {
                    guide.listener.onResult();
                }
                guide.dismissAllowingStateLoss();
                break;
            }
            case 1: {
                AIPoseToCompositionConfirmDialog confirm = (AIPoseToCompositionConfirmDialog) dialog;
                confirm.dispatchResult("confirm");
                confirm.dismissAllowingStateLoss();
                break;
            }
            default:
                throw new IllegalStateException("no click action " + index);
        }
    }
}
