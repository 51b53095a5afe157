/*
 * Room entity for border resources, stored in the table named by TABLE_NAME. It adds a position,
 * type, render level, a JSON dependency config and an optional parameter file path to the fields
 * inherited from BaseResEntity. Keys that ThemeEntity.isNoFitKey accepts are special-cased: they
 * always report as downloaded and never need an update. The config JSON is parsed lazily with Gson
 * into a FittingConfig.DependsConfig and cached in a field that is not persisted; the red-dot
 * display flag is also kept only in memory.
 */
package com.renvizo.preview.db.entity;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.blankj.utilcode.util.GsonUtils;
import com.renvizo.preview.utils.border.FittingConfig;

import java.io.File;

@Entity(tableName = BorderEntity.TABLE_NAME)
public class BorderEntity extends BaseResEntity {
    @Ignore
    public static final String TABLE_NAME = "FitEntity";

    @ColumnInfo(name = "position")
    public int mPosition;

    @ColumnInfo(name = "typeId") private String mTypeId;

    @ColumnInfo(name = "renderLevel") private int mRenderLevel;

    @ColumnInfo(name = "configJson") private String mConfigJson;

    /**
     * Stored relative to the install path; getParamPath joins the two.
     */
    @ColumnInfo(name = "paramPath")
    private String mParamRelativePath;

    /**
     * Not persisted, so it is false on every freshly loaded row until setShowingRedDot is called.
     */
    @Ignore
    private boolean mShowingRedDot;

    @Ignore
    private FittingConfig.DependsConfig mDependsConfig;

    public BorderEntity() {
    }

    public String getConfigJson() {
        return mConfigJson;
    }

    public FittingConfig.DependsConfig getDependsConfig() {
        // Parses only when nothing is cached yet and the JSON is non-empty; after that the cached
        // object is returned even if setConfigJson later changes the text. If the JSON is null or
        // empty and setDependsConfig was never called, the result is null.
        if (mDependsConfig == null && !TextUtils.isEmpty(mConfigJson)) {
            mDependsConfig = GsonUtils.getGson().fromJson(mConfigJson, FittingConfig.DependsConfig.class);
        }
        return mDependsConfig;
    }

    public String getParamRelativePath() {
        return mParamRelativePath;
    }

    public String getParamPath() {
        // Example: install path "/a/b" and relative path "p.json" give "/a/b/p.json" with
        // Android's "/" separator; an empty relative path gives null rather than the bare install
        // directory.
        return TextUtils.isEmpty(mParamRelativePath)
                ? null : mInstallPath + File.separator + mParamRelativePath;
    }

    public int getRenderLevel() {
        return mRenderLevel;
    }

    public String getTypeId() {
        return mTypeId;
    }

    public boolean hasParam() {
        return !TextUtils.isEmpty(mParamRelativePath);
    }

    @Override
    public boolean isDownloaded() {
        // No-fit entries report as downloaded whatever the stored download state is; all other
        // entries defer to the superclass check.
        if (isNoFit()) {
            return true;
        }
        return super.isDownloaded();
    }

    public boolean isNoFit() {
        return ThemeEntity.isNoFitKey(key);
    }

    public boolean isNull() {
        // Matches "_-1" anywhere in the key; key must be non-null, or this throws
        // NullPointerException.
        return key.contains("_-1");
    }

    public boolean isShowingRedDot() {
        return mShowingRedDot;
    }

    @Override public boolean needUpdate() {
        // No-fit entries never ask for an update, so the superclass check is skipped for them.
        if (isNoFit()) {
            return false;
        }
        return super.needUpdate();
    }

    public boolean needVip() {
        // Only resource level 1 counts as VIP; every other value, including 0, does not.
        return mResLevel == 1;
    }

    public void setConfigJson(String configJson) {
        mConfigJson = configJson;
    }

    public void setDependsConfig(FittingConfig.DependsConfig dependsConfig) {
        mDependsConfig = dependsConfig;
    }

    public void setParamRelativePath(String paramRelativePath) {
        mParamRelativePath = paramRelativePath;
    }

    public void setRenderLevel(int renderLevel) {
        mRenderLevel = renderLevel;
    }

    public void setShowingRedDot(boolean showingRedDot) {
        mShowingRedDot = showingRedDot;
    }

    public void setTypeId(String typeId) {
        mTypeId = typeId;
    }

    @Override public String toString() {
        // Includes many inherited fields but leaves out the cached mDependsConfig.
        return "BorderEntity{" +
                "mPosition=" + mPosition +
                ", mTypeId='" + mTypeId + '\'' +
                ", mRenderLevel=" + mRenderLevel +
                ", mConfigJson='" + mConfigJson + '\'' +
                ", mParamRelativePath='" + mParamRelativePath + '\'' +
                ", mShowingRedDot=" + mShowingRedDot +
                ", key='" + key + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", md5='" + md5 + '\'' +
                ", mInstallPath='" + mInstallPath + '\'' +
                ", mDownloadStatus=" + mDownloadStatus +
                ", mRedDotUrl='" + mRedDotUrl + '\'' +
                ", mShowRedDot=" + mShowRedDot +
                ", mLastClickTime=" + mLastClickTime +
                ", mWeight=" + mWeight +
                ", mRedDotOnlineTime=" + mRedDotOnlineTime +
                ", mRedDotOnlineEndTime=" + mRedDotOnlineEndTime +
                ", mIsShowActive=" + mIsShowActive +
                ", mActiveStartTime=" + mActiveStartTime +
                ", mActiveEndTime=" + mActiveEndTime +
                ", mRemoteUrl='" + mRemoteUrl + '\'' +
                ", mLocalMd5='" + mLocalMd5 + '\'' +
                ", mBuiltIn=" + mBuiltIn +
                ", mTagIconUrl='" + mTagIconUrl + '\'' +
                ", mResLevel=" + mResLevel +
                ", authorNickname='" + authorNickname + '\'' +
                ", filterHighlights='" + filterHighlights + '\'' +
                ", filmStyleImage='" + filmStyleImage + '\'' +
                ", echoIcon='" + echoIcon + '\'' +
                ", mDownloadProgress=" + mDownloadProgress +
                '}';
    }

    public boolean canRefresh() {
        // Returns false for every border entry, whatever its state.
        return false;
    }
}
