package com.renvizo.preview.dialog;

import android.view.View;

import com.renvizo.preview.db.entity.FitTypeEntity;
import com.renvizo.preview.widget.VideoTransitionParamView;

/**
 * Clicks of the photo edit sheet: 0 the delete button takes the fitting of the current tab off the
 * picture; 1 cancel in the Live warning: the transition is not applied, so the panel goes back to
 * "none".
 */
public final class SimulateDaysClear implements View.OnClickListener {
    public final PhotoEditDialogFragment fragment;
    public final int index;

    public SimulateDaysClear(PhotoEditDialogFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (index == 1) {
            VideoTransitionParamView paramView = fragment.videoTransitionParamView;
            if (paramView != null) {
                paramView.selected = true;
                paramView.updateClearIcon();
                paramView.adapter.setSelectedPosition(-1);
            }
            return;
        }
        FitTypeEntity fitType = fragment.currentFitType;
        if (fragment.isDestroyed || fitType == null || fragment.fittingController == null) {
            return;
        }
        // The tab's own delete first (the import sheet's theme tab goes back to no theme); a tab
        // of fittings has its fitting taken off.
        fragment.onFitTypeSelected(fitType);
        if (!fragment.shouldHideFitType(fitType)) {
            fragment.fittingController.updateFitting(fitType.getId(), null);
        }
        fragment.setCurrentSelection(-1);
        fragment.onEditCleared();
        if (fragment.eventListener != null) {
            fragment.eventListener.onEditCleared();
        }
    }
}
