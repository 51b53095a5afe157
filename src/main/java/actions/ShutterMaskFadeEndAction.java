package actions;

import com.renvizo.preview.ai.composition.AICompositionOverlayView;

/**
 * The app's runnables posted when a view animation ends, merged into one class, picked by index
 * (4: a composition target tapped on the overlay is handed to its click listener, unless the
 * interaction was reset since, which changed the view's interaction id). Other parts add their cases.
 */
public final class ShutterMaskFadeEndAction implements Runnable {
    public final Object target;
    public final long token;
    public final String id;
    public final int index;

    public ShutterMaskFadeEndAction(Object target, long token, String id, int index) {
        this.target = target;
        this.token = token;
        this.id = id;
        this.index = index;
    }

    @Override
    public void run() {
        if (index == 4) {
            AICompositionOverlayView view = (AICompositionOverlayView) target;
            if (view.interactionId != token || !view.clickPending || !id.equals(view.activeDotId)) {
                return;
            }
            view.clickPending = false;
            if (view.subjectClickListener != null) {
                view.subjectClickListener.onSubjectSelected(id);
            }
        }
    }
}
