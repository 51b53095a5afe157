/*
 * Reruns a stored position request from its first attempt, then clears the fragment's
 * pendingPositionTask, even if a newer task was stored meanwhile.
 */
package com.renvizo.preview.fragment;

public final class PositionRunnable implements Runnable {
    public final PositionObserver observer;
    public final Object value;

    public PositionRunnable(PositionObserver observer, Object value) {
        this.observer = observer;
        this.value = value;
    }

    @Override
    public void run() {
        MaterialPickFragment.handlePositionRequest(observer.fragment, value, 0);
        observer.fragment.pendingPositionTask = null;
    }
}
