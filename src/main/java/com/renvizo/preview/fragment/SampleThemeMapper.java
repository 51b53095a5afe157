/*
 * Resolves a compose theme's sub filters into stored theme rows before the sample page uses the
 * theme. The theme passed in is filled in place and returned, so SampleThemeConsumer can build one
 * page per entry of its sub theme list.
 */
package com.renvizo.preview.fragment;

import com.renvizo.preview.db.entity.ThemeEntity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Function;
import resourcedao.FittingCustomParamsDao;

/** The sample page's theme as stored; a compose theme gets its sub filters read from the theme table. */
public final class SampleThemeMapper implements Function<ThemeEntity, ThemeEntity> {
    public final FilterSampleFragment fragment;
    public final FittingCustomParamsDao dao;

    public SampleThemeMapper(FilterSampleFragment fragment, FittingCustomParamsDao dao) {
        this.fragment = fragment;
        this.dao = dao;
    }

    @Override
    public ThemeEntity apply(ThemeEntity theme) {
        // This runs at most once per theme object. A sub theme list that is already set is kept,
        // and a compose theme with no sub filter list is returned unchanged.
        if (theme.isComposeTheme() && theme.getSubThemeList() == null && theme.getSubFilterList() != null) {
            List<ThemeEntity> subThemes = new ArrayList<>();
            for (String key : theme.getSubFilterKeyList()) {
                ThemeEntity sub = dao.getThemeByKey(key);
                // Keys with no stored theme are dropped, so the list can be shorter than the key
                // list, or even empty.
                if (sub != null) {
                    subThemes.add(sub);
                }
            }
            theme.setSubThemeList(subThemes);
        }
        return theme;
    }
}
