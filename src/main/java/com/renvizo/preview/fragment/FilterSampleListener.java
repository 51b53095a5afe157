package com.renvizo.preview.fragment;

import com.renvizo.preview.db.entity.ThemeEntity;

/** "Use now" on a filter's samples applies that filter and closes the sheet. */
public final class FilterSampleListener implements FilterSampleFragment.CaptureListener {
    public final ThemesResourceFragment fragment;
    public final ThemeEntity theme;

    public FilterSampleListener(ThemesResourceFragment fragment, ThemeEntity theme) {
        this.fragment = fragment;
        this.theme = theme;
    }

    @Override
    public void onCaptureClick() {
        if (fragment.isAdded()) {
            fragment.selectTheme(theme, fragment.currBord);
            fragment.dismissSafely();
        }
    }
}
