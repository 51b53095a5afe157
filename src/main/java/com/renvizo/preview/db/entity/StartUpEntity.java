/*
 * Room row holding a start count per day. The primary key is the day value supplied by callers,
 * not generated, so each key value has at most one row.
 */
package com.renvizo.preview.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = StartUpEntity.TABLE_NAME)
public class StartUpEntity implements Serializable {
    public static final String TABLE_NAME = "StartUpEntity";

    /**
     * 当前时间所在整天的毫秒数
     */
    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = "startDayMills")
    public long mStartDayMills;

    /**
     * 每日启动次数
     */
    @ColumnInfo(name = "startCount")
    public int mStartCount;
}
