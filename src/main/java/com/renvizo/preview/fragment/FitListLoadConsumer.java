/*
 * Turns a list of borders into a map of FittingConfig objects and passes it to the controller's
 * updateFitEffects with true, then refreshes the fit list. Each config is built from the border's
 * install path and the selected theme's key. A border whose config cannot be built is logged and
 * skipped instead of failing the whole load.
 */
package com.renvizo.preview.fragment;

import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.utils.FittingConfigFactory;
import com.renvizo.preview.utils.border.BorderHelper;
import com.renvizo.preview.utils.border.FittingConfig;

import android.util.Log;

import java.util.HashMap;
import java.util.List;

import io.reactivex.functions.Consumer;

/** The theme's selected fittings become the host's fit effects (keyed by fitting key). */
public final class FitListLoadConsumer implements Consumer<List<BorderEntity>> {
    public final ThemesResourceFragment fragment;

    public FitListLoadConsumer(ThemesResourceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(List<BorderEntity> borders) {
        // A result that arrives after the fragment is detached, or while the controller is null,
        // is dropped.
        if (!fragment.isAdded() || fragment.controller == null) {
            return;
        }
        HashMap<String, FittingConfig> effects = new HashMap<>();
        ThemeEntity theme = fragment.controller.getSelectedTheme();
        for (BorderEntity border : borders) {
            // With the border's description (config.json) from its files, as the skin lays it out
            FittingConfig config;
            try {
                config = FittingConfigFactory.create(border.getInstallPath(), border, theme == null ? null : theme.getKey());
            } catch (Exception e) {
                Log.e("FitListLoadConsumer", "Could not read the fitting config of " + border.getKey(), e);
                continue;
            }
            // Every outer-border config shares OUT_BORDER_TYPE, so when several borders have one,
            // only the last in list order stays in the map.
            effects.put(config.hasOutBorder() ? BorderHelper.OUT_BORDER_TYPE : border.getKey(), config);
        }
        fragment.controller.updateFitEffects(true, effects);
        if (fragment.fitListAdapter != null) {
            fragment.fitListAdapter.notifyDataSetChanged();
        }
    }
}
