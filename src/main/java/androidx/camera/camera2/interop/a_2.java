package androidx.camera.camera2.interop;

import com.renvizo.preview.bean.BeautyParamBean;
import com.renvizo.preview.widget.BeautyAdjustLayout;

/**
 * The app's own runnables that R8 merged into one class, picked by index (a minified name of the
 * app, not of the camera library). 28: the open beauty value panel switches to another item.
 * Other parts add their cases to the switch.
 */
public final class a_2 implements Runnable {
    public final Object first;
    public final Object second;
    public final int index;

    public a_2(Object first, Object second, int index) {
        this.first = first;
        this.second = second;
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 28: {
                BeautyAdjustLayout layout = (BeautyAdjustLayout) first;
                if (layout.valueAdjustLayout != null) {
                    layout.valueAdjustLayout.updateView((BeautyParamBean) second);
                }
                break;
            }
            default:
                throw new IllegalStateException("no runnable " + index);
        }
    }
}
