/*
 * Holds the settings of one border fitting: the border entity and bean, effect params, install and
 * custom bitmap paths, a random seed and the config's dependent settings. Nested classes hold the
 * collage, colour-walk and film options and the colour-walk render choices. Values come in through
 * setters and go out through getters, and hasBorder and hasOutBorder combine the bean with
 * explicit flags. Custom out-border params are parsed by LayoutOutBorder and stored by
 * reloadCustomParams. copy() builds a new config that shares most references, and transient fields
 * are lost in Java serialization.
 */
package com.renvizo.preview.utils.border;

import AppLogger.Logger2;

import androidx.annotation.Nullable;
import androidx.room.Ignore;

import com.renvizo.preview.bean.BaseBorderBean;
import com.renvizo.preview.bean.DBEffectParamBean;
import com.renvizo.preview.bean.EffectContentItem;
import com.renvizo.preview.bean.frame.PositionInfo;
import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.EffectParamEntity;
import com.renvizo.preview.db.entity.FitTypeEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Implements Serializable, so every non-transient field, nested config objects included, goes into
 * the serialized form.
 */
public class FittingConfig implements Serializable {

    private BorderEntity mBorderEntity;
    private String mCustomBitmapPath;
    private DependsConfig mDependsConfig;
    private EffectContentItem mEffectContentItem;
    /**
     * Package-private, so code in this package can read or replace it without the setter.
     */
    EffectParamEntity mEffectParamEntity;
    private FitTypeEntity mFitTypeEntity;
    private BaseBorderBean mFittingBean;
    private FittingCustomParams mFittingCustomParams;
    /**
     * These two flags only add to what the fitting bean reports; see hasBorder and hasOutBorder.
     */
    private boolean mHasBorder;
    private boolean mHasOutBorder;
    private String mInstallPath;
    /**
     * Starts false, and copy() does not carry it, so a fresh copy reads false.
     */
    private boolean mIsNewBorder = false;
    private String mPreProcess;
    /**
     * 0 until set; copy() carries it over.
     */
    private int mRandomSeed;
    private String mResKey;
    /**
     * copy() carries this path across.
     */
    private String mShoottingPath;
    private String mTypeId;
    private int outBorderHeight;
    private int outBorderWidth;

    @Ignore
    public transient FittingStandardProvider standardProvider;
    /** What runs once the camera border frame is drawn (a Runnable; OutBorderDrawRunnable runs it once). */
    public transient Object filterCallback;
    /** Per-element overrides (colour-walk colours, texture, crop; film captions), rebuilt by the helpers. */
    private transient FittingHookParams mHookParams;
    /** What the colour-walk and film helpers chose, kept so they can rebuild the hook params. */
    private ColorwalkRenderState mColorwalkRenderState;

    /**
     * The field is transient, so this is null after Java deserialization until the hook params are
     * set again.
     */
    public final FittingHookParams getHookParams() {
        return mHookParams;
    }

    public final void setHookParams(FittingHookParams hookParams) {
        mHookParams = hookParams;
    }

    /**
     * Unlike the hook params, the render state is not transient and survives serialization.
     */
    public final ColorwalkRenderState getColorwalkRenderState() {
        return mColorwalkRenderState;
    }

    public final void setColorwalkRenderState(ColorwalkRenderState colorwalkRenderState) {
        mColorwalkRenderState = colorwalkRenderState;
    }

    public final void setBorderEntity(BorderEntity borderEntity) {
        mBorderEntity = borderEntity;
    }

    public final void setCustomBitmapPath(String customBitmapPath) {
        mCustomBitmapPath = customBitmapPath;
    }

    public final void setDependsConfig(DependsConfig dependsConfig) {
        mDependsConfig = dependsConfig;
    }

    public final void setEffectContentItem(EffectContentItem effectContentItem) {
        mEffectContentItem = effectContentItem;
    }

    public final void setEffectParamEntity(EffectParamEntity effectParamEntity) {
        mEffectParamEntity = effectParamEntity;
    }

    public final void setFitTypeEntity(FitTypeEntity fitTypeEntity) {
        mFitTypeEntity = fitTypeEntity;
    }

    public final void setFittingBean(BaseBorderBean fittingBean) {
        mFittingBean = fittingBean;
    }

    public final void setFittingCustomParams(FittingCustomParams fittingCustomParams) {
        mFittingCustomParams = fittingCustomParams;
    }

    public final void setHasBorder(boolean hasBorder) {
        mHasBorder = hasBorder;
    }

    public final void setHasOutBorder(boolean hasOutBorder) {
        mHasOutBorder = hasOutBorder;
    }

    public final void setInstallPath(String installPath) {
        mInstallPath = installPath;
    }

    public final void setIsNewBorder(boolean isNewBorder) {
        mIsNewBorder = isNewBorder;
    }

    public final void setOutBorderHeight(int outBorderHeight) {
        this.outBorderHeight = outBorderHeight;
    }

    public final void setOutBorderWidth(int outBorderWidth) {
        this.outBorderWidth = outBorderWidth;
    }

    public final void setPreProcess(String preProcess) {
        mPreProcess = preProcess;
    }

    public final void setRandomSeed(int randomSeed) {
        mRandomSeed = randomSeed;
    }

    public final void setResKey(String resKey) {
        mResKey = resKey;
    }

    public final void setTypeId(String typeId) {
        mTypeId = typeId;
    }

    /**
     * Stores the parse result even when it is null, so a failed parse drops the params held
     * before.
     */
    public final FittingCustomParams reloadCustomParams() {
        FittingCustomParams fittingCustomParams = parseCustomParams();
        this.mFittingCustomParams = fittingCustomParams;
        return fittingCustomParams;
    }

    /**
     * Shallow copy. Only the effect param entity and the colour-walk render state are copied in
     * depth; the other references are shared. The border flags, the fit type and the out-border
     * sizes are not copied and keep their defaults.
     */
    public final FittingConfig copy() {
        // Also left at their defaults: isNewBorder, the template fields, the default-apply and
        // user flags, the hook params, standardProvider and filterCallback.
        FittingConfig fittingConfig = new FittingConfig();
        fittingConfig.mResKey = mResKey;
        fittingConfig.mBorderEntity = mBorderEntity;
        fittingConfig.mShoottingPath = mShoottingPath;
        if (mEffectParamEntity != null) {
            // The entity's own copy() decides how deep this goes.
            fittingConfig.mEffectParamEntity = mEffectParamEntity.copy();
        }
        fittingConfig.mEffectContentItem = mEffectContentItem;
        fittingConfig.mInstallPath = mInstallPath;
        fittingConfig.mFittingBean = mFittingBean;
        fittingConfig.mPreProcess = mPreProcess;
        // Shared with the source, but reloadCustomParams on either config replaces only that
        // config's reference.
        fittingConfig.mFittingCustomParams = mFittingCustomParams;
        fittingConfig.mDependsConfig = mDependsConfig;
        fittingConfig.mCustomBitmapPath = mCustomBitmapPath;
        fittingConfig.mRandomSeed = mRandomSeed;
        fittingConfig.mTypeId = mTypeId;
        // A separate state object means assigning a field on one config's state does not touch the
        // other's.
        if (mColorwalkRenderState != null) {
            fittingConfig.mColorwalkRenderState = mColorwalkRenderState.copy();
        }
        return fittingConfig;
    }

    private String mTemplateUrl;
    private BorderEntity mTemplateResource;

    public final String getTemplateUrl() {
        return mTemplateUrl;
    }

    public final BorderEntity getTemplateResource() {
        return mTemplateResource;
    }

    public final BorderEntity getBorderEntity() {
        return mBorderEntity;
    }

    public final String getCustomBitmapPath() {
        return mCustomBitmapPath;
    }

    public final DependsConfig getDependsConfig() {
        return mDependsConfig;
    }

    public final EffectContentItem getEffectContentItem() {
        return mEffectContentItem;
    }

    /**
     * Returns null, not an empty list, when no effect param entity is set.
     */
    public final List<DBEffectParamBean> getDbEffectParamBeans() {
        if (mEffectParamEntity == null) {
            return null;
        }
        return mEffectParamEntity.getDBEffectParamBeanList();
    }

    public final EffectParamEntity getEffectParamEntity() {
        return mEffectParamEntity;
    }

    public final FitTypeEntity getFitTypeEntity() {
        return mFitTypeEntity;
    }

    public final BaseBorderBean getFittingBean() {
        return mFittingBean;
    }

    /**
     * Null until set, or after reloadCustomParams hit a parse failure.
     */
    @Nullable
    public final FittingCustomParams getFittingCustomParams() {
        return mFittingCustomParams;
    }

    public final String getInstallPath() {
        return mInstallPath;
    }

    public final int getOutBorderHeight() {
        return outBorderHeight;
    }

    public final int getOutBorderWidth() {
        return outBorderWidth;
    }

    public final String getPreProcess() {
        return mPreProcess;
    }

    public final int getRandomSeed() {
        return mRandomSeed;
    }

    public final String getResKey() {
        return mResKey;
    }

    public final String getTypeId() {
        return mTypeId;
    }

    /**
     * True when either source says so: with no bean and the flag false it is false, and setting
     * either one makes it true.
     */
    public final boolean hasBorder() {
        return mFittingBean != null || mHasBorder;
    }

    /**
     * True whenever an effect content item is set, whatever it contains.
     */
    public final boolean hasEffectContentItem() {
        return mEffectContentItem != null;
    }

    /**
     * && binds before ||, so this reads (bean present and bean has an out border) or the flag; a
     * bean without an out border still gives true when the flag is set.
     */
    public final boolean hasOutBorder() {
        return mFittingBean != null && mFittingBean.hasOutBorder() || mHasOutBorder;
    }

    /**
     * Tests the field directly, so an empty path string counts as not null.
     */
    public final boolean isInstallPathNull() {
        return this.mInstallPath == null;
    }

    public final boolean isNewBorder() {
        return mIsNewBorder;
    }

    /** Whether the border applies by default, and whether the user changed or removed it (false until set). */
    private boolean mDefaultApply;
    private boolean mUserModified;
    private boolean mUserRemoved;

    public final boolean isDefaultApply() {
        return mDefaultApply;
    }

    public final boolean isUserModified() {
        return mUserModified;
    }

    public final boolean isUserRemoved() {
        return mUserRemoved;
    }

    /**
     * Any exception from LayoutOutBorder is logged with its message and turned into null; unlike
     * reloadCustomParams, no field changes.
     */
    public final FittingCustomParams parseCustomParams() {
        try {
            return LayoutOutBorder.parseCustomOutParams(this);
        } catch (Exception e) {
            Logger2.e("parseCustomOutParams error :" + e.getMessage());
            return null;
        }
    }

    /**
     * Public fields with no logic; copy() shares one instance between configs.
     */
    public static class DependsConfig implements Serializable {
        public DependsEditConfig editConfig;
        public String isDefaultLogoID;
        /** The collage settings of a collage template's config JSON (collage.CollageGeometry reads them). */
        public CollageConfig collage;
        /** "colorwalk" or "film" in either field marks the border's kind. */
        public String borderType;
        public String templateType;
        public ColorwalkConfig colorwalk;
        public FilmConfig film;

        /**
         * Only editConfig appears; the other fields are left out of the string.
         */
        @Override
        public final String toString() {
            return "DependsConfig{" +
                    "editConfig=" + editConfig +
                    '}';
        }
    }

    /** Ratios are "w:h" text; null keeps collage.CollageGeometry's defaults. */
    public static class CollageConfig implements Serializable {
        public Boolean cropEnabled;
        public Boolean includeOriginal;
        public String inputRatio;
        public String outputRatio;
    }

    /** A colour-walk border's settings: "w:h" of the photo region its colours come from, textures by key, fonts. */
    public static class ColorwalkConfig implements Serializable {
        public String bottomRegionRatio;
        public Map<String, String> textureMap;
        public String chineseFont;
        public String englishFont;
    }

    /** A film border's caption fonts. */
    public static class FilmConfig implements Serializable {
        public String androidChineseFontName;
        public String androidEnglishFontName;
    }

    /** Normalised crop of the uploaded photo region, its scale and shift, chosen texture and colours; null is unset. */
    public static class ColorwalkRenderState implements Serializable {
        public Float uploadCropLeft;
        public Float uploadCropTop;
        public Float uploadCropRight;
        public Float uploadCropBottom;
        public Float uploadScale;
        public Float uploadTranslateX;
        public Float uploadTranslateY;
        /**
         * copy() shares this PositionInfo reference rather than cloning it.
         */
        public PositionInfo uploadFrame;
        public String textureRandomKey;
        public String texturePath;
        public String colorCardBackgroundColor;
        public String textColor;

        /** The helpers replace the fields rather than change them, so sharing their values is safe. */
        public final ColorwalkRenderState copy() {
            ColorwalkRenderState state = new ColorwalkRenderState();
            state.uploadCropLeft = uploadCropLeft;
            state.uploadCropTop = uploadCropTop;
            state.uploadCropRight = uploadCropRight;
            state.uploadCropBottom = uploadCropBottom;
            state.uploadScale = uploadScale;
            state.uploadTranslateX = uploadTranslateX;
            state.uploadTranslateY = uploadTranslateY;
            state.uploadFrame = uploadFrame;
            state.textureRandomKey = textureRandomKey;
            state.texturePath = texturePath;
            state.colorCardBackgroundColor = colorCardBackgroundColor;
            state.textColor = textColor;
            return state;
        }
    }

    /**
     * A border's edit settings: an integer editor flag, the editor's type name and a tip text.
     */
    public static class DependsEditConfig implements Serializable {
        public int isEditor;
        public String editorType;
        public String tip;

        /**
         * Comparing from the literal makes a null editorType return false instead of throwing.
         */
        public final boolean isLightLeakage() {
            return "light_leakage".equals(this.editorType);
        }

        /** The border opens its editor (isEditor 1). */
        public final boolean isEnabled() {
            return this.isEditor == 1;
        }

        /**
         * String fields are quoted, so a null one prints as 'null' in quotes.
         */
        @Override
        public final String toString() {
            return "DependsEditConfig{" +
                    "isEditor=" + isEditor +
                    ", editorType='" + editorType + '\'' +
                    ", tip='" + tip + '\'' +
                    '}';
        }
    }

}
