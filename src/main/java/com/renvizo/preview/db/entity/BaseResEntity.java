/*
 * Models a downloadable resource as a Room entity keyed by key. It stores the remote and local
 * md5, download status, install path, and the time windows for a red dot and an activity tag.
 * Display checks compare those windows against System.currentTimeMillis, and needUpdate compares
 * the two md5 values. The operation and download progress are marked @Ignore and are not stored.
 * The four isShow tag predicates return false in this class, so shouldShowTag, shouldShowTagLow,
 * getTagUrl and getTagUrlLow yield false or null unless a subclass overrides them.
 */
package com.renvizo.preview.db.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.renvizo.base.basebean.Operation;
import com.renvizo.common.utils.AppVersionUtils;

import java.io.Serializable;

import catalog.ResourceCatalog;

@Entity
public class BaseResEntity implements ResourceCatalog.Identifiable<String>, Serializable {

    /**
     * The primary key is not generated, so it must be set before insert. getIdentity also returns
     * this key.
     */
    @NonNull
    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = "key")
    public String key;

    /**
     * Stored separately from key; getId returns this value, but identity and the primary key use
     * key instead.
     */
    @ColumnInfo(name = "Id")
    public String id;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "iconUrl")
    public String iconUrl;//网络icon

    /**
     * needUpdate compares this against mLocalMd5, and updateLocalMd5 copies it there once the
     * content is in place.
     */
    @ColumnInfo(name = "md5")
    public String md5;//远端md5，表示远端有没有更新

    /**
     * Not stored and not copied by copy, so it is lost across reloads from the database.
     */
    @Ignore
    private Operation mOperation;//操作类型

    /**
     * The value 2 counts as downloaded in isDownloaded; no other value is interpreted in this
     * class.
     */
    @ColumnInfo(name = "downloadStatus") //下载状态
    public int mDownloadStatus;

    /**
     * getIconPath appends "/icon.png" to this path; when the path is null, string concatenation
     * gives "null/icon.png".
     */
    @ColumnInfo(name = "installPath")//本地路径
    protected String mInstallPath;

    @Ignore
    public int mDownloadProgress; //下载进度，不存入数据库

    @ColumnInfo(name = "redDotUrl")
    public @Nullable
    String mRedDotUrl;//小红点URL，可以不设置

    /**
     * Only the value 1 enables the red dot; every other value disables it.
     */
    @ColumnInfo(name = "showRedDot")
    public int mShowRedDot;//是否展示需要有红点功能

    /**
     * The red dot checks hide the dot once this is later than mRedDotOnlineTime.
     */
    @ColumnInfo(name = "lastClickTime")
    public long mLastClickTime;//点击时间

    @ColumnInfo(name = "weight")
    public int mWeight;

    /**
     * Start of the red-dot window, inclusive; the column is named onlineTime, and getUpdateTime
     * and setUpdateTime read and write the same field.
     */
    @ColumnInfo(name = "onlineTime")
    public long mRedDotOnlineTime;

    /**
     * End of the red-dot window, exclusive: at exactly this time the dot is already off.
     */
    @ColumnInfo(name = "redDotEndTime")
    public long mRedDotOnlineEndTime; //红点下线时间

    /**
     * The value 1 turns on the activity check in hasActive, which then uses the start time
     * inclusively and the end time exclusively.
     */
    @ColumnInfo(name = "isShowActive")
    public int mIsShowActive;
    @ColumnInfo(name = "activeStartTime")
    public long mActiveStartTime;
    @ColumnInfo(name = "activeEndTime")
    public long mActiveEndTime;

    @ColumnInfo(name = "remoteUrl")
    public String mRemoteUrl;
    /**
     * A null value here counts as outdated in needUpdate whenever md5 is set.
     */
    @ColumnInfo(name = "localMd5")
    protected String mLocalMd5;

    /**
     * The value 1 marks a built-in resource, whose icon is then loaded from assets by key.
     */
    @ColumnInfo(name = "builtIn")
    public int mBuiltIn;

    @ColumnInfo(name = "tagIconUrl")
    public String mTagIconUrl;

    /**
     * Read through both getResLevel and getResLevelMask, which return the same raw value.
     */
    @ColumnInfo(name = "resLevel")
    protected int mResLevel;

    @ColumnInfo(name = "authorNickname")
    public String authorNickname;

    @ColumnInfo(name = "filterHighlights")
    public String filterHighlights;

    @ColumnInfo(name = "filmStyleImage")
    public String filmStyleImage;

    @ColumnInfo(name = "echoIcon")
    public String echoIcon;


    @ColumnInfo(name = "redPointIcon")
    public String redPointIcon;

    @ColumnInfo(name = "redLowPointIcon")
    public String redLowPointIcon;

    @ColumnInfo(name = "redPointShowStartTime")
    public long redPointShowStartTime;

    @ColumnInfo(name = "redPointShowEndTime")
    public long redPointShowEndTime;

    @ColumnInfo(name = "activeTagStyle")
    public String activeTagStyle;

    @ColumnInfo(name = "activeLowTagStyle")
    public String activeLowTagStyle;

    @ColumnInfo(name = "activeShowStartTime")
    public long activeShowStartTime;

    @ColumnInfo(name = "activeShowEndTime")
    public long activeShowEndTime;

    @ColumnInfo(name = "tagClickTime")
    public long tagClickTime;

    @ColumnInfo(name = "redPointIconClicked")
    public String redPointIconClicked;

    @ColumnInfo(name = "redLowPointIconClicked")
    public String redLowPointIconClicked;

    /**
     * 是否有红点
     *
     * @return 是否有红点
     */
    public boolean isEnableRedDot() {
        // Shows the dot only when the flag is 1, the app was installed strictly before the window
        // opened, and now is within [online, end). Example: install 100, online 200, end 300 gives
        // true at 250 and false at 300; an install at 250 gives false at any time.
        long currentTimeMillis = System.currentTimeMillis();
        if (mShowRedDot == 1) {
            long installTime = AppVersionUtils.getInstallTime();
            if (installTime < mRedDotOnlineTime && currentTimeMillis >= mRedDotOnlineTime && currentTimeMillis < mRedDotOnlineEndTime) {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否有红点
     *
     * @return 是否有红点
     */
    public boolean isEnableRedDot2() {
        // Adds a click check: with online 200, a click at 200 still shows the dot, but a click at
        // 250 hides it.
        return isEnableRedDot() && mLastClickTime <= mRedDotOnlineTime;
    }

    public String getIconPath() {
        return mInstallPath + "/icon.png";
    }

    /**
     * 是否展示活动标签
     */
    public boolean hasActive() {
        // Example: start 1000 and end 2000 show the tag from 1000 up to but not including 2000,
        // and only when the flag is 1.
        long currentTimeMillis = System.currentTimeMillis();
        if (mIsShowActive == 1) {
            if (currentTimeMillis >= mActiveStartTime && currentTimeMillis < mActiveEndTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * Call after the content matching md5 is installed; from then on, needUpdate returns false
     * until md5 changes.
     */
    public void updateLocalMd5() {
        mLocalMd5 = md5;
    }

    public boolean needUpdate() {
        // A null remote md5 never needs an update. The comparison ignores case, and
        // equalsIgnoreCase(null) is false, so a missing local md5 always needs one.
        return md5 != null && !md5.equalsIgnoreCase(mLocalMd5);
    }

    @NonNull
    public String getId() {
        return id;
    }

    public boolean isBuiltIn() {
        return mBuiltIn == 1;
    }

    public String getEchoIcon() {
        return echoIcon;
    }

    @Override
    public String toString() {
        // Prints mRedDotOnlineTime under the label mOnlineTime and leaves out most fields.
        return "ResourceEntity{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", md5='" + md5 + '\'' +
                ", mShowRedDot='" + mShowRedDot + '\'' +
                ", mOnlineTime='" + mRedDotOnlineTime + '\'' +
                ", mRedDotOnlineEndTime='" + mRedDotOnlineEndTime + '\'' +
                ", mLastClickTime='" + mLastClickTime + '\'' +
                ", key='" + key + '\'' +
                '}';
    }

    /**
     * Copies the persisted fields into the given target. The operation and download progress are
     * not copied.
     */
    public void copy(BaseResEntity copy) {
        // Overwrites every persisted field of the target, primary key included, so afterwards the
        // target maps to the same row. String fields are shared by reference.
        copy.key = key;
        copy.id = id;
        copy.name = name;
        copy.iconUrl = iconUrl;
        copy.md5 = md5;
        copy.mInstallPath = mInstallPath;
        copy.mDownloadStatus = mDownloadStatus;
        copy.mRedDotUrl = mRedDotUrl;
        copy.mShowRedDot = mShowRedDot;
        copy.mLastClickTime = mLastClickTime;
        copy.mWeight = mWeight;
        copy.mRedDotOnlineTime = mRedDotOnlineTime;
        copy.mRedDotOnlineEndTime = mRedDotOnlineEndTime;
        copy.mIsShowActive = mIsShowActive;
        copy.mActiveStartTime = mActiveStartTime;
        copy.mActiveEndTime = mActiveEndTime;
        copy.mRemoteUrl = mRemoteUrl;
        copy.mLocalMd5 = mLocalMd5;
        copy.mBuiltIn = mBuiltIn;
        copy.mTagIconUrl = mTagIconUrl;
        copy.mResLevel = mResLevel;
        copy.authorNickname = authorNickname;
        copy.filterHighlights = filterHighlights;
        copy.filmStyleImage = filmStyleImage;
        copy.echoIcon = echoIcon;
        copy.redPointIcon = redPointIcon;
        copy.redLowPointIcon = redLowPointIcon;
        copy.redPointShowStartTime = redPointShowStartTime;
        copy.redPointShowEndTime = redPointShowEndTime;
        copy.activeTagStyle = activeTagStyle;
        copy.activeLowTagStyle = activeLowTagStyle;
        copy.activeShowStartTime = activeShowStartTime;
        copy.activeShowEndTime = activeShowEndTime;
        copy.tagClickTime = tagClickTime;
        copy.redPointIconClicked = redPointIconClicked;
        copy.redLowPointIconClicked = redLowPointIconClicked;
    }

    public String getIconUrl() {
        return isBuiltIn() ? "file:///android_asset/new_resource/icon/" + key + ".png" : iconUrl;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getInstallPath() {
        return mInstallPath;
    }

    public void setInstallPath(String installPath) {
        this.mInstallPath = installPath;
    }

    public boolean isDownloaded() {
        return mDownloadStatus == 2;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public void setDownloadStatus(int mDownloadStatus) {
        this.mDownloadStatus = mDownloadStatus;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setEchoIcon(String echoIcon) {
        this.echoIcon = echoIcon;
    }

    public String getLocalMd5() {
        return mLocalMd5;
    }

    public void setLocalMd5(String localMd5) {
        this.mLocalMd5 = localMd5;
    }

    public String getRemoteUrl() {
        return mRemoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.mRemoteUrl = remoteUrl;
    }

    public Operation getOperation() {
        return mOperation;
    }

    public void setOperation(Operation operation) {
        mOperation = operation;
    }

    public int getResLevel() {
        return mResLevel;
    }

    public void setResLevel(int resLevel) {
        this.mResLevel = resLevel;
    }

    /**
     * Returns mResLevel as is; no mask is applied.
     */
    public int getResLevelMask() {
        return mResLevel;
    }

    public void setBuiltIn(int builtIn) {
        this.mBuiltIn = builtIn;
    }

    public int getBuiltIn() {
        return mBuiltIn;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getLastClickTime() {
        return mLastClickTime;
    }

    public void setLastClickTime(long lastClickTime) {
        this.mLastClickTime = lastClickTime;
    }

    public String getRedDotUrl() {
        return mRedDotUrl;
    }

    public void setRedDotUrl(String redDotUrl) {
        this.mRedDotUrl = redDotUrl;
    }

    public int getShowRedDot() {
        return mShowRedDot;
    }

    public void setShowRedDot(int showRedDot) {
        this.mShowRedDot = showRedDot;
    }

    public long getUpdateTime() {
        return mRedDotOnlineTime;
    }

    /**
     * Also moves the start of the red-dot window, since it writes mRedDotOnlineTime.
     */
    public void setUpdateTime(long updateTime) {
        this.mRedDotOnlineTime = updateTime;
    }

    public int getWeight() {
        return mWeight;
    }

    public void setWeight(int weight) {
        this.mWeight = weight;
    }

    public boolean isEnableRedDot3() {
        // Same click rule as isEnableRedDot2, but without the install-time condition, so resources
        // that went online before the install can still show a dot.
        return isEnableRedDotNoAppInstallTime() && mLastClickTime <= mRedDotOnlineTime;
    }

    private boolean isEnableRedDotNoAppInstallTime() {
        long currentTimeMillis = System.currentTimeMillis();
        // Uses the same [online, end) window and flag value 1 as isEnableRedDot, minus the
        // install-time check.
        if (mShowRedDot == 1 && currentTimeMillis >= mRedDotOnlineTime && currentTimeMillis < mRedDotOnlineEndTime) {
            return true;
        }

        return false;
    }

    @Override
    public String getIdentity() {
        // Identity comes from key, not id, so two entities sharing an id but with different keys
        // are distinct.
        return key;
    }

    public boolean shouldShowTag() {
        // True when either the red-point tag or the activity tag applies; in this class both
        // return false.
        return isShowRedPointTag() || isShowActiveTag();
    }

    public boolean shouldShowTagLow() {
        return isShowRedPointTagLow() || isShowActiveTagLow();
    }

    public boolean isShowRedPointTag() {
        return false;
    }

    public boolean isShowRedPointTagLow() {
        return false;
    }

    public boolean isShowActiveTag() {
        return false;
    }

    public boolean isShowActiveTagLow() {
        return false;
    }

    public String getTagUrl() {
        // The red-point tag wins over the activity tag when both apply; null means no tag.
        if (isShowRedPointTag()) {
            return redPointIcon;
        } else if (isShowActiveTag()) {
            return activeTagStyle;
        }

        return null;
    }

    public String getTagUrlLow() {
        // Same priority as getTagUrl, using the low variants of the icon and style.
        if (isShowRedPointTagLow()) {
            return redLowPointIcon;
        } else if (isShowActiveTagLow()) {
            return activeLowTagStyle;
        }

        return null;
    }

}
