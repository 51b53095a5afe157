/*
 * Deferred task, posted by ItemTouchCallback.clearView, that rebinds the whole sort grid unless
 * the owning fragment is detached or being removed.
 */
package com.renvizo.preview.fragment;

public final class NotifyAdapterRunnable implements Runnable {
    public final ItemTouchCallback itemTouchCallback;

    public NotifyAdapterRunnable(ItemTouchCallback itemTouchCallback) {
        this.itemTouchCallback = itemTouchCallback;
    }

    @Override
    public void run() {
        if (!itemTouchCallback.fragment.isDetached() && !itemTouchCallback.fragment.isRemoving()) {
            itemTouchCallback.fragment.sortAdapter.notifyDataSetChanged();
        }
    }
}
