/*
 * Watches the fragment manager's lifecycle events for one picker fragment. When that picker's view
 * is destroyed, it unregisters itself and turns nested scrolling back on for the sample list's
 * recycler view. It must be registered on the manager that hosts the picker to ever fire.
 */
package com.renvizo.preview.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** The import picker over the sample page: once it is gone, the sample list scrolls again. */
public final class ImportPickListener extends FragmentManager.FragmentLifecycleCallbacks {
    public final FilterSampleDialogFragment fragment;
    public final Fragment picker;

    public ImportPickListener(FilterSampleDialogFragment fragment, Fragment picker) {
        this.fragment = fragment;
        this.picker = picker;
    }

    @Override
    public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        // Callbacks arrive for every fragment in the manager; only an identity match with the
        // stored picker counts.
        if (f != picker) {
            return;
        }
        // Unregistering makes it fire once, and it stays unregistered even when the null checks
        // below skip the scroll change.
        fm.unregisterFragmentLifecycleCallbacks(this);
        if (fragment.sampleFragment != null && fragment.sampleFragment.binding != null) {
            fragment.sampleFragment.binding.rv.setNestedScrollingEnabled(true);
        }
    }
}
