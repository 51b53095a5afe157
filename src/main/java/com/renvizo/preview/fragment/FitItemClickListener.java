package com.renvizo.preview.fragment;

import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.FitTypeEntity;
import com.renvizo.preview.utils.FittingConfigFactory;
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
        // With the border's description (config.json) from its files, as the skin lays it out
        FittingConfig config;
        try {
            config = FittingConfigFactory.create(border.getInstallPath(), border, fragment.controller.getSelectedTheme() == null
                    ? null : fragment.controller.getSelectedTheme().getKey());
        } catch (Exception e) {
            return;
        }
        config.setFitTypeEntity(fitType);
        config.setTypeId(fitType.getKey());
        HashMap<String, FittingConfig> effects = new HashMap<>();
        effects.put(fitType.getKey(), config);
        fragment.controller.updateFitEffects(false, effects);
        fragment.reportFitEffectClick(fitType, true);
        if (fragment.fitListAdapter != null) {
            fragment.fitListAdapter.notifyDataSetChanged();
        }
    }
}
