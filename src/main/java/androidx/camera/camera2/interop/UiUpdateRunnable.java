package androidx.camera.camera2.interop;

import com.renvizo.preview.bean.BeautyParamBean;
import com.renvizo.preview.widget.BeautyAdjustLayout;

/**
 * The app's own runnables that R8 merged into one class, picked by index (the app's, not the
 * camera library's). 28: the open beauty value panel switches to another item. Any other index
 * throws.
 */
public final class UiUpdateRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final int index;

    public UiUpdateRunnable(Object first, Object second, int index) {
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
