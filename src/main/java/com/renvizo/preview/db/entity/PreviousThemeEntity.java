/*
 * Room row in table ThemeEntity for a theme resource with position, optional icon and detail
 * links, linked border keys and a paid level. The border save setting has three states: 0 defers
 * to a shared preference, setBorderEnable stores 1 or 2, and trySetDefaultBorder writes only while
 * it is still 0. mLocked and mResReady are not stored.
 */
package com.renvizo.preview.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.preview.R;

@Entity(tableName = PreviousThemeEntity.TABLE_NAME)
public class PreviousThemeEntity extends BaseResourceEntity {
    public static final String TABLE_NAME = "ThemeEntity";
    public static final String ORIGIN_CAMERA_ID = "-1";

    /**
     * Default for mClientPos, so a row never given a client position reads -1.
     */
    private static final int ORIGIN_CAMERA_POS = -1;

    @ColumnInfo(name = "position")
    public int mPosition;

    /**
     * 标签图标Url
     * 可选
     */
    @ColumnInfo(name = "tagIconUrl")
    public String mTagIconUrl;

    /**
     * 主题详情跳转Url
     * 可选
     */
    @ColumnInfo(name = "detailUrl")
    public String mDetailUrl;

    /**
     * 原客户端位置参数
     */
    @ColumnInfo(name = "clientPos")
    public int mClientPos = ORIGIN_CAMERA_POS;

    /**
     * 边框key
     * 可选(若空保持当前不变)
     * <p>
     * 用于标识theme对应的border
     * 资源缓存文件名
     * UI更改状态id
     */
    @ColumnInfo(name = "borderKey")
    public String mBorderKey;

    /**
     * 支持多个边框id
     */
    @ColumnInfo(name = "borderKeyList")
    public String mBorderKeyList;

    /**
     * 资源等级
     * 0: 免费
     * 1: 会员
     */
    @ColumnInfo(name = "resLevel")
    public int mResLevel;

    /**
     * 边框保存状态
     * 0: 未知
     * 1: 不保存边框
     * 2: 保存边框
     */
    @ColumnInfo(name = "borderStatus")
    public int mBorderSaveStatus;

    /**
     * 是否已经跳转过详情url
     */
    @ColumnInfo(name = "hasGoDetail")
    public int mHasGoDetail;

    @Ignore
    public boolean mLocked;

    /**
     * Stored as 1 or 0 by setResReady; isResReady treats only 1 as ready.
     */
    @Ignore
    public int mResReady;

    public boolean hasGoDetail() {
        return mHasGoDetail != 0;
    }

    /**
     * Builds a ThemeEntity, not this class, with id and key "-1", a localized name, position -1
     * and download status 2, the value isDownloaded here reads as downloaded.
     */
    public static ThemeEntity newOrigin() {
        ThemeEntity origin = new ThemeEntity();
        origin.id = "-1";
        origin.key = "-1";
        origin.name = AppUtils.getContext().getString(R.string.preview_origin_camera);
        origin.mPosition = -1;
        origin.mDownloadStatus = 2;
        return origin;
    }

    public int getClientPos() {
        return mClientPos;
    }

    public boolean isDownloaded() {
        return mDownloadStatus == 2;
    }

    /**
     * 资源是否可用
     */
    public boolean isResReady() {
        return mResReady == 1;
    }

    public boolean isOrigin() {
        return ORIGIN_CAMERA_ID.equals(id);
    }

    public boolean needVip() {
        return mResLevel == 1;
    }

    /**
     * Static and filled on first use, so every instance shares one SpUtils.
     */
    static SpUtils mSPUtils;

    /**
     * Status 2 means save and 1 means do not; 0 reads the save_ele_to_video preference, default
     * false, and any other value returns false.
     */
    public boolean isSaveBorderOpen() {
        if (mBorderSaveStatus == 0) {
            if (mSPUtils == null) {
                mSPUtils = SPGlobal.getNameSPUtils();
            }
            return mSPUtils.sharedPreferences.getBoolean("save_ele_to_video", false);
        } else {
            return mBorderSaveStatus == 2;
        }
    }

    public void setBorderEnable(boolean enable) {
        mBorderSaveStatus = enable ? 2 : 1;
    }

    /**
     * Fills only an unknown (0) status, so a choice already stored by setBorderEnable is kept.
     */
    public void trySetDefaultBorder(boolean enable) {
        if (mBorderSaveStatus == 0) {
            setBorderEnable(enable);
        }
    }

    public void setResReady(boolean resReady) {
        mResReady = resReady ? 1 : 0;
    }

    public void setBorderKey(String borderKey) {
        this.mBorderKey = borderKey;
    }

    public void setClientPos(int mClientPos) {
        this.mClientPos = mClientPos;
    }
}
