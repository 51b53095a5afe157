/*
 * Posted to the main handler by PostedUpdateTask, it calls onRecordUiChanged only while the
 * fragment is added and still has a context.
 */
package com.renvizo.preview.fragment;

public final class DelayedUpdateRunnable implements Runnable {
    public final PostedUpdateTask owner;

    public DelayedUpdateRunnable(PostedUpdateTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BaseSkinFragment myFragment = this.owner.fragment;
        if (myFragment.isAdded() && this.owner.fragment.getContext() != null) {
            this.owner.fragment.onRecordUiChanged();
        }
    }
}
