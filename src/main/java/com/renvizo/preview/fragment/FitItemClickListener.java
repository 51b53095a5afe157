package com.renvizo.preview.fragment;

import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.FitTypeEntity;
import com.renvizo.preview.utils.border.FittingConfig;

import java.util.HashMap;

import v4.ItemClickCallback;

/** A fitting (border, watermark) of a fit type tapped: it becomes that type's fit effect. */
public final class FitItemClickListener implements ItemClickCallback<BorderEntity> {
    public final ThemesResourceFragment fragment;
    public final FitTypeEntity fitType;

    public FitItemClickListener(ThemesResourceFragment fragment, FitTypeEntity fitType) {
        this.fragment = fragment;
        this.fitType = fitType;
    }

    @Override
    public void onItemClick(int position, BorderEntity border) {
        if (fragment.controller == null || border == null) {
            return;
        }
        FittingConfig config = new FittingConfig();
        config.setBorderEntity(border);
        config.setFitTypeEntity(fitType);
        config.setResKey(border.getKey());
        config.setTypeId(fitType.getKey());
        config.setInstallPath(border.getInstallPath());
        HashMap<String, FittingConfig> effects = new HashMap<>();
        effects.put(fitType.getKey(), config);
        fragment.controller.updateFitEffects(false, effects);
        fragment.reportFitEffectClick(fitType, true);
        if (fragment.fitListAdapter != null) {
            fragment.fitListAdapter.notifyDataSetChanged();
        }
    }
}
