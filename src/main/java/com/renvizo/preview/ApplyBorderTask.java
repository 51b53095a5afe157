/*
 * Applies a path-keyed map of fitting configs to the edit screen on the UI thread. It stores the
 * map on the current item, and may copy the current effect to every other item. It then rebuilds
 * the renderer's fitting effects from configs that carry effect content and hands configs that
 * carry borders to the BorderHelper. It loads or clears the outer border and queues thumbnail
 * rendering. Finally it posts ApplyBorderCallback, which builds the sticker overlays once the
 * container has been measured. The activity's fields are read and changed directly, so this must
 * run on the UI thread, as handleApplyBorder arranges.
 */
package com.renvizo.preview;

import android.text.TextUtils;

import com.renvizo.common.album.entity.Photo;
import com.renvizo.preview.bean.EffectContentItem;
import com.renvizo.preview.bean.frame.OutBorderBean;
import com.renvizo.preview.utils.ExifUtils;
import com.renvizo.preview.utils.border.FittingConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.renvizo.core.CallbackRegistry;
import com.renvizo.core.FilterEffect;
import com.renvizo.common.utils.FileUtils;

import logger.AppLogger;

public final class ApplyBorderTask implements Runnable {
    public final Map map;
    /**
     * When true, run empties itemContainer and the helper's border views before rebinding, so no
     * old border views stay behind.
     */
    public final boolean needRemoveView;
    /**
     * Passed to updateOutBorder as onlyBorder; when true the outer border is set without an
     * immediate requestRender.
     */
    public final boolean skipRender;
    /**
     * May be null; ApplyBorderCallback runs it only after the overlays are applied.
     */
    public final Runnable onComplete;
    public final ImportEditActivity activity;

    public ApplyBorderTask(ImportEditActivity activity, Map map, boolean needRemoveView,
                           boolean skipRender, Runnable onComplete) {
        this.activity = activity;
        this.map = map;
        this.needRemoveView = needRemoveView;
        this.skipRender = skipRender;
        this.onComplete = onComplete;
    }

    @Override
    public final void run() {
        // Read once up front because the block below clears mPendingApplyAll, yet the flag still
        // chooses the render path at the end.
        boolean applyAll = activity.mPendingApplyAll;
        Map<String, FittingConfig> fittingBeans;
        if (activity.mCurrMediaEffectInfo != null) {
            // The map becomes the current item's fitting state, so copies made just below for
            // other items carry it too.
            activity.mCurrMediaEffectInfo.mFittingConfigMap = fittingBeans = map;
            // 全部应用
            if (applyAll) {
                // The current item is matched by path, so entries for other items are replaced
                // with copies of the current effect info, while the current item keeps its own
                // object.
                if (activity.mCurrentPosition < activity.mAllPhotos.size()) {
                    Photo photo = activity.mAllPhotos.get(activity.mCurrentPosition);
                    for (Photo media : activity.mAllPhotos) {
                        if (media.path.equals(photo.path)) {
                            continue;
                        }
                        activity.mPreviewMap.put(media.path, activity.mCurrMediaEffectInfo.copyTheme(null));
                    }
                }

                // The pending request is consumed here, so a later border change does not spread
                // to other items again.
                activity.mPendingApplyAll = false;
                activity.mHasApplyAll = true;
            }
        }
        // 生成新的配置
        HashMap<String, FittingConfig> borderMap = new HashMap<>();  // 边框
        HashMap<String, FittingConfig> effectMap = new HashMap<>();   // 开启视频效果
        // A config can land in both maps: for example, one with a border and effect content goes
        // to borderMap and effectMap under the same key.
        for (Map.Entry<String, FittingConfig> entry : (fittingBeans = map).entrySet()) {
            if (entry == null) {
                continue;
            }
            FittingConfig fittingConfig = entry.getValue();
            if (fittingConfig == null) {
                continue;
            }
            if (fittingConfig.hasBorder()) {
                borderMap.put(entry.getKey(), entry.getValue());
            }
            if (fittingConfig.hasEffectContentItem()) {
                effectMap.put(entry.getKey(), entry.getValue());
            }
        }
        CallbackRegistry filtersAndStickers = activity.previewView.getPreviewRender().callbackRegistry;
        // Every fitting effect from the previous call leaves the render registry before the new
        // set is built, so removed or changed configs leave no stale effects.
        if (!activity.mFittingRenders.isEmpty()) {
            // 先移除所有调色板
            for (Map.Entry<String, FilterEffect> entry : activity.mFittingRenders.entrySet()) {
                FilterEffect effect = entry.getValue();
                if (effect == null) {
                    continue;
                }
                filtersAndStickers.remove(effect);
            }
        }
        activity.mFittingRenders.clear();
        // 添加新的
        if (!effectMap.isEmpty()) {
            for (Map.Entry<String, FittingConfig> entry : effectMap.entrySet()) {
                FittingConfig fittingConfig = entry.getValue();
                if (fittingConfig == null) {
                    continue;
                }
                EffectContentItem contentItem = fittingConfig.getEffectContentItem();   // 配置
                // Configs without content or with an empty preview add no effect, and neither does
                // a null from parseEffect.
                if (contentItem == null || TextUtils.isEmpty(contentItem.getPreview())) {
                    continue;
                }
                String key = entry.getKey();  // key 取的path
                FilterEffect effect = ExifUtils.parseEffect(fittingConfig.getInstallPath(), key);
                if (effect == null) {
                    continue;
                }
                activity.mFittingRenders.put(key, effect);
                ImportEditActivity.applyFittingParams(activity, effect, fittingConfig);
                // The registry is checked first, so an effect is never added twice.
                if (!filtersAndStickers.effects.contains(effect)) {
                    filtersAndStickers.add(effect);
                }
                AppLogger.i(ImportEditActivity.TAG, "add fit ", null);
            }
        }
        boolean removeAllView = needRemoveView;
        AppLogger.i(ImportEditActivity.TAG, "needRemoveView = " + removeAllView + ", fittingConfigMap = " + (fittingBeans = map) + ",mCurrMediaEffectInfo = " + activity.mCurrMediaEffectInfo, null);
        activity.mBorderHelper.setFittingConfigs(borderMap);
        if (removeAllView) {
            activity.itemContainer.removeAllViews();
            activity.mBorderHelper.clearBorderViews();
        }
        activity.mBorderHelper.bindContainer(activity.itemContainer);
        // The helper holds a fitting config: the outer border JSON is read from that config's
        // install path and applied; an empty name leaves the current outer border in place.
        if (activity.mBorderHelper.fittingConfig != null) {
            String outBorderName = activity.mBorderHelper.findOutBorderName(activity.mCurrVideoRatio, 2);
            AppLogger.i(ImportEditActivity.TAG, "applyBorder outBorderName = " + outBorderName + ",mCurrVideoRatio = " + activity.mCurrVideoRatio, null);
            FittingConfig fittingConfig = activity.mBorderHelper.fittingConfig;
            if (!TextUtils.isEmpty(outBorderName)) {
                String jsonConfig = FileUtils.readFile(fittingConfig.getInstallPath() + File.separator + outBorderName, "utf-8");
                OutBorderBean outBorderBean = activity.mFittingGson.fromJson(jsonConfig, OutBorderBean.class);
                AppLogger.i(ImportEditActivity.TAG, "applyBorder outborder config = " + jsonConfig, null);
                activity.updateOutBorder(outBorderBean, skipRender);
            }
        } else {
            activity.resetOuterBorder();
            AppLogger.d(ImportEditActivity.TAG, "applyBorder resetOuterBorder = ");
            if (activity.previewView.getPreviewRender().isReady()) {
                activity.resetOuterBorder();
            }
        }

        // 应用比例
        activity.mBorderHelper.updateRatio(activity.mCurrVideoRatio);
        // Apply-all re-renders the cover thumbnails, while a single change re-renders only the
        // current item's effect.
        if (applyAll) {
            activity.renderItemBitmap();
        } else {
            activity.renderMediaEffect();
        }
        // Posting through the view defers applyBorderToItem to a later UI message, after this one,
        // so the container's size can be read after the views bound above are laid out.
        activity.originImage.post(new ApplyBorderCallback(this));
    }
}
