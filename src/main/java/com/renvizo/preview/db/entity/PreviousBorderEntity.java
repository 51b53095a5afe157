/*
 * Room row in table BorderEntity for a border resource, adding position, tag icon, a paid level
 * and a guide-video file name that is not stored.
 */
package com.renvizo.preview.db.entity;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import java.io.File;

@Entity(tableName = PreviousBorderEntity.TABLE_NAME)
public class PreviousBorderEntity extends BaseResourceEntity {
    public static final String TABLE_NAME = "BorderEntity";

    @ColumnInfo(name = "tagIconUrl")
    public String mTagIconUrl;

    @ColumnInfo(name = "position")
    public int mPosition;

    /**
     * 资源等级
     * 0: 免费
     * 1: 会员
     */
    @ColumnInfo(name = "resLevel")
    public int mResLevel;

    // 引导视频资源文件名
    @Ignore
    public String mGuideResourceName;

    public boolean needVip() {
        return mResLevel == 1;
    }

    /**
     * Joins install directory and guide name with the file separator, for example dir and
     * guide.mp4 give dir/guide.mp4; null if either part is empty.
     */
    public String getGuideVideoPath() {
        if (TextUtils.isEmpty(mInstallPath) || TextUtils.isEmpty(mGuideResourceName)) {
            return null;
        }
        return mInstallPath + File.separator + mGuideResourceName;
    }
}
