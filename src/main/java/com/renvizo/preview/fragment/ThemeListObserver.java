/*
 * Passes each non-null theme list from the view model to ThemesResourceFragment.updateThemeList,
 * with false and null as its other arguments. Lists that arrive while the fragment is detached are
 * skipped.
 */
package com.renvizo.preview.fragment;

import androidx.lifecycle.Observer;

import com.renvizo.preview.db.entity.ThemeEntity;

import java.util.List;

/** The theme list the view model loaded fills the sheet's lists. */
public final class ThemeListObserver implements Observer<List<ThemeEntity>> {
    public final ThemesResourceFragment fragment;

    public ThemeListObserver(ThemesResourceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(List<ThemeEntity> themes) {
        if (themes != null && fragment.isAdded()) {
            ThemesResourceFragment.updateThemeList(fragment, themes, false, null);
        }
    }
}
