package com.renvizo.preview.dialog;

import android.view.View;

import com.renvizo.preview.widget.BeautyAdjustLayout;

/**
 * Runnables merged into one class and picked by index. 6: after the beauty panel shrinks back,
 * its value slider and current-item icon are hidden. Other parts add their cases to the switch.
 */
public class AlbumLoginCallback implements Runnable {
    public final Object target;
    public final int index;

    public AlbumLoginCallback(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 6: {
                BeautyAdjustLayout layout = (BeautyAdjustLayout) target;
                if (layout.valueAdjustLayout != null) {
                    layout.valueAdjustLayout.setVisibility(View.GONE);
                }
                if (layout.currentItemIcon != null) {
                    layout.currentItemIcon.setVisibility(View.GONE);
                }
                break;
            }
            default:
                throw new IllegalStateException("no callback " + index);
        }
    }
}
