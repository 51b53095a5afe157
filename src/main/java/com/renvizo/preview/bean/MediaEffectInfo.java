/*
 * Holds the editing state applied to one media item in preview (theme, borders and fittings, time
 * mark, shot metadata, video transition and AI play or repair results) and produces copies of it
 * for other items. Transition and AI data live in string maps keyed by the KEY_ constants. The
 * setVideoTransitionInfo, setAiPlayInfo and setAiRepairInfo setters fill those maps, and they also
 * move currentEditPath to the newest non-null path. copyEffect is the base copy, copyTheme adds
 * the transition and AI maps, copy adds the original path and collage, and copyEffectWhenApplyAll
 * drops outer-border fittings when a transition is involved. hasEffect and hasOutBorder read the
 * same maps to decide whether anything is applied.
 */
package com.renvizo.preview.bean;

import AppLogger.Logger2;

import com.renvizo.common.album.entity.Photo;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.utils.border.FittingConfig;

import java.util.HashMap;
import java.util.Map;

public class MediaEffectInfo {
    public Map<String, FittingConfig> mFittingConfigMap;//边框配置信息，包含相框，边框等
    /*视频转场信息
    key:value
    transitionThemeKey:转场主题key
    editSourcePath:源文件路径
     */
    public Map<String, String>        mVideoTransitionInfoMap;
    /**
     * Shot metadata strings, carried over by copyEffect, copyEffectWhenApplyAll and
     * copyToExcludeEffect.
     */
    public  String                     mShootIso;
    public  String                     mShootFocalLength;
    public  String                     mShootShutter;
    /**
     * The AI and transition setters overwrite currentEditPath whenever they get a non-null path,
     * and both path getters return it first when it is non-empty.
     */
    public String                     currentMediaType;
    public String                     currentEditPath;
    /** The cloud collage this effect shows, and the id of its cloud operation (CloudTaskManager's task). */
    public com.renvizo.preview.collage.CollageInfo mCollageInfo;
    public String                     mCloudOperationId;

    /**
     * True as soon as either AI map exists, even an empty one; the clear methods null the maps so
     * this turns false again.
     */
    public boolean hasAIEffect() {
        return mAiPlayInfoMap != null || mAiRepairInfoMap != null;
    }

    /**
     * Keys shared by mAiPlayInfoMap and mAiRepairInfoMap; KEY_AI_GAMEPLAY_ID is written only by
     * setAiPlayInfo.
     */
    public static final String KEY_AI_TASK_ID           = "aiTaskID";
    public static final String KEY_AI_RESULT_IMAGE_URL  = "aiResultImageUrl";
    public static final String KEY_AI_LOCAL_PATH        = "aiLocalPath";
    public static final String KEY_AI_GAMEPLAY_ID       = "aiGameplayID";
    public static final String KEY_AI_SELECTED_ITEM_KEY = "aiSelectedItemKey";
    public static final String KEY_AI_DISPLAY_NAME      = "aiDisplayName"; // 用于在UI中显示的选项名称

    public Map<String, String> mAiPlayInfoMap;
    public Map<String, String> mAiRepairInfoMap;

    /**
     * Keys used inside mVideoTransitionInfoMap by setVideoTransitionInfo, getVideoTransitionKey
     * and getEditSourcePath.
     */
    public static final String KEY_TRANSITION_THEME_KEY = "transitionThemeKey";
    public static final String KEY_EDIT_SOURCE_PATH     = "editSourcePath";

    public boolean            mApplyAllStatus;

    public  String             mOriginalPath;
    /**
     * 一级边框
     */
    public  BordBean           mBordBean;
    /**
     * 判断是否应用所有图片时的宽高
     */
    public int                mMediaWidth;
    public int                mMediaHeight;
    /**
     * Set directly or through setMediaRatio, and carried into every copy together with width and
     * height.
     */
    public int                mMediaRatio;
    /**
     * 水印和相框
     */
    public ThemeEntity        mThemeEntity;
    /**
     * 滤镜和贴纸
     */
    public  ThemeDownloadBean  mThemeDownloadBean;
    /**
     * 水印时间，-1的话是没有时间水印
     */
    public  long               mTimeMarkMills = -1;
    /**
     * 水印时间样式
     */
    public  int                mTimeMarkMode = -1;

    /**
     * Full copy: effects plus transition and AI maps, keeping a copy of this theme, with the
     * original path, the cloud collage and its operation id.
     */
    public MediaEffectInfo copy() {
        // copyTheme(null) copies this object's own theme; the original path and cloud fields set
        // below are the only fields copyTheme leaves out.
        MediaEffectInfo mediaEffectInfo = copyTheme(null);
        mediaEffectInfo.mOriginalPath = mOriginalPath;
        // A null collage stays null instead of calling copy on it.
        mediaEffectInfo.mCollageInfo = mCollageInfo == null ? null : mCollageInfo.copy();
        mediaEffectInfo.mCloudOperationId = mCloudOperationId;
        return mediaEffectInfo;
    }

    /**
     * Copies the visual effect fields, the sizes, the time mark, the shot metadata and the two
     * current-path fields, but not the transition or AI maps, the original path or the collage.
     * Theme rule: if this has no theme, the result has none even when one is passed; otherwise the
     * passed theme is used, or a copy of this theme when null is passed. The border bean and each
     * fitting config go through their own copy methods, while the theme download bean is the same
     * object shared with this one.
     */
    public MediaEffectInfo copyEffect(ThemeEntity themeEntity) {
        MediaEffectInfo mediaEffectInfo = new MediaEffectInfo();
        if (mThemeEntity != null) {
            if (themeEntity == null) {
                themeEntity = mThemeEntity.copy();
            }
        } else {
            themeEntity = null;
        }
        mediaEffectInfo.mThemeEntity = themeEntity;
        if (mThemeDownloadBean != null) {
            mediaEffectInfo.mThemeDownloadBean = mThemeDownloadBean;
        }
        if (mBordBean != null) {
            // The copied border bean is pointed at the result's theme so that both refer to one
            // theme object.
            mediaEffectInfo.mBordBean = mBordBean.copy();
            mediaEffectInfo.mBordBean.mThemeEntity = themeEntity;
        }
        if (mFittingConfigMap != null) {
            mediaEffectInfo.mFittingConfigMap = new HashMap<>();
            for (Map.Entry<String, FittingConfig> entry : mFittingConfigMap.entrySet()) {
                FittingConfig fittingConfig = entry.getValue().copy();
                mediaEffectInfo.mFittingConfigMap.put(entry.getKey(), fittingConfig);
            }
        }
        mediaEffectInfo.mMediaWidth = mMediaWidth;
        mediaEffectInfo.mMediaHeight = mMediaHeight;
        mediaEffectInfo.mMediaRatio = mMediaRatio;
        mediaEffectInfo.mApplyAllStatus = mApplyAllStatus;
        mediaEffectInfo.mTimeMarkMills = mTimeMarkMills;
        mediaEffectInfo.mTimeMarkMode = mTimeMarkMode;
        mediaEffectInfo.mShootIso = mShootIso;
        mediaEffectInfo.mShootFocalLength = mShootFocalLength;
        mediaEffectInfo.mShootShutter = mShootShutter;
        mediaEffectInfo.currentMediaType = currentMediaType;
        mediaEffectInfo.currentEditPath = currentEditPath;
        return mediaEffectInfo;
    }

    /**
     * 应用所有时复制效果，当前效果或传入的效果有转场时，过滤掉外边框
     */
    public MediaEffectInfo copyEffectWhenApplyAll(ThemeEntity themeEntity, MediaEffectInfo curMediaEffectInfo) {
        // Uses the same theme, border and field copying as copyEffect, except that
        // currentMediaType and currentEditPath are not copied and fittings with an outer border
        // are dropped when a transition applies. Example: this object has a non-empty transition
        // map and fittings A (outer border) and B (none), so the result keeps only B.
        MediaEffectInfo mediaEffectInfo = new MediaEffectInfo();
        if (mThemeEntity != null) {
            if (themeEntity == null) {
                themeEntity = mThemeEntity.copy();
            }
        } else {
            themeEntity = null;
        }
        mediaEffectInfo.mThemeEntity = themeEntity;
        if (mThemeDownloadBean != null) {
            mediaEffectInfo.mThemeDownloadBean = mThemeDownloadBean;
        }
        if (mBordBean != null) {
            mediaEffectInfo.mBordBean = mBordBean.copy();
            mediaEffectInfo.mBordBean.mThemeEntity = themeEntity;
        }
        if (mFittingConfigMap != null) {
            mediaEffectInfo.mFittingConfigMap = new HashMap<>();
            for (Map.Entry<String, FittingConfig> entry : mFittingConfigMap.entrySet()) {
                FittingConfig fittingConfig = entry.getValue().copy();
                //判断当前的和传入的是否有转场，有的话，要过滤掉外边框
                if (mVideoTransitionInfoMap != null && !mVideoTransitionInfoMap.isEmpty()) {
                    //只放回非外边框的信息
                    if (!fittingConfig.hasOutBorder()) {
                        mediaEffectInfo.mFittingConfigMap.put(entry.getKey(), fittingConfig);
                    }
                } else if (curMediaEffectInfo != null && curMediaEffectInfo.hasVideoTransitionInfoMap()) {
                    //传入的效果有转场，复制的新的边框也不能有外边框
                    if (!fittingConfig.hasOutBorder()) {
                        // For the passed info a non-null but empty transition map is enough to
                        // trigger filtering, while this object's own map must also be non-empty.
                        mediaEffectInfo.mFittingConfigMap.put(entry.getKey(), fittingConfig);
                    }
                } else {
                    // Neither side has a transition, so every fitting is kept.
                    mediaEffectInfo.mFittingConfigMap.put(entry.getKey(), fittingConfig);
                }
            }
        }
        //Effect里面不需要转场信息
        mediaEffectInfo.mMediaWidth = mMediaWidth;
        mediaEffectInfo.mMediaHeight = mMediaHeight;
        mediaEffectInfo.mMediaRatio = mMediaRatio;
        mediaEffectInfo.mApplyAllStatus = mApplyAllStatus;
        mediaEffectInfo.mTimeMarkMills = mTimeMarkMills;
        mediaEffectInfo.mTimeMarkMode = mTimeMarkMode;
        mediaEffectInfo.mShootIso = mShootIso;
        mediaEffectInfo.mShootFocalLength = mShootFocalLength;
        mediaEffectInfo.mShootShutter = mShootShutter;
        return mediaEffectInfo;
    }

    /**
     * Builds on copyEffect and adds the transition and AI maps as new HashMaps, so later puts on
     * either object do not reach the other. Null maps stay null. Setting currentEditPath and
     * currentMediaType again repeats what copyEffect already copied.
     */
    public MediaEffectInfo copyTheme(ThemeEntity themeEntity) {
        MediaEffectInfo mediaEffectInfo = copyEffect(themeEntity);
        mediaEffectInfo.currentEditPath = currentEditPath;
        mediaEffectInfo.setCurrentMediaType(getCurrentMediaType());
        if (mVideoTransitionInfoMap != null) {
            mediaEffectInfo.mVideoTransitionInfoMap = new HashMap<>(mVideoTransitionInfoMap);
        }
        if (mAiPlayInfoMap != null) {
            mediaEffectInfo.mAiPlayInfoMap = new HashMap<>(mAiPlayInfoMap);
        }
        if (mAiRepairInfoMap != null) {
            mediaEffectInfo.mAiRepairInfoMap = new HashMap<>(mAiRepairInfoMap);
        }
        return mediaEffectInfo;
    }

    /**
     * 拷贝除效果以外的信息
     *
     * @param cp 目标
     */
    public void copyToExcludeEffect(MediaEffectInfo cp) {
        // Writes into an existing target. A null map here leaves the target's map as it was
        // instead of clearing it.
        cp.currentEditPath = currentEditPath;
        cp.currentMediaType = currentMediaType;
        cp.mShootIso = mShootIso;
        cp.mShootFocalLength = mShootFocalLength;
        cp.mShootShutter = mShootShutter;
        if (mVideoTransitionInfoMap != null) {
            cp.mVideoTransitionInfoMap = new HashMap<>(mVideoTransitionInfoMap);
        }
        if (mAiPlayInfoMap != null) {
            cp.mAiPlayInfoMap = new HashMap<>(mAiPlayInfoMap);
        }
        if (mAiRepairInfoMap != null) {
            cp.mAiRepairInfoMap = new HashMap<>(mAiRepairInfoMap);
        }
    }

    /**
     * 获取当前 AI 效果应该使用的“源文件路径”，
     * 依次取当前编辑路径、AI修复的本地路径、AI玩点的本地路径。
     *
     * @return 源文件路径，如果没有则返回 null
     */
    public String getAiLocalPath() {
        if (currentEditPath != null && !currentEditPath.isEmpty()) {
            return currentEditPath;
        }
        // Because the setters copy any non-null localPath into currentEditPath, these map lookups
        // only decide the result after currentEditPath has been set to null or empty.
        if (mAiRepairInfoMap != null) {
            String path = mAiRepairInfoMap.get(KEY_AI_LOCAL_PATH);
            if (path != null && !path.isEmpty()) {
                return path;
            }
        }
        if (mAiPlayInfoMap != null) {
            String path = mAiPlayInfoMap.get(KEY_AI_LOCAL_PATH);
            if (path != null && !path.isEmpty()) {
                return path;
            }
        }
        return null;
    }

    /**
     * 获取当前应用（AI修复）的按钮key，用于在UI上标记选中状态
     */
    public String getAppliedAiRepairKey() {
        return mAiRepairInfoMap != null ? mAiRepairInfoMap.get(KEY_AI_SELECTED_ITEM_KEY) : null;
    }

    /**
     * 获取当前应用（AI玩点）的按钮key，用于在UI上标记选中状态
     */
    public String getAppliedAiPlayKey() {
        return mAiPlayInfoMap != null ? mAiPlayInfoMap.get(KEY_AI_SELECTED_ITEM_KEY) : null;
    }

    public String getEditSourcePath() {
        // Follows the same fallback idea as getAiLocalPath, but tries the play map before the
        // repair map and the transition map's editSourcePath last. Example: with currentEditPath
        // empty, an empty play path and a repair path "r.jpg", the result is "r.jpg".
        if (currentEditPath != null && !currentEditPath.isEmpty()) {
            return currentEditPath;
        }
        if (mAiPlayInfoMap != null) {
            String aiPlayPath = mAiPlayInfoMap.get(KEY_AI_LOCAL_PATH);
            if (aiPlayPath != null && !aiPlayPath.isEmpty()) {
                return aiPlayPath;
            }
        }
        if (mAiRepairInfoMap != null) {
            String aiRepairPath = mAiRepairInfoMap.get(KEY_AI_LOCAL_PATH);
            if (aiRepairPath != null && !aiRepairPath.isEmpty()) {
                return aiRepairPath;
            }
        }
        if (mVideoTransitionInfoMap == null) {
            return null;
        }
        // Can still be null when the map lacks this key.
        return mVideoTransitionInfoMap.get(KEY_EDIT_SOURCE_PATH);
    }

    public String getVideoTransitionKey() {
        if (mVideoTransitionInfoMap == null) {
            return null;
        }
        return mVideoTransitionInfoMap.get(KEY_TRANSITION_THEME_KEY);
    }

    public boolean hasEffect(Photo photo) {
        // Returns true on the first match among: a theme whose key is not "default", any
        // transition map (even an empty one), any AI map, or a fitting config with an install
        // path. Otherwise it returns false.
        if (mThemeEntity != null && !"default".equals(mThemeEntity.getKey())) {
            return true;
        }
        boolean hasTransition = hasVideoTransitionInfoMap();
        if (hasTransition) {
            return true;
        }
        boolean hasAIEffect = hasAIEffect();
        if (hasAIEffect) {
            return true;
        }
        // photo is first read here, so it must be non-null whenever none of the earlier checks has
        // returned.
        boolean isVideoType = photo.isVideoType();
        if (mFittingConfigMap != null && !mFittingConfigMap.isEmpty()) {
            for (Map.Entry<String, FittingConfig> entry : mFittingConfigMap.entrySet()) {
                FittingConfig value = entry.getValue();
                if (value != null) {
                    // For video, a fitting that has both an outer border and a border is skipped
                    // and cannot count as an effect.
                    boolean isCpy = isVideoType && value.hasOutBorder() && value.hasBorder();
                    if (isCpy) {
                        continue;
                    }
                    if (!value.isInstallPathNull()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 是否有输出的边框
     */
    public boolean hasOutBorder(Photo photo) {
        // True when any fitting config reports an outer border; a null or empty map gives false.
        if (mFittingConfigMap != null && !mFittingConfigMap.isEmpty()) {
            for (Map.Entry<String, FittingConfig> entry : mFittingConfigMap.entrySet()) {
                FittingConfig value = entry.getValue();
                if (value.hasOutBorder()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isVideoTransitionInfoEmpty() {
        // Unlike hasVideoTransitionInfoMap, an empty map counts as empty here.
        return mVideoTransitionInfoMap == null || mVideoTransitionInfoMap.isEmpty();
    }

    public boolean isVideoTransitionInfoMapContainKey(String key) {
        if (mVideoTransitionInfoMap != null) {
            return mVideoTransitionInfoMap.containsKey(key);
        }
        return false;
    }

    /**
     * 是否只有边框
     *
     * @return true = 只有边框
     */
    public boolean onlyHasOutBorder() {
        // True only with exactly one fitting config that has an outer border; zero configs, or two
        // or more, give false.
        if (mFittingConfigMap == null || (mFittingConfigMap.size() != 1)) {
            return false;
        }
        return hasOutBorder(null);
    }

    public void printNonEffectInfo() {
        Logger2.log("printNonEffectInfo hasVideoTransitionInfoMap " + hasVideoTransitionInfoMap() + ", \nhasOutBorder = " + hasOutBorder(null) +
                    ", \nhasAIEffect = " + hasAIEffect());
    }

    public void setAiPlayInfo(String taskID, String resultImageUrl, String localPath, String gameplayId) {
        // These shorter overloads pass null for the missing trailing arguments, and the full
        // setters treat null as "leave this key unchanged".
        setAiPlayInfo(taskID, resultImageUrl, localPath, gameplayId, null);
    }

    public void setAiRepairInfo(String taskId, String resultImageUrl, String localPath) {
        setAiRepairInfo(taskId, resultImageUrl, localPath, null);
    }

    public void setVideoTransitionInfo(String transitionThemeKey, String editSourcePath) {
        // The theme key is always written, even as null. The source path is written only when
        // non-null, and then it also becomes currentEditPath.
        if (mVideoTransitionInfoMap == null) {
            mVideoTransitionInfoMap = new HashMap<>();
        }
        mVideoTransitionInfoMap.put(KEY_TRANSITION_THEME_KEY, transitionThemeKey);
        if (editSourcePath != null) {
            mVideoTransitionInfoMap.put(KEY_EDIT_SOURCE_PATH, editSourcePath);
            currentEditPath = editSourcePath;
        }
    }

    public void setAiPlayInfo(String taskID, String resultImageUrl, String localPath, String gameplayId, String selectedItemKey) {
        setAiPlayInfo(taskID, resultImageUrl, localPath, gameplayId, selectedItemKey, null);
    }

    public void setAiRepairInfo(String taskId, String resultImageUrl, String localPath, String selectedItemKey) {
        setAiRepairInfo(taskId, resultImageUrl, localPath, selectedItemKey, null);
    }

    public void setAiPlayInfo(String taskID, String resultImageUrl, String localPath, String gameplayId, String selectedItemKey, String displayName) {
        // The map is created even when every argument is null, which already makes hasAIEffect
        // true. Each non-null argument overwrites its key, while null ones keep the earlier value,
        // so repeated calls merge.
        if (mAiPlayInfoMap == null) {
            mAiPlayInfoMap = new HashMap<>();
        }
        if (taskID != null) {
            mAiPlayInfoMap.put(KEY_AI_TASK_ID, taskID);
        }
        if (resultImageUrl != null) {
            mAiPlayInfoMap.put(KEY_AI_RESULT_IMAGE_URL, resultImageUrl);
        }
        if (localPath != null) {
            mAiPlayInfoMap.put(KEY_AI_LOCAL_PATH, localPath);
            // A new local path becomes the current edit path, so both path getters return it
            // first.
            currentEditPath = localPath;
        }
        if (gameplayId != null) {
            mAiPlayInfoMap.put(KEY_AI_GAMEPLAY_ID, gameplayId);
        }
        if (selectedItemKey != null) {
            mAiPlayInfoMap.put(KEY_AI_SELECTED_ITEM_KEY, selectedItemKey);
        }
        if (displayName != null) {
            mAiPlayInfoMap.put(KEY_AI_DISPLAY_NAME, displayName);
        }
    }

    public void setAiRepairInfo(String taskId, String resultImageUrl, String localPath, String selectedItemKey, String displayName) {
        // Mirrors setAiPlayInfo for the repair map, without a gameplay id.
        if (mAiRepairInfoMap == null) {
            mAiRepairInfoMap = new HashMap<>();
        }
        if (taskId != null) {
            mAiRepairInfoMap.put(KEY_AI_TASK_ID, taskId);
        }
        if (resultImageUrl != null) {
            mAiRepairInfoMap.put(KEY_AI_RESULT_IMAGE_URL, resultImageUrl);
        }
        if (localPath != null) {
            mAiRepairInfoMap.put(KEY_AI_LOCAL_PATH, localPath);
            currentEditPath = localPath;
        }
        if (selectedItemKey != null) {
            mAiRepairInfoMap.put(KEY_AI_SELECTED_ITEM_KEY, selectedItemKey);
        }
        if (displayName != null) {
            mAiRepairInfoMap.put(KEY_AI_DISPLAY_NAME, displayName);
        }
    }

    public void clearAiPlayInfo() {
        // Drops the whole map; currentEditPath keeps any path a setter wrote into it.
        mAiPlayInfoMap = null;
    }

    public void clearAiRepairInfo() {
        mAiRepairInfoMap = null;
    }

    public void clearVideoTransitionInfo() {
        mVideoTransitionInfoMap = null;
    }

    public String getCurrentEditPath() {
        return currentEditPath;
    }

    public String getCurrentMediaType() {
        return currentMediaType;
    }

    public boolean hasVideoTransitionInfoMap() {
        // Only checks for null, so an empty map still counts here, and hasEffect then returns
        // true.
        return mVideoTransitionInfoMap != null;
    }

    public void setCurrentEditPath(String currentEditPath) {
        this.currentEditPath = currentEditPath;
    }

    public void setCurrentMediaType(String currentMediaType) {
        this.currentMediaType = currentMediaType;
    }

    public void setMediaRatio(int mediaRatio) {
        mMediaRatio = mediaRatio;
    }
}
