package com.renvizo.preview;

import androidx.fragment.app.Fragment;

import com.renvizo.core.FilterEffect;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.db.entity.EffectParamEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.dialog.AiPlayerDialogFragment;
import com.renvizo.preview.dialog.PhotoEditDialogFragment;
import com.renvizo.preview.event.SwitchThemeEvent;
import com.renvizo.preview.utils.border.FittingConfig;

import java.util.Map;

import applelog.LogParams;
import controller.PlayerController;
import edr.EdrReexpParams;

/**
 * The import editor as host of its edit sheet (ImportPhotoEditDialogFragment): a theme picked in
 * the sheet goes on the current media, a fitting becomes its border, the parameter panel drives the
 * media's effects, an opening panel shrinks the preview above it, a confirmed AI effect starts
 * the AI task on the current media, and a picked transition goes on the current media's video.
 */
public final class ImportEditSheetHost implements PlayerController, PhotoEditDialogFragment.PhotoEditEventListener {
    public final ImportEditActivityV2 activity;
    public LogParams logParams;
    public EdrReexpParams edrParams;
    public int logMode;

    public ImportEditSheetHost(ImportEditActivityV2 activity) {
        this.activity = activity;
    }

    @Override
    public void setAdjusting(boolean adjusting) {
        activity.isAdjusting = adjusting;
    }

    @Override
    public void refresh(boolean notify) {
        activity.glView.requestRender();
    }

    @Override
    public ThemeEntity getCurrentTheme() {
        return activity.currentTheme;
    }

    @Override
    public void switchTheme(SwitchThemeEvent event) {
        MediaEffectInfo info = activity.currentEffectInfo != null ? activity.currentEffectInfo : new MediaEffectInfo();
        info.mThemeEntity = event.themeEntity;
        activity.applyMediaEffect(info, false);
    }

    @Override
    public boolean shouldApplyTheme() {
        return true;
    }

    @Override
    public Map<String, FittingConfig> getFittingConfigMap() {
        return activity.currentEffectInfo != null ? activity.currentEffectInfo.mFittingConfigMap : null;
    }

    @Override
    public void updateFitting(String fitKey, FittingConfig fittingConfig) {
        activity.handleUpdateBorder(fitKey, fittingConfig);
    }

    @Override
    public boolean hasExtraTab() {
        return true;
    }

    @Override
    public boolean isLivePhoto() {
        return activity.getCurrentPhoto().isLiveType();
    }

    @Override
    public boolean isKapiSupported() {
        return false;
    }

    @Override
    public void setLogMode(int logMode) {
        this.logMode = logMode;
    }

    @Override
    public LogParams getLogParams() {
        return logParams;
    }

    @Override
    public void setLogParams(LogParams logParams) {
        this.logParams = logParams;
    }

    @Override
    public EdrReexpParams getEdrParams() {
        return edrParams;
    }

    @Override
    public void setEdrParams(EdrReexpParams edrParams) {
        this.edrParams = edrParams;
    }

    @Override
    public EffectParamEntity getEffectParams(String fitTypeId) {
        Map<String, FittingConfig> configs = getFittingConfigMap();
        FittingConfig config = configs != null ? configs.get(fitTypeId) : null;
        return config != null ? config.getEffectParamEntity() : null;
    }

    @Override
    public FilterEffect getFilterEffect(String fitTypeId) {
        return activity.borderCache.get(fitTypeId);
    }

    @Override
    public boolean isParamChanged() {
        return false;
    }

    @Override
    public void onParamPanelHidden() {
        scalePreview(0);
    }

    @Override
    public void onSubMenuShown(int height) {
        scalePreview(height);
    }

    @Override
    public void onSubMenuHidden() {
        scalePreview(0);
    }

    @Override
    public void onBorderEditShown(int height) {
        scalePreview(height);
    }

    @Override
    public void onBorderEditHidden() {
        scalePreview(0);
    }

    /** The preview shrinks to the room left above a panel of {@code height} px (0: back to full size). */
    private void scalePreview(int height) {
        float scale = height > 0 ? activity.getScale(height) : 1.0F;
        activity.glContainer.animate().scaleX(scale).scaleY(scale).setDuration(300L).start();
    }

    /** The AI effect panel was confirmed: the effect picked there is made on the current media. */
    @Override
    public void onPanelClosed() {
        PhotoEditDialogFragment sheet = activity.photoEditDialog;
        if (sheet == null) {
            return;
        }
        Fragment fragment = sheet.getChildFragmentManager().findFragmentById(R.id.fl_sub_menu_content);
        if (fragment instanceof AiPlayerDialogFragment && ((AiPlayerDialogFragment) fragment).selectedIndex >= 0) {
            AiPlayerDialogFragment aiPanel = (AiPlayerDialogFragment) fragment;
            activity.startAiEffect(aiPanel.type, aiPanel.selectedKey);
        }
    }

    /** The transition panel picked a transition (null: cleared): it goes on the current media. */
    @Override
    public void onTransitionChanged(String transitionId) {
        activity.applyVideoTransition(transitionId);
    }

    @Override
    public void onEffectTabClick() {
    }

    @Override
    public void onLogoTabClick() {
    }

    @Override
    public void onBorderTabClick() {
    }

    /** The sheet closed itself (it had no tabs): the editor no longer syncs it. */
    @Override
    public void onDismiss() {
        activity.photoEditDialog = null;
    }
}
