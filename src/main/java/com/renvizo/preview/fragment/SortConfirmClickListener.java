package com.renvizo.preview.fragment;

import android.view.View;

import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.ThemeEntity;

import java.util.ArrayList;

import io.reactivex.schedulers.Schedulers;

/**
 * Confirms a new order: each theme's client position becomes its place in the list, the themes are
 * stored and the "has_sort_device" flag makes the theme lists use that order.
 */
public final class SortConfirmClickListener implements View.OnClickListener {
    public final SortDeviceFragment fragment;

    public SortConfirmClickListener(SortDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.sortChanged) {
            ArrayList<ThemeEntity> themes = new ArrayList<>(fragment.items);
            for (int i = 0; i < themes.size(); i++) {
                themes.get(i).mClientPos = i;
            }
            Schedulers.io().scheduleDirect(() -> {
                for (ThemeEntity theme : themes) {
                    ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao().update(theme);
                }
            });
            fragment.spUtils.putBoolean("has_sort_device", true);
        }
        SortDeviceFragment.trackSortResult(fragment, fragment.sortChanged ? 1 : 0);
        fragment.editMode = false;
        fragment.updateEditState();
    }
}
