/*
 * Implements PlayerController as a fixed host for the edit panels under test. getFilterEffect
 * always returns the `effect` field, whatever type id is asked for. getFittingConfigMap returns
 * the `configs` map itself, updateFitting records into `updates`, and refresh counts calls. All
 * other members do nothing or return null or false. A test fills `effect` and `configs` before the
 * panels read them, then checks `updates` and `refreshes` afterwards.
 */
package com.renvizo.testsupport;

import com.renvizo.core.FilterEffect;
import com.renvizo.preview.db.entity.EffectParamEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.event.SwitchThemeEvent;
import com.renvizo.preview.utils.border.FittingConfig;

import java.util.HashMap;
import java.util.Map;

import applelog.LogParams;
import controller.PlayerController;
import edr.EdrReexpParams;

/** A host of the edit panels for tests: it keeps the filter and fittings and records what reaches it. */
public class TestPlayerHost implements PlayerController {
    /**
     * Not final, so a test can swap in its own effect before a panel asks for one.
     */
    public FilterEffect effect = new FilterEffect();
    /**
     * The same map instance is handed out, so anything a panel writes into it is seen directly by
     * the test.
     */
    public final Map<String, FittingConfig> configs = new HashMap<>();
    /**
     * Keyed by fit key, so a second update for the same key replaces the first and only the latest
     * config is kept.
     */
    public final Map<String, FittingConfig> updates = new HashMap<>();
    /**
     * Counts every refresh, whether or not the notify flag is set.
     */
    public int refreshes;

    @Override public void setAdjusting(boolean adjusting) { }
    @Override public void refresh(boolean notify) { refreshes++; }
    @Override public ThemeEntity getCurrentTheme() { return null; }
    @Override public void switchTheme(SwitchThemeEvent event) { }
    @Override public boolean shouldApplyTheme() { return false; }
    @Override public Map<String, FittingConfig> getFittingConfigMap() { return configs; }
    @Override public void updateFitting(String fitKey, FittingConfig config) { updates.put(fitKey, config); }
    @Override public boolean hasExtraTab() { return false; }
    @Override public boolean isLivePhoto() { return false; }
    @Override public boolean isKapiSupported() { return false; }
    @Override public void setLogMode(int logMode) { }
    @Override public LogParams getLogParams() { return null; }
    @Override public void setLogParams(LogParams logParams) { }
    @Override public EdrReexpParams getEdrParams() { return null; }
    @Override public void setEdrParams(EdrReexpParams edrParams) { }
    @Override public EffectParamEntity getEffectParams(String fitTypeId) { return null; }
    /**
     * The type id is ignored: every fit type shares the one effect.
     */
    @Override public FilterEffect getFilterEffect(String fitTypeId) { return effect; }
    @Override public boolean isParamChanged() { return false; }
    @Override public void onParamPanelHidden() { }
    @Override public void onSubMenuShown(int height) { }
    @Override public void onSubMenuHidden() { }
    @Override public void onBorderEditShown(int height) { }
    @Override public void onBorderEditHidden() { }
}
