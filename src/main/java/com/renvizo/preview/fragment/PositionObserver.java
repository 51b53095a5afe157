/*
 * Sends each value it observes to handlePositionRequest at retry count 0, after first storing a
 * PositionRunnable for that value as the fragment's pendingPositionTask.
 */
package com.renvizo.preview.fragment;

import androidx.lifecycle.Observer;

public final class PositionObserver implements Observer<Object> {

    public final MaterialPickFragment fragment;

    public PositionObserver(MaterialPickFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object obj) {
        fragment.pendingPositionTask = new PositionRunnable(this, obj);
        MaterialPickFragment.handlePositionRequest(fragment, obj, 0);
    }
}
