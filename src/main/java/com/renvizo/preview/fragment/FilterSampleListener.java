package com.renvizo.preview.fragment;

import com.renvizo.preview.db.entity.ThemeEntity;

import java.util.List;

/**
 * "Use now" on a filter's samples picks that filter in the sheet as a tap on its row does: it is
 * downloaded if needed and applied to the camera.
 */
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
            int position = indexOf(fragment.freeThemes);
            if (position >= 0) {
                fragment.onItemClick(position, 0);
            } else {
                fragment.onItemClick(indexOf(fragment.vipThemes), 1);
            }
        }
    }

    private int indexOf(List<ThemeEntity> themes) {
        for (int i = 0; i < themes.size(); i++) {
            if (themes.get(i).getKey().equals(theme.getKey())) {
                return i;
            }
        }
        return -1;
    }
}
