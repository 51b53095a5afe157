package com.renvizo.preview.fragment;

import androidx.lifecycle.Observer;

/** When the subscription info is loaded, the lists show the VIP state again. */
public final class SubscriptionPreloadedObserver implements Observer<Object> {
    public final ThemesResourceFragment fragment;

    public SubscriptionPreloadedObserver(ThemesResourceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        if (fragment.isAdded()) {
            fragment.refreshList();
        }
    }
}
