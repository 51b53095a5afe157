package com.renvizo.preview;

import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.event.SwitchThemeEvent;

import java.util.HashMap;

import controller.ThemeController;

/**
 * The old import editor's host for the theme sheet: a picked theme goes on the current item and is
 * rendered into its preview; the theme's fittings go on as borders. The sheet stays open (import mode).
 */
public class ThemesCallback extends ThemeController {
    public final ImportEditActivity editActivity;

    public ThemesCallback(ImportEditActivity editActivity) {
        super(null);
        this.editActivity = editActivity;
    }

    @Override
    public String getMediaType() {
        return editActivity.mIsPictureMode ? "picture" : "video";
    }

    @Override
    public boolean isImportMode() {
        return true;
    }

    @Override
    public void applySelectTheme(SwitchThemeEvent event) {
        ImportEditActivity a = editActivity;
        a.mCurrTheme = event.themeEntity;
        if (a.mCurrMediaEffectInfo == null) {
            a.mCurrMediaEffectInfo = new MediaEffectInfo();
        }
        a.mCurrMediaEffectInfo.mThemeEntity = event.themeEntity;
        a.mPreviewMap.put(a.mAllPhotos.get(a.mCurrentPosition).path, a.mCurrMediaEffectInfo);
        a.renderMediaEffect();
        a.markApplyAllEnabled();
    }

    @Override
    public void updateFitEffects(boolean reset, HashMap effects) {
        editActivity.handleApplyBorder(effects, reset, null, false);
    }

    @Override
    public ThemeEntity getSelectedTheme() {
        return editActivity.mCurrTheme;
    }

    @Override
    public com.renvizo.core.FilterEffect getFilterEffect(String typeId) {
        return null;
    }

    @Override
    public void onEffectParamChanged(boolean reset) {
        editActivity.renderMediaEffect();
    }
}
