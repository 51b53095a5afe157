package tasks;

import com.renvizo.preview.ai.composition.AICompositionOverlayView;

/**
 * The app's end-of-animation runnables merged into one class, picked by index (3: the composition
 * overlay's light effect has ended; its finished callback runs unless another effect or a reset
 * came since, which changed the view's animation version). Other parts add their cases.
 */
public final class RevealEndAction implements Runnable {
    public final Object target;
    public final long token;
    public final int index;

    public RevealEndAction(Object target, long token, int index) {
        this.target = target;
        this.token = token;
        this.index = index;
    }

    @Override
    public void run() {
        if (index == 3) {
            AICompositionOverlayView view = (AICompositionOverlayView) target;
            if (view.animationVersion == token && view.compositionLightEffectFinishedCallback != null) {
                view.compositionLightEffectFinishedCallback.run();
            }
        }
    }
}
