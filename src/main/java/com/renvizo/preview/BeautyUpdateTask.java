package com.renvizo.preview;

import android.view.View;

import com.renvizo.preview.bean.BeautyParamBean;
import com.renvizo.preview.widget.BeautyAdjustLayout;
import com.renvizo.preview.widget.BeautyValueAdjustLayout;

/**
 * Beauty panel runnables merged into one class and picked by index. 12: the beauty panel opens the
 * value slider for an item; 13: the value panel shows an item's value. Other parts add their
 * cases to the switch.
 */
public class BeautyUpdateTask implements Runnable {
    public final Object target;
    public final BeautyParamBean bean;
    public final int index;

    public BeautyUpdateTask(Object target, BeautyParamBean bean, int index) {
        this.target = target;
        this.bean = bean;
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 12: {
                BeautyAdjustLayout layout = (BeautyAdjustLayout) target;
                if (layout.valueAdjustLayout == null) {
                    return;
                }
                layout.valueAdjustLayout.setVisibility(View.VISIBLE);
                layout.currentItemIcon.setVisibility(View.VISIBLE);
                layout.valueAdjustLayout.updateView(bean);
                break;
            }
            case 13: {
                BeautyValueAdjustLayout layout = (BeautyValueAdjustLayout) target;
                if (layout.valueView != null) {
                    layout.valueView.setText(String.valueOf(Math.round(bean.getValue() * 100)));
                }
                if (layout.adjustView != null) {
                    layout.adjustView.setProgress(bean.getValue());
                }
                break;
            }
            default:
                throw new IllegalStateException("no beauty task " + index);
        }
    }
}
