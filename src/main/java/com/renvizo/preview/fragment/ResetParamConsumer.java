/*
 * Consumes the theme emitted after a reset. While the fragment is attached, it hands the
 * controller an empty fit-effect map, clears the fit-type adapter's selection and redraws that
 * list. Neither the emitted theme nor the stored one is read.
 */
package com.renvizo.preview.fragment;

import com.renvizo.preview.db.entity.ThemeEntity;

import java.util.HashMap;

import io.reactivex.functions.Consumer;

/** After a reset the host drops the theme's fit effects and the fit types show their defaults. */
public final class ResetParamConsumer implements Consumer<ThemeEntity> {
    public final ThemesResourceFragment fragment;
    public final ThemeEntity theme;

    public ResetParamConsumer(ThemesResourceFragment fragment, ThemeEntity theme) {
        this.fragment = fragment;
        this.theme = theme;
    }

    @Override
    public void accept(ThemeEntity reset) {
        if (!fragment.isAdded()) {
            return;
        }
        if (fragment.controller != null) {
            // A new empty map leaves no fit effects in place; each null check lets either part be
            // skipped on its own.
            fragment.controller.updateFitEffects(true, new HashMap<>());
        }
        if (fragment.fitTypeAdapter != null) {
            // Null ids clear the selection, and notifyDataSetChanged redraws every row because any
            // of them may change.
            fragment.fitTypeAdapter.setSelectedIds(null);
            fragment.fitTypeAdapter.notifyDataSetChanged();
        }
    }
}
