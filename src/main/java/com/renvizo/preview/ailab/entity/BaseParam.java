/*
 * Room entity for a generation task, keyed by a task id, with size, rotation, source picture path,
 * status and creation time stored as columns. Fields marked @Ignore live only in memory and are
 * lost when a row is read back.
 */
package com.renvizo.preview.ailab.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity
public class BaseParam implements Serializable {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_EXECUTING = 2;
    public static final int STATUS_SUCCESS = 3;
    public static final int STATUS_FAILED = 4;
    public static final int STATUS_PAUSED = 5;

    @Ignore
    public String mName;


    /**
     * Not stored, so a row loaded from the database gets 3 here again, whatever count it was
     * created with.
     */
    @Ignore
    public int mGenerateNum = 3;

    @ColumnInfo(name = "createTimeMills")
    public long mCreateTimeMills;
    @Ignore
    public CharSequence mCreateTimeStr;
    @ColumnInfo(name = "status")
    public int mStatus;
    /**
     * Primary key with autoGenerate off, so the caller must set a non-null id before the row is
     * inserted.
     */
    @NonNull
    @ColumnInfo(name = "taskId")
    @PrimaryKey(autoGenerate = false)
    public String mTaskId;
    @ColumnInfo(name = "width")
    public int mWidth;
    @ColumnInfo(name = "height")
    public int mHeight;
    @ColumnInfo(name = "rotation")
    public int mRotation;
    @ColumnInfo(name = "picturePath")
    public String mPicturePath;

    @Ignore
    public transient boolean mSelect;

    @Ignore
    public float mProgress;

    /**
     * Only sets the field here; MakaImageEntity overrides it to also write the row to the
     * database.
     */
    public void updateStatus(int status) {
        this.mStatus = status;
    }

    public BaseParam() {
    }

    public BaseParam(int width, int height, int rotation, String picturePath) {
        this.mWidth = width;
        this.mHeight = height;
        this.mRotation = rotation;
        this.mPicturePath = picturePath;
    }
}
