/*
 * Indexes the loaded themes by key in the control fragment's themeDatabase map, then updates the
 * theme shown for one media item. That order means the update sees the filled map.
 */
package com.renvizo.preview.fragment;

import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.db.entity.ThemeEntity;

import java.util.List;

import io.reactivex.functions.Consumer;

/** Fills the control fragment's theme table from the database, then shows the item's theme. */
public final class ThemeLoadedConsumer implements Consumer<List<ThemeEntity>> {
    private final MediaControlFragment fragment;
    private final MediaEntity entity;

    public ThemeLoadedConsumer(MediaControlFragment fragment, MediaEntity entity) {
        this.fragment = fragment;
        this.entity = entity;
    }

    @Override
    public void accept(List<ThemeEntity> themes) {
        for (ThemeEntity theme : themes) {
            // A later theme with the same key replaces an earlier one. Entries already in the map
            // stay unless a key overwrites them.
            fragment.themeDatabase.put(theme.getKey(), theme);
        }
        fragment.updateTheme(entity);
    }
}
