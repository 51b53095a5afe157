/*
 * Turns window attach and detach of a LifecycleView into events on its lifecycle registry, so
 * observers bound to the view's lifecycle start when it is attached and are torn down when it is
 * detached.
 */
package viewlifecycle;

import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.renvizo.common.widget.LifecycleView;

/** Drives a LifecycleView's lifecycle from window attachment: resumed while attached, destroyed when detached. */
public final class AttachLifecycleListener implements View.OnAttachStateChangeListener {
    private final LifecycleView view;

    public AttachLifecycleListener(LifecycleView view) {
        this.view = view;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Sending CREATE, START and RESUME in that order moves the registry up to RESUMED on
        // attach.
        view.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        view.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        view.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Detach sends only DESTROY; the registry steps down through its states and dispatches the
        // pause and stop events to observers on its own.
        view.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }
}
