/*
 * Posted task that, if the fragment is still attached, sets the fragment's current border page to
 * the adapter's selected position.
 */
package com.renvizo.preview.fragment;

import com.renvizo.preview.adapter.ThemesListAdapter;
import com.renvizo.preview.db.entity.FitTypeEntity;

import java.util.List;

/** After the lists were updated, the fitting pager shows the selected theme's fit types. */
public final class PostFitSelectRunnable implements Runnable {
    public final ThemesResourceFragment fragment;
    public final ThemesListAdapter adapter;
    public final List<FitTypeEntity> fitTypes;

    public PostFitSelectRunnable(ThemesResourceFragment fragment, ThemesListAdapter adapter, List<FitTypeEntity> fitTypes) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.fitTypes = fitTypes;
    }

    @Override
    public void run() {
        if (!fragment.isAdded()) {
            return;
        }
        // The position is read when the task runs, not when it was posted, so a selection change
        // in between is honoured; the fit types passed in are not used here.
        fragment.setCurrBorderPage(adapter.selectedPosition);
    }
}
