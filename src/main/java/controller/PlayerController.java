package controller;

import com.renvizo.preview.db.entity.EffectParamEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.event.SwitchThemeEvent;
import com.renvizo.preview.utils.border.FittingConfig;

import java.util.Map;

import applelog.LogParams;
import edr.EdrReexpParams;

/**
 * The host of the photo edit sheet (PhotoEditDialogFragment and its import variant): the picture
 * being edited with its theme and fittings, the Kapi log/EDR look, and the notices the sheet sends
 * as its panels open and close so the host can move its preview. As a player it is told while a
 * parameter is dragged and asked to render again after each change.
 */
public interface PlayerController extends player.PlayerController {
    ThemeEntity getCurrentTheme();

    void switchTheme(SwitchThemeEvent event);

    /** A theme that finishes downloading in the sheet's theme tab is applied (else only marked). */
    boolean shouldApplyTheme();

    /** The fittings applied now, by fit-type id. */
    Map<String, FittingConfig> getFittingConfigMap();

    void updateFitting(String fitKey, FittingConfig fittingConfig);

    /** The import editor adds a tab of its own before the remote fit types. */
    boolean hasExtraTab();

    boolean isLivePhoto();

    /** The Kapi log tab and its panels are offered. */
    boolean isKapiSupported();

    void setLogMode(int logMode);

    LogParams getLogParams();

    void setLogParams(LogParams logParams);

    EdrReexpParams getEdrParams();

    void setEdrParams(EdrReexpParams edrParams);

    /** The stored parameters of the effect of {@code fitTypeId}, or null. */
    EffectParamEntity getEffectParams(String fitTypeId);

    /** The effect that renders fit type {@code fitTypeId}, which the parameter panel drives; or null. */
    com.renvizo.core.FilterEffect getFilterEffect(String fitTypeId);

    /** The effect parameters changed since the parameter panel last loaded them. */
    boolean isParamChanged();

    void onParamPanelHidden();

    void onSubMenuShown(int height);

    void onSubMenuHidden();

    void onBorderEditShown(int height);

    void onBorderEditHidden();
}
