/*
 * Applies one fitting config for a single type id, unlike the task that applies a whole map. It
 * stores the config in the current effect info's map. It then builds or reuses the cached filter
 * effect for that type id, or drops the cached one when the config has no effect item. It updates
 * the border when the config has one, or when its resource key is null or a no-fit key. It posts a
 * render runnable, submits the effect task when there is something to apply, copies the current
 * effect info into the per-photo map and marks the screen as edited.
 */
package com.renvizo.preview;

import android.text.TextUtils;

import applogger.LogMessageBuilder;
import applogger.Logger2;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.core.FilterEffect;
import com.renvizo.preview.bean.EffectContentItem;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.utils.ExifUtils;
import com.renvizo.preview.utils.FittingConfigManager;
import com.renvizo.preview.utils.border.FittingConfig;
import loghelper.ConcatLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class ImportEditActivityV2$UpdateBorderTask implements Runnable {

    public final ImportEditActivityV2 activity;
    public final String typeId;
    public final FittingConfig fittingConfig;

    public ImportEditActivityV2$UpdateBorderTask(ImportEditActivityV2 activity, String typeId, FittingConfig fittingConfig) {
        this.activity = activity;
        this.typeId = typeId;
        this.fittingConfig = fittingConfig;
    }

    @Override
    public final void run() {
        ImportEditActivityV2 activity = this.activity;
        String typeId = this.typeId;
        FittingConfig fittingConfig = this.fittingConfig;

        // 1. 持久化 fittingConfig 到 mCurrMediaEffectInfo
        if (activity.currentEffectInfo != null) {
            Map<String, FittingConfig> configMap = activity.currentEffectInfo.mFittingConfigMap;
            if (configMap == null) {
                // Created on demand, so the first update on a new effect info still records the
                // config.
                configMap = new HashMap<>();
                activity.currentEffectInfo.mFittingConfigMap = configMap;
            }
            // Replaces any earlier config for the same type id.
            configMap.put(typeId, fittingConfig);
        } else {
            Logger2.warn("ImportEditActivityV2", "handleUpdateBorder: mCurrMediaEffectInfo is NULL!", null);
        }

        // 2. 处理滤镜效果（VeFilterEffect）
        boolean addedVeFilterEffect = false;
        EffectContentItem effectContentItem = fittingConfig.getEffectContentItem();
        Map<String, FilterEffect> effectCache = activity.borderCache;
        if (effectContentItem != null) {
            String preview = effectContentItem.getPreview();
            Logger2.info("ImportEditActivityV2",
                    LogMessageBuilder.build("preview = ", preview, ", typeId = ", typeId),
                    null);
            // An empty preview leaves any cached effect in place and registered; only a null
            // effect item removes it.
            if (!TextUtils.isEmpty(preview)) {
                FilterEffect cachedEffect = (FilterEffect) effectCache.get(typeId);
                String installPath = fittingConfig.getInstallPath();
                // On a cache hit the effect is reused and only its resource path is changed; on a
                // miss a new effect is parsed.
                if (cachedEffect == null) {
                    androidx.paging.AppHelpers.logInfo("buildFilterByPath path = ", installPath, "ImportEditActivityV2", null);
                    FilterEffect newEffect = ExifUtils.parseEffect(installPath, typeId);
                    // Returning here also skips the border update, the render post, the sync and
                    // the edited flag below.
                    if (newEffect == null) {
                        ConcatLogger.log("handleUpdateBorder: buildFilterByPath returned null, path=", installPath,
                                "ImportEditActivityV2", null);
                        return; // 滤镜没加载起来 → 跳过
                    }
                    effectCache.put(typeId, newEffect);
                    cachedEffect = newEffect;
                } else {
                    cachedEffect.setResPath(installPath);
                }
                ImportEditActivityV2.applyUniformParams(activity, cachedEffect, fittingConfig);
                FittingConfig.DependsConfig dependsConfig = fittingConfig.getDependsConfig();
                if (dependsConfig != null) {
                    FittingConfig.DependsEditConfig editConfig = dependsConfig.editConfig;
                    if (editConfig != null) {
                        if (editConfig.isLightLeakage()) {
                            // Unlike the whole-map apply, every update draws a new seed in
                            // 1..MAX_VALUE-1 and overwrites the stored one, so no stored seed is
                            // reused here.
                            int seed = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
                            androidx.paging.AppHelpers.logInfo("handleUpdateBorder_seed = ", seed, "ImportEditActivityV2", null);
                            fittingConfig.setRandomSeed(seed);
                            FittingConfigManager.getInstance().store.putInt("light_leak_random_seed", seed);
                            cachedEffect.randomSeed = seed;
                            cachedEffect.setLightLeakEnabled(true);
                        }
                    }
                }
                // A cached effect may already be in coreHolder from an earlier update, so it is
                // added only when absent.
                if (!activity.coreHolder.effects.contains(cachedEffect)) {
                    activity.coreHolder.add(cachedEffect);
                }
                addedVeFilterEffect = true;
                Logger2.debug("ImportEditActivityV2",
                        "handleUpdateBorder: [PATH-1 VeFilterEffect] typeId=" + typeId
                                + ", added VeFilterEffect to mVeEffectCollection", null);
            }
        } else {
            Logger2.info("ImportEditActivityV2", "effectContentItem null", null);
            // A config with no effect item drops this type id's filter from both the cache and
            // coreHolder.
            FilterEffect removedEffect = effectCache.remove(typeId);
            if (removedEffect != null) {
                activity.coreHolder.remove(removedEffect);
            }
        }

        // 3. 处理边框/水印
        boolean willUpdateBorder;
        // Example: a config with no border but a null or no-fit key still calls updateBorder,
        // while any other key with no border leaves the border untouched.
        if (fittingConfig.hasBorder()) {
            activity.updateBorder(typeId, fittingConfig);
            willUpdateBorder = true;
        } else {
            // 通过 resKey 判断是否需要更新边框
            String resKey = fittingConfig.getResKey();
            if (resKey == null || ThemeEntity.isNoFitKey(resKey)) {
                activity.updateBorder(typeId, fittingConfig);
                willUpdateBorder = true;
            } else {
                willUpdateBorder = false;
            }
        }

        Logger2.debug("ImportEditActivityV2",
                "handleUpdateBorder: [PATH-2 BorderView+Sticker] typeId=" + typeId
                        + ", willUpdateBorder=" + willUpdateBorder
                        + ", addedVeFilter=" + addedVeFilterEffect, null);

        if (addedVeFilterEffect && willUpdateBorder) {
            Logger2.warn("ImportEditActivityV2",
                    "handleUpdateBorder: *** DOUBLE RENDER DETECTED *** typeId=" + typeId
                            + " — VeFilterEffect AND BorderView/Sticker both active! This causes duplicate watermark!",
                    null);
        }

        // 4. 延迟触发渲染（等 updateDecoration 创建好 VeStickerEffect 之后）
        activity.applyAllIcon.post(new ImportEditActivityV2$UpdateBorderTask$RenderAfterBorderUpdate(this));

        // 5. 提交效果队列处理
        if (fittingConfig.hasEffectContentItem() || fittingConfig.hasBorder()
                || fittingConfig.hasOutBorder() || fittingConfig.getResKey() == null) {
            // Reached unless the config has no effect item, no border and no outer border, and
            // also has a non-null key.
            activity.submitEffectTask();
        }

        // 6. 同步到媒体信息缓存
        int currentIndex = activity.currentIndex;
        // Checked before getCurrentPhoto; when the check fails, the method only logs and leaves
        // the map unchanged.
        if (currentIndex >= 0 && currentIndex < activity.photos.size()) {
            Photo photo = activity.getCurrentPhoto();
            if (photo == null || activity.currentEffectInfo == null) {
                Logger2.warn("ImportEditActivityV2", "handleUpdateBorder: failed to sync, currentPhoto or mCurrMediaEffectInfo is NULL", null);
            } else {
                // The map gets the current info object itself, so later changes to it also show
                // for this photo.
                activity.effectInfoMap.put(photo.path, activity.currentEffectInfo);
            }
        } else {
            Logger2.warn("ImportEditActivityV2", "handleUpdateBorder: failed to sync, mCurrSelectMediaPos out of bounds", null);
        }

        // 7. 更新 UI 状态
        activity.hasEdited = true;
        // Runs on every path that did not return early, even when neither filter nor border
        // changed.
        activity.applyEffect(0);
        activity.updateApplyAllState();
    }
}
