/*
 * Applies a whole map of fitting configs, keyed by type id, to the edit screen in one pass. It
 * stores the map on the current effect info. When a save is pending, it also copies that info to
 * every other photo, and each photo keeps its own theme. Each config is then sorted into a border
 * map, a filter map or both. The filter effects held in the shared border cache are removed from
 * the preview's callback registry, and new ones are built from the filter map. The border map goes
 * to the border helper, which applies or clears the outer border. The task then shows the video
 * item or submits the effect task, and posts its completion runnable to the back image's queue.
 */
package com.renvizo.preview;

import android.text.TextUtils;

import applogger.LogMessageBuilder;
import applogger.Logger2;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.utils.FileUtils;
import com.renvizo.core.CallbackRegistry;
import com.renvizo.core.FilterEffect;
import com.renvizo.preview.bean.BaseBorderBean;
import com.renvizo.preview.bean.EffectContentItem;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.bean.frame.OutBorderBean;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.utils.ExifUtils;
import com.renvizo.preview.utils.FittingConfigManager;
import com.renvizo.preview.utils.border.BorderHelper;
import com.renvizo.preview.utils.border.FittingConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public final class ImportEditActivityV2$ApplyFittingTask implements Runnable {

    public final ImportEditActivityV2 activity;
    /**
     * Type id to config; its entries decide both the filter effects and the borders that are
     * applied.
     */
    public final Map fittingConfigMap;
    /**
     * When true, existing item and outer border views are removed before the helper rebinds.
     */
    public final boolean needRemoveView;
    /**
     * Only passed on to applyOutBorder.
     */
    public final boolean notifyRender;
    /**
     * Optional; the posted completion runnable runs it last, and it may be null.
     */
    public final Runnable onDone;

    public ImportEditActivityV2$ApplyFittingTask(ImportEditActivityV2 activity, Map fittingConfigMap, boolean needRemoveView, boolean notifyRender, Runnable onDone) {
        this.activity = activity;
        this.fittingConfigMap = fittingConfigMap;
        this.needRemoveView = needRemoveView;
        this.notifyRender = notifyRender;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        ImportEditActivityV2 activity = this.activity;
        // Read once up front, because the field is cleared below but the final branch still needs
        // the value it had on entry.
        boolean isSaving = activity.isSaving;
        Map fittingConfigMap = this.fittingConfigMap;
        MediaEffectInfo effectInfo = activity.currentEffectInfo;
        if (effectInfo != null) {
            // The passed map itself is stored, not a copy, so later changes to it also show in the
            // effect info.
            effectInfo.mFittingConfigMap = fittingConfigMap;
            if (isSaving) {
                // This guards getCurrentPhoto. When the index is at or past the photo count,
                // nothing is copied, but the saving flags below are still reset.
                if (activity.currentIndex < activity.photos.size()) {
                    Photo currentPhoto = activity.getCurrentPhoto();
                    Iterator it = activity.photos.iterator();
                    while (it.hasNext()) {
                        Photo photo = (Photo) it.next();
                        // The current photo keeps its info. Every other photo gets the result of
                        // copyTheme(null) on the current info, with that photo's old theme entity
                        // put back, or null if it had no info yet.
                        if (!photo.path.equals(currentPhoto.path)) {
                            Map map = activity.effectInfoMap;
                            MediaEffectInfo mediaEffectInfo = (MediaEffectInfo) map.get(photo.path);
                            ThemeEntity themeEntity = mediaEffectInfo != null ? mediaEffectInfo.mThemeEntity : null;
                            MediaEffectInfo copiedInfo = activity.currentEffectInfo.copyTheme(null);
                            copiedInfo.mThemeEntity = themeEntity;
                            map.put(photo.path, copiedInfo);
                        }
                    }
                }
                // Ends the saving pass and marks the outer border as loading.
                activity.isSaving = false;
                activity.isLoadingOutBorder = true;
            }
        }
        // A config with both a border and an effect content item lands in both maps; the warning
        // below logs that case.
        HashMap borderMap = new HashMap();
        HashMap filterMap = new HashMap();
        Iterator it2 = fittingConfigMap.entrySet().iterator();
        Map.Entry entry;
        while (it2.hasNext()) {
            entry = (Map.Entry) it2.next();
            // Null entries and null configs are skipped, so they reach neither map.
            if (entry == null) continue;
            FittingConfig value = (FittingConfig) entry.getValue();
            if (value == null) continue;

            boolean hasBorder = value.hasBorder();
            boolean hasFilter = value.hasEffectContentItem();

            Logger2.info("ImportEditActivityV2",
                    "handleApplyFitting: typeId=" + (String) entry.getKey() + ", hasBorder=" + hasBorder + ", hasFilter=" + hasFilter + ", resKey=" + value.getResKey(),
                    null);

            if (hasBorder) {
                borderMap.put((String) entry.getKey(), (FittingConfig) entry.getValue());
            }
            if (hasFilter) {
                filterMap.put((String) entry.getKey(), (FittingConfig) entry.getValue());
            }

            if (hasBorder && hasFilter) {
                Logger2.warn("ImportEditActivityV2",
                        "handleApplyFitting: *** DOUBLE RENDER RISK *** typeId=" + (String) entry.getKey()
                                + " is in BOTH borderMap and filterMap! VeFilterEffect(GL) + VeStickerEffect(BorderView bitmap) will both render!",
                        null);
            }
        }

        CallbackRegistry registry = activity.glView.getPreviewRender().callbackRegistry;
        Map<String, FilterEffect> cache = activity.borderCache;
        // Every effect from the previous apply is unregistered before the cache is cleared, so
        // effects for type ids missing from the new map do not stay registered.
        if (!cache.isEmpty()) {
            for (FilterEffect effect : cache.values()) {
                if (effect != null) {
                    registry.remove(effect);
                }
            }
        }
        cache.clear();
        if (!filterMap.isEmpty()) {
            Iterator<Map.Entry<String, FittingConfig>> filterIt = filterMap.entrySet().iterator();
            while (filterIt.hasNext()) {
                Map.Entry<String, FittingConfig> filterEntry = filterIt.next();
                FittingConfig value = filterEntry.getValue();
                if (value == null) continue;
                EffectContentItem item = value.getEffectContentItem();
                if (item == null) continue;
                // Only configs whose effect item has a non-empty preview get a filter effect; the
                // others get no cache entry.
                if (TextUtils.isEmpty(item.getPreview())) continue;

                String key = filterEntry.getKey();
                // Built from the config's install path. A null result leaves this type id out of
                // both the cache and the registry.
                FilterEffect effect = ExifUtils.parseEffect(value.getInstallPath(), key);
                if (effect == null) continue;

                cache.put(key, effect);
                ImportEditActivityV2.applyUniformParams(activity, effect, value);
                FittingConfig.DependsConfig dependsConfig = value.getDependsConfig();
                if (dependsConfig != null) {
                    FittingConfig.DependsEditConfig editConfig = dependsConfig.editConfig;
                    if (editConfig != null) {
                        if (editConfig.isLightLeakage()) {
                            // Seed order: the config's own seed if positive, else the seed saved
                            // in preferences, else a new random one. A new seed is saved, so on
                            // the first run with nothing stored a value is picked and stored, and
                            // the next apply reads it back.
                            int savedSeed = value.getRandomSeed();
                            if (savedSeed <= 0) {
                                FittingConfigManager manager = FittingConfigManager.getInstance();
                                savedSeed = manager.store.preferences.getInt("light_leak_random_seed", 0);
                            }
                            androidx.paging.AppHelpers.logInfo("handleApplyFitting_seed = ", savedSeed, "ImportEditActivityV2", null);
                            if (savedSeed <= 0) {
                                // nextInt(MAX_VALUE - 1) yields 0..MAX_VALUE-2, so adding one
                                // keeps the seed in 1..MAX_VALUE-1, always positive.
                                savedSeed = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
                                FittingConfigManager manager2 = FittingConfigManager.getInstance();
                                manager2.store.putInt("light_leak_random_seed", savedSeed);
                            }

                            // The same seed goes to the config and to the effect so that both hold
                            // one value.
                            value.setRandomSeed(savedSeed);
                            effect.randomSeed = savedSeed;
                            effect.setLightLeakEnabled(true);
                        }
                    }
                }
                // Skips the add when the registry already holds this effect, so it is never
                // registered twice.
                if (!registry.effects.contains(effect)) {
                    registry.add(effect);
                }
                Logger2.info("ImportEditActivityV2", "add fit ", null);
            }
        }
        boolean needRemoveView = this.needRemoveView;
        Logger2.info("ImportEditActivityV2",
                "needRemoveView = " + needRemoveView + ", fittingConfigMap = " + borderMap + ",mCurrMediaEffectInfo = " + activity.currentEffectInfo,
                null);
        BorderHelper borderHelper = activity.borderController;
        // Only configs that have a border reach the helper; filter-only configs were handled
        // through the registry above.
        borderHelper.setFittingConfigs(borderMap);
        // When asked, all item and outer border views are dropped before the helper binds to the
        // item container again.
        if (needRemoveView) {
            activity.itemContainer.removeAllViews();
            activity.outerBorderContainer.removeAllViews();
            borderHelper.clearBorderViews();
        }
        borderHelper.bindContainer(activity.itemContainer);
        BaseBorderBean currentBorder = borderHelper.borderBean;
        if (currentBorder != null) {
            // Looks up the outer border file name for the current border index.
            String outerBorderName = borderHelper.findOutBorderName(activity.borderIndex, 2);
            cn.fly.commons.LogHelpers.appendAndLogDebug(LogMessageBuilder.builder("applyBorder outBorderName = ", outerBorderName, ",mCurrVideoRatio = "), activity.borderIndex,
                    "ImportEditActivityV2", null);
            FittingConfig fittingConfig = borderHelper.fittingConfig;
            // A config with no resource key that still reports an outer border clears the border,
            // but only when the preview renderer is ready.
            if (fittingConfig.getResKey() == null && fittingConfig.hasOutBorder()) {
                Logger2.error("ImportEditActivityV2", "applyBorder resetOuterBorder = ");
                if (activity.glView.getPreviewRender().isReady()) {
                    activity.clearBorder();
                    activity.clearBorder();
                }
            } else if (!TextUtils.isEmpty(outerBorderName)) {
                // The outer border description is read as UTF-8 JSON from the install directory
                // and parsed with the activity's Gson. A null bean falls back to the same clear
                // condition as above.
                String outerBorderConfig = FileUtils.read(fittingConfig.getInstallPath() + File.separator + outerBorderName, "utf-8");
                OutBorderBean outBorderBean = activity.gson.fromJson(outerBorderConfig, OutBorderBean.class);
                androidx.paging.AppHelpers.logDebug("applyBorder outborder config = ", outerBorderConfig, "ImportEditActivityV2");
                if (outBorderBean != null) {
                    activity.applyOutBorder(outBorderBean, fittingConfig, notifyRender);
                } else if (fittingConfig.getResKey() == null && fittingConfig.hasOutBorder() && activity.glView.getPreviewRender().isReady()) {
                    activity.clearBorder();
                    activity.clearBorder();
                }
            }
        } else {
            // With no current border bean, the border is cleared at once, and once more if the
            // preview renderer is ready.
            activity.clearBorder();
            Logger2.error("ImportEditActivityV2", "applyBorder resetOuterBorder = ");
            if (activity.glView.getPreviewRender().isReady()) {
                activity.clearBorder();
            }
        }
        // Runs after every branch above, even when currentBorder is null.
        borderHelper.updateRatio(activity.applyBorderRatio(currentBorder));
        // Uses the saving flag captured on entry, not the field that was reset earlier.
        if (isSaving) {
            activity.showVideoItem();
        } else {
            activity.submitEffectTask();
        }
        // Posting to the back image's queue runs the completion after work already queued there;
        // it shows the video item again and then calls onDone.
        activity.backImage.post(new ImportEditActivityV2$ApplyFittingTask$ApplyFittingDone(this));
    }
}
