/*
 * Room entity row for a downloadable resource, keyed by a string id that the caller supplies,
 * holding its download state and red-dot badge data. The two red-dot checks combine the stored
 * flag, the online timestamp, the value from AppVersionUtils.getInstallTime and the last-click
 * time to decide whether a badge should show. The other methods are plain accessors over the
 * public fields. getUpdateTime and setUpdateTime read and write the same field as the online time.
 */
package com.renvizo.preview.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.renvizo.common.utils.AppVersionUtils;

import java.io.Serializable;

import catalog.ResourceCatalog;

@Entity
public class BaseResourceEntity implements ResourceCatalog.Identifiable<String>, Serializable {
    /**
     * Room primary key with autoGenerate off, so the caller must set a non-null id before
     * inserting; the column is named "Id".
     */
    @NonNull
    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = "Id")
    public String id;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "iconUrl")
    public String iconUrl;

    @ColumnInfo(name = "md5")
    public String md5;

    @ColumnInfo(name = "key")
    public String key;

    @ColumnInfo(name = "versionNumber")
    public String versionNumber;

    @ColumnInfo(name = "installPath")
    public String mInstallPath;

    @ColumnInfo(name = "downloadStatus")
    public int mDownloadStatus;

    /**
     * Ignored by Room, so progress lives only in memory and a row loaded from the database starts
     * at 0.
     */
    @Ignore
    public int mDownloadProgress;

    @ColumnInfo(name = "redDotUrl")
    public String mRedDotUrl;

    /**
     * Only the value 1 turns the red dot on in isEnableRedDot; every other value counts as off.
     */
    @ColumnInfo(name = "showRedDot")
    public int mShowRedDot;

    /**
     * Compared against System.currentTimeMillis, so it is in milliseconds; getUpdateTime and
     * setUpdateTime also map to this field.
     */
    @ColumnInfo(name = "onlineTime")
    public long mOnlineTime;

    @ColumnInfo(name = "lastClickTime")
    public long mLastClickTime;

    @ColumnInfo(name = "weight")
    public int mWeight;

    @ColumnInfo(name = "parentRedDotUrl")
    public String mParentRedDotUrl;

    /**
     * Thirty days in milliseconds: 30*24*60*60 = 2,592,000, then times 1000L gives 2,592,000,000;
     * the long literal keeps that product from overflowing int.
     */
    public static final long EXPIRE_TIME = 30 * 24 * 60 * 60 * 1000L;

    /**
     * Runs three checks in order and returns false at the first one that fails: the flag is set,
     * the online time is no more than 30 days old, and the install time is earlier than the online
     * time.
     */
    public boolean isEnableRedDot() {
        boolean hasRedDot = mShowRedDot == 1;
        // noinspection ConstantConditions
        if (!hasRedDot) {
            return hasRedDot;
        }

        // Example: online 10 days ago gives 864,000,000 ms, which is within the limit; 31 days ago
        // gives 2,678,400,000 ms, which fails. An online time in the future gives a negative
        // difference and passes.
        boolean isInEffectiveTime = System.currentTimeMillis() - mOnlineTime <= EXPIRE_TIME;
        if (!isInEffectiveTime) {
            return false;
        }

        // Only resources put online after the install time show the dot; equal times return false.
        return AppVersionUtils.getInstallTime() < mOnlineTime;
    }

    public boolean isEnableRedDot2() {
        // Adds a click check: the dot is hidden once the last click is later than the online time,
        // but a click at exactly mOnlineTime still leaves it showing.
        return isEnableRedDot() && mLastClickTime <= mOnlineTime;
    }

    @Override
    public String toString() {
        // Prints only a subset of the fields, under the label "ResourceEntity".
        return "ResourceEntity{" + "id='" + id + '\'' + ", name='" + name
                + '\'' + ", iconUrl='" + iconUrl + '\'' + ", md5='" + md5 + '\''
                + ", mShowRedDot='" + mShowRedDot + '\''
                + ", mOnlineTime='" + mOnlineTime + '\''
                + ", key='" + key + '\''
                + '}';
    }

    @Override
    public String getIdentity() {
        return id;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public String getInstallPath() {
        return mInstallPath;
    }

    public String getKey() {
        return key;
    }

    public long getLastClickTime() {
        return mLastClickTime;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    public String getParentRedDotUrl() {
        return mParentRedDotUrl;
    }

    public String getRedDotUrl() {
        return mRedDotUrl;
    }

    public int getShowRedDot() {
        return mShowRedDot;
    }

    public long getUpdateTime() {
        return mOnlineTime;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public int getWeight() {
        return mWeight;
    }

    public void setDownloadStatus(int downloadStatus) {
        mDownloadStatus = downloadStatus;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public void setInstallPath(String installPath) {
        mInstallPath = installPath;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLastClickTime(long lastClickTime) {
        mLastClickTime = lastClickTime;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentRedDotUrl(String parentRedDotUrl) {
        mParentRedDotUrl = parentRedDotUrl;
    }

    public void setRedDotUrl(String redDotUrl) {
        mRedDotUrl = redDotUrl;
    }

    public void setShowRedDot(int showRedDot) {
        mShowRedDot = showRedDot;
    }

    public void setUpdateTime(long updateTime) {
        mOnlineTime = updateTime;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public void setWeight(int weight) {
        mWeight = weight;
    }
}
