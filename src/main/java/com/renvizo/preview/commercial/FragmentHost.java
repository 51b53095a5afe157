package com.renvizo.preview.commercial;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

/**
 * A fragment page as the membership banner's host: resumed with the fragment, purchases opened
 * from it, bus updates observed for as long as its view lives.
 */
public final class FragmentHost implements MembershipBannerController.Host {
    private final Fragment fragment;

    public FragmentHost(@NonNull Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isPageResumed() {
        return fragment.isResumed();
    }

    @Nullable
    @Override
    public Activity getActivity() {
        return fragment.getActivity();
    }

    @Nullable
    @Override
    public Fragment getFragment() {
        return fragment;
    }

    @NonNull
    @Override
    public LifecycleOwner getLifecycleOwner() {
        return fragment.getViewLifecycleOwner();
    }

    @Override
    public boolean isSuppressed() {
        return false;
    }
}
