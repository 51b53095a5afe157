/*
 * Room table MakaEntity, which adds description, video ratio and banner columns to the columns it
 * inherits from BaseResourceEntity. Its fields are public as well as exposed through accessors.
 */
package com.renvizo.preview.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Entity(tableName = MakaEntity.TABLE_NAME)
public class MakaEntity extends BaseResourceEntity {
    public static final String TABLE_NAME = "MakaEntity";

    @ColumnInfo(name = "desc")
    public String mDesc;

    @ColumnInfo(name = "videoRatio")
    public int mVideoRatio;

    @ColumnInfo(name = "banner")
    public int mBanner;

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public int getVideoRatio() {
        return mVideoRatio;
    }

    public void setVideoRatio(int videoRatio) {
        mVideoRatio = videoRatio;
    }
}
