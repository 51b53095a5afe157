/*
 * Room row holding the camera settings bound to one theme key. The shooting modes, aspect ratios
 * and picture size are stored as raw strings and turned into numbers or lists when asked for. The
 * JSON columns shooting and ratioList are parsed with one shared Gson instance, and each parsed
 * result is cached in an @Ignore field that the matching setter clears. For this reason new values
 * must go through the setters before the getters can see them. Integer flags use 1 for on and 0
 * for off, and -1 where the value is left to be derived.
 */
package com.renvizo.preview.db.entity;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.google.gson.Gson;
import com.renvizo.common.utils.SkinUtils;
import com.renvizo.common.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相机默认配置表
 */
@Entity(indices = @Index(value = "bindThemeKey", unique = true))
public class CameraConfigEntity {
    public static final String TABLE_NAME = "CameraConfigEntity";
    /**
     * Rows whose loadFileVersion is below this value report needReloadFile() as true. This
     * includes new rows, where the column defaults to 0. They keep reporting true until
     * updateFileLoadVersion() is called on them.
     */
    public static final int FILE_VERSION = 3;
    /**
     * With autoGenerate, Room assigns a new row id on insert when this field is still 0.
     */
    @NonNull
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "Id")
    private long id;

    @ColumnInfo(name = "bindThemeKey")
    private String mBindThemeKey;

    @ColumnInfo(name = "shootEffectType")
    private String mShootEffectType;

    @ColumnInfo(name = "shootEffectPath")
    private String mShootEffectPath;

    @ColumnInfo(name = "thumbnailEffectPath")
    private String mThumbnailEffectPath;

    //视频是否合成 (0:不合成 1:合成)
    @ColumnInfo(name = "combineVideo")
    private int mCombineVideo = -1;

    //相机区域宽度 (千分比)
    @ColumnInfo(name = "visibleWidth")
    private int mVisibleWidth = -1;

    //配置小窗显示
    @ColumnInfo(name = "smallWindowStatus")
    private int mSmallWindowStatus = -1;

    //是否开放高级设置 (0:关闭 1:打开)
    @ColumnInfo(name = "enableHighCameraSetting")
    private int mEnableHighCameraSetting = 1;

    //是否可调整曝光补偿 (0:不可调整 1:可调整)
    @ColumnInfo(name = "exposureEnabled")
    private int mExposureEnabled = 1;

    //是否可调整快门 (0:不可调整 1:可调整)
    @ColumnInfo(name = "shutterSpEnabled")
    private int mShutterSpEnabled = 1;

    //是否可调整ISO (0:不可调整 1:可调整)
    @ColumnInfo(name = "ISOEnabled")
    private int mISOEnabled = 1;

    //是否可调整色调 (0:不可调整 1:可调整)
    @ColumnInfo(name = "colorEnabled")
    private int mColorEnabled = 1;

    //默认色调
    @ColumnInfo(name = "colorMode")
    private int mColorMode = 0;

    //关闭面板提示语
    @ColumnInfo(name = "closePanelTips")
    private String mClosePanelTips;

    /**
     * Returns the same shootEffectType column as getShootEffectType().
     */
    public String getConvertMode() {
        return mShootEffectType;
    }

    public String getShootEffectType() {
        return mShootEffectType;
    }

    public String getShootEffectPath() {
        return mShootEffectPath;
    }

    public String getThumbnailEffectPath() {
        return mThumbnailEffectPath;
    }

    /**
     * combineVideo defaults to -1, so isReel(), isPreel() and isCombineVideo() all return false
     * until it is set to 0 or 1.
     */
    public boolean isReel() {
        return mCombineVideo == 1;
    }

    public boolean isPreel() {
        return mCombineVideo == 0;
    }

    public boolean isCombineVideo() {
        return mCombineVideo == 1;
    }

    public int getCombineVideo() {
        return mCombineVideo;
    }

    public String getBindThemeKey() {
        return mBindThemeKey;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setBindThemeKey(String bindThemeKey) {
        mBindThemeKey = bindThemeKey;
    }

    public void setShootEffectType(String shootEffectType) {
        mShootEffectType = shootEffectType;
    }

    public void setShootEffectPath(String shootEffectPath) {
        mShootEffectPath = shootEffectPath;
    }

    public void setThumbnailEffectPath(String thumbnailEffectPath) {
        mThumbnailEffectPath = thumbnailEffectPath;
    }

    public void setCombineVideo(int combineVideo) {
        mCombineVideo = combineVideo;
    }

    public int getSmallWindowStatus() {
        return mSmallWindowStatus;
    }

    public void setSmallWindowStatus(int smallWindowStatus) {
        mSmallWindowStatus = smallWindowStatus;
    }

    /**
     * A status of -1 means the value is derived from the shooting modes. It is on when
     * getShootList() is null or empty, or holds three modes. For example, a list of just "picture"
     * gives off. Any other status is on only when it equals 1.
     */
    public boolean isSmallWindowOn() {
        if (mSmallWindowStatus == -1) {
            boolean isOn = false;
            List<String> shootingList = getShootList();
            if (AppUtils.isEmpty(shootingList) || shootingList.size() == 3) {
                isOn = true;
            }
            return isOn;
        }
        return mSmallWindowStatus == 1;
    }

    public long getId() {
        return id;
    }

    public int getFrameNum() {
        return mFrameNum;
    }

    public void setFrameNum(int frameNum) {
        mFrameNum = frameNum;
    }

    @ColumnInfo(name = "frameNum")
    private int mFrameNum;


    public int getVisibleWidth() {
        return mVisibleWidth;
    }

    /**
     * The column is in thousandths of the full width, so 500 gives 0.5f. Zero or the default -1
     * gives 1f, the full width.
     */
    public float getVisibleWidthFloat() {
        return mVisibleWidth <= 0 ? 1f : mVisibleWidth / 1000f;
    }

    public void setVisibleWidth(int visibleWidth) {
        mVisibleWidth = visibleWidth;
    }

    /**
     * Non-positive input is ignored and keeps the previous value. Otherwise the fraction is scaled
     * and truncated to thousandths, so 0.75 becomes 750 and 0.3339 becomes 333.
     */
    public void setVisibleWidthDouble(double visibleWidth) {
        if (visibleWidth <= 0) {
            return;
        }
        mVisibleWidth = (int) (visibleWidth * 1000);
    }

    @ColumnInfo(name = "outWidth")
    private int mOutWidth;

    @ColumnInfo(name = "thumbnailScaleType")
    private String mThumbnailScaleType;

    @ColumnInfo(name = "outHeight")
    private int mOutHeight;

    @ColumnInfo(name = "thumbnailOutWidth")
    private int mThumbnailOutWidth;

    @ColumnInfo(name = "thumbnailOutHeight")
    private int mThumbnailOutHeight;

    @ColumnInfo(name = "minNum")
    private int mMinNum;

    @ColumnInfo(name = "maxNum")
    private int mMaxNum;

    @ColumnInfo(name = "expectPictureSize")
    private String mExpectPictureSize;

    @ColumnInfo(name = "pictureFormat")
    private String mPictureFormat;

    @ColumnInfo(name = "shooting")
    private String mShooting;

    @ColumnInfo(name = "ratioList")
    private String mRatioList;

    @ColumnInfo(name = "preProcess")
    private String mPreProcess;

    @ColumnInfo(name = "extraType")
    private String mExtraType;

    @ColumnInfo(name = "audioPath")
    private String mAudioPath;

    @ColumnInfo(name = "loadFileVersion")
    private int mLoadFileVersion;

    public String getShooting() {
        return mShooting;
    }

    /**
     * Clearing both caches makes getShootList() and getShootType() parse the new JSON on their
     * next call.
     */
    public void setShooting(String shooting) {
        mShooting = shooting;
        mShootStrList = null;
        mShootMode = -1;
    }

    public int getOutWidth() {
        return mOutWidth;
    }

    public void setOutWidth(int outWidth) {
        mOutWidth = outWidth;
    }

    public String getThumbnailScaleType() {
        return mThumbnailScaleType;
    }

    /**
     * Returns 1 only for "fitMin", and 0 for any other value, including null. The overloads below
     * also require the given visibility to be View.VISIBLE.
     */
    public int getThumbnailScaleTypeInt() {
        return "fitMin".equals(mThumbnailScaleType) ? 1 : 0;
    }

    public int getThumbnailScaleTypeInt(int visibility) {
        return "fitMin".equals(mThumbnailScaleType) && visibility == View.VISIBLE ? 1 : 0;
    }

    public int getThumbnailScaleTypeInt(int visibility, int layerVisibility) {
        return "fitMin".equals(mThumbnailScaleType) && visibility == View.VISIBLE ? 1 : 0;
    }

    public void setThumbnailScaleType(String thumbnailScaleType) {
        mThumbnailScaleType = thumbnailScaleType;
    }

    public int getOutHeight() {
        return mOutHeight;
    }

    public void setOutHeight(int outHeight) {
        mOutHeight = outHeight;
    }

    public int getThumbnailOutWidth() {
        return mThumbnailOutWidth;
    }

    public void setThumbnailOutWidth(int thumbnailOutWidth) {
        mThumbnailOutWidth = thumbnailOutWidth;
    }

    public int getThumbnailOutHeight() {
        return mThumbnailOutHeight;
    }

    public void setThumbnailOutHeight(int thumbnailOutHeight) {
        mThumbnailOutHeight = thumbnailOutHeight;
    }

    public int getMinNum() {
        return mMinNum;
    }

    public void setMinNum(int minNum) {
        mMinNum = minNum;
    }

    public int getMaxNum() {
        return mMaxNum;
    }

    public void setMaxNum(int maxNum) {
        mMaxNum = maxNum;
    }

    public String getExpectPictureSize() {
        return mExpectPictureSize;
    }

    /**
     * Resetting to -1 makes getExpectPictureIntSize() map the new string again.
     */
    public void setExpectPictureSize(String expectPictureSize) {
        mExpectPictureSize = expectPictureSize;
        mIntPictureSize = -1;
    }

    public String getPictureFormat() {
        return mPictureFormat;
    }

    public boolean isPictureSave2Png() {
        return "png".equals(mPictureFormat);
    }

    /**
     * Returns 1 only for "png". null or any other format gives 0.
     */
    public int getPictureFormatInt() {
        return "png".equals(mPictureFormat) ? 1 : 0;
    }

    public void setPictureFormat(String pictureFormat) {
        mPictureFormat = pictureFormat;
    }

    public String getRatioList() {
        return mRatioList;
    }

    /**
     * Dropping the cached list makes getRatioIntList() parse the new JSON on its next call.
     */
    public void setRatioList(String ratioList) {
        mRatioList = ratioList;
        mInRatioList = null;
    }

    public String getPreProcess() {
        return mPreProcess;
    }

    public void setPreProcess(String preProcess) {
        mPreProcess = preProcess;
    }

    public String getExtraType() {
        return mExtraType;
    }

    public void setExtraType(String extraType) {
        mExtraType = extraType;
    }

    public int getLoadFileVersion() {
        return mLoadFileVersion;
    }

    public void setLoadFileVersion(int loadFileVersion) {
        mLoadFileVersion = loadFileVersion;
    }

    public void setAudioPath(String audioPath) {
        mAudioPath = audioPath;
    }

    public String getAudioPath() {
        return mAudioPath;
    }

    /**
     * Call this after the effect files have been reloaded so that needReloadFile() returns false
     * from then on.
     */
    public void updateFileLoadVersion() {
        mLoadFileVersion = FILE_VERSION;
    }

    public boolean needReloadFile() {
        return mLoadFileVersion < FILE_VERSION;
    }

    /**
     * Expects shootEffectPath to be a non-null path with a parent directory. A null path makes the
     * File constructor throw, and a bare file name gives a null parent.
     */
    public String getShootEffectDir() {
        return new File(mShootEffectPath).getParentFile().getPath();
    }

    public boolean isEnableHighCameraSetting() {
        return mEnableHighCameraSetting == 1;
    }

    public int getEnableHighCameraSetting() {
        return mEnableHighCameraSetting;
    }

    public void setEnableHighCameraSetting(int enableHighCameraSetting) {
        mEnableHighCameraSetting = enableHighCameraSetting;
    }

    public int getExposureEnabled() {
        return mExposureEnabled;
    }

    public void setExposureEnabled(int exposureEnabled) {
        mExposureEnabled = exposureEnabled;
    }

    public int getShutterSpEnabled() {
        return mShutterSpEnabled;
    }

    public void setShutterSpEnabled(int shutterSpEnabled) {
        mShutterSpEnabled = shutterSpEnabled;
    }

    public int getISOEnabled() {
        return mISOEnabled;
    }

    public void setISOEnabled(int ISOEnabled) {
        mISOEnabled = ISOEnabled;
    }

    public int getColorEnabled() {
        return mColorEnabled;
    }

    public void setColorEnabled(int colorEnabled) {
        mColorEnabled = colorEnabled;
    }

    public int getColorMode() {
        return mColorMode;
    }

    public void setColorMode(int colorMode) {
        mColorMode = colorMode;
    }

    public String getClosePanelTips() {
        return mClosePanelTips;
    }

    public void setClosePanelTips(String closePanelTips) {
        mClosePanelTips = closePanelTips;
    }

    /**
     * The result is cached in mIntPictureSize, with -1 meaning not yet computed. For example,
     * "1080p" gives 1080 and "720p" gives 720.
     */
    public int getExpectPictureIntSize() {
        if (mIntPictureSize != -1) {
            return mIntPictureSize;
        }
        // An empty or null string, or any label not listed below, maps to 0. That result is cached
        // as well.
        if (TextUtils.isEmpty(mExpectPictureSize)) {
            mIntPictureSize = 0;
            return mIntPictureSize;
        }
        switch (mExpectPictureSize) {
            case "480p":
                mIntPictureSize = 480;
                break;
            case "720p":
                mIntPictureSize = 720;
                break;
            case "1080p":
                mIntPictureSize = 1080;
                break;
            case "4k":
                mIntPictureSize = 2880;
                break;
            case "2k":
                mIntPictureSize = 1440;
                break;
            default:
                mIntPictureSize = 0;
                break;
        }
        return mIntPictureSize;
    }

    /**
     * Only a non-empty cached list is returned as is. An empty one is rebuilt on every call.
     */
    public List<String> getShootList() {
        if (!AppUtils.isEmpty(mShootStrList)) {
            return mShootStrList;
        }
        // For these three theme keys, the shooting column is not read at all. The list depends on
        // the film skin setting at the time of the first call, and it is kept until setShooting()
        // clears it.
        if ("theme_wide300".equals(mBindThemeKey)
                || "theme_pld".equals(mBindThemeKey)
                || "theme_pola".equals(mBindThemeKey)) {
            mShootStrList = new ArrayList<>();
            if (SkinUtils.isFilmSkinEnabled()) {
                mShootStrList.add("video");
                mShootStrList.add("picture");
                mShootStrList.add("live");
            } else {
                mShootStrList.add("picture");
            }
            return mShootStrList;
        }
        // With no JSON stored, all three modes are offered in the order video, picture, live.
        if (TextUtils.isEmpty(mShooting)) {
            mShootStrList = new ArrayList<>();
            mShootStrList.add("video");
            mShootStrList.add("picture");
            mShootStrList.add("live");
        } else {
            mShootStrList = GSON.fromJson(mShooting, new ShootListTypeToken().getType());
            // Any parsed list with three entries is replaced by the fixed order video, picture,
            // live, whatever order the JSON held. Lists of other sizes keep their JSON order.
            if (mShootStrList != null && mShootStrList.size() == 3) {
                mShootStrList.clear();
                mShootStrList = new ArrayList<>();
                mShootStrList.add("video");
                mShootStrList.add("picture");
                mShootStrList.add("live");
            }
        }
        return mShootStrList;
    }

    // 转换后的相机模式
    @Ignore
    private int mShootMode = -1;

    /**
     * Only the first entry of the shooting JSON decides the result. "video" gives 2, "picture"
     * gives 1, and anything else, such as "live", gives 0. An empty column or empty list returns 0
     * without caching, while a parsed result is cached until setShooting(). Unlike getShootList(),
     * the theme overrides are not applied here.
     */
    public int getShootType() {
        if (mShootMode != -1) {
            return mShootMode;
        }
        if (TextUtils.isEmpty(mShooting)) {
            return 0;
        }
        List<String> integerList = GSON.fromJson(mShooting, new ShootTypeTypeToken().getType());
        if (AppUtils.isEmpty(integerList)) {
            return 0;
        }
        String shootStr = integerList.get(0);
        int shootType = 0;
        switch (shootStr) {
            case "video":
                shootType = 2;
                break;
            case "picture":
                shootType = 1;
                break;
        }
        mShootMode = shootType;
        return mShootMode;
    }

    @Ignore
    private List<Integer> mShootList;
    /**
     * Package-private cache for getShootList(), rebuilt when empty or cleared by setShooting().
     */
    @Ignore
    List<String> mShootStrList;
    /**
     * -1 marks the size as not yet computed. Any mapped result, including 0, stays cached until
     * setExpectPictureSize().
     */
    @Ignore
    private int mIntPictureSize = -1;

    /**
     * A single Gson instance shared by all rows for parsing the JSON columns.
     */
    private static final Gson GSON = new Gson();

    /**
     * Parses ratioList into codes from convertRatio2Int() and caches them in mInRatioList until
     * setRatioList(). For example, ["3x4","5x4","1x1"] gives [34, 11], because unknown ratios are
     * dropped.
     */
    public List<Integer> getRatioIntList() {
        // This check runs before the theme override, so these themes also get null when no ratio
        // JSON is stored.
        if (TextUtils.isEmpty(mRatioList)) {
            return null;
        }
        if (mInRatioList != null) {
            return mInRatioList;
        }
        // With the film skin off, these themes always get only 34. With the film skin on, they
        // fall through and use the stored JSON.
        if ("theme_wide300".equals(mBindThemeKey)
                || "theme_pld".equals(mBindThemeKey)
                || "theme_pola".equals(mBindThemeKey)) {
            mInRatioList = new ArrayList<>();
            if (!SkinUtils.isFilmSkinEnabled()) {
                mInRatioList.add(34);
                return mInRatioList;
            }
        }
        List<String> ratioList = GSON.fromJson(mRatioList, new RatioListTypeToken().getType());
        mInRatioList = new ArrayList<>();
        for (String ratio : ratioList) {
            int iRatio = convertRatio2Int(ratio);
            if (iRatio != -1) {
                mInRatioList.add(iRatio);
            }
        }
        return mInRatioList;
    }

    /**
     * Gives the same parse as getRatioIntList(), but without the theme override or the cache, so
     * every call builds a new list.
     */
    public List<Integer> getRatioIntList4Import() {
        if (TextUtils.isEmpty(mRatioList)) {
            return null;
        }
        List<String> ratioList = GSON.fromJson(mRatioList, new ImportRatioListTypeToken().getType());
        List<Integer> inRatioList = new ArrayList<>();
        for (String ratio : ratioList) {
            int iRatio = convertRatio2Int(ratio);
            if (iRatio != -1) {
                inRatioList.add(iRatio);
            }
        }
        return inRatioList;
    }

    @Ignore
    private List<Integer> mInRatioList;

    /**
     * Turns a ratio label into its digits joined together, so "16x9" gives 169 and "3x4" gives 34.
     * Any label not listed gives -1, which the callers skip.
     */
    private static int convertRatio2Int(String ratio) {
        switch (ratio) {
            case "3x4":
                return 34;
            case "4x3":
                return 43;
            case "1x1":
                return 11;
            case "16x9":
                return 169;
            case "9x16":
                return 916;
            case "2x3":
                return 23;
            case "3x2":
                return 32;
            default:
                break;
        }
        return -1;
    }
}
