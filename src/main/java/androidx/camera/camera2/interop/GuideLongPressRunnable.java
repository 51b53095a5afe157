package androidx.camera.camera2.interop;

import com.renvizo.common.widget.CustomGuideHelper;

/**
 * The app's own runnables that R8 merged into one class, picked by index (the app's, not the
 * camera library's). 25: a long press on a guide's highlight runs the guide's long-press action
 * and, with dismissOnTapInside, closes the guide.
 */
public final class GuideLongPressRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final int index;

    public GuideLongPressRunnable(Object first, Object second, int index) {
        this.first = first;
        this.second = second;
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 25: {
                CustomGuideHelper helper = (CustomGuideHelper) first;
                CustomGuideHelper.GuideConfig config = (CustomGuideHelper.GuideConfig) second;
                if (config.onLongPressAction != null) {
                    config.onLongPressAction.run();
                }
                if (config.dismissOnTapInside) {
                    helper.dismissGuide(config.dismissAnimated);
                }
                break;
            }
            default:
                throw new IllegalStateException("no runnable " + index);
        }
    }
}
