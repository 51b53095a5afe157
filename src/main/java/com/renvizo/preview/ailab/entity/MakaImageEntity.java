/*
 * Room entity stored in the MakaTask table. It adds the resource key, version and md5 taken from a
 * DownloadInfo, plus remote task and picture data. Results are kept as a JSON string array in
 * mResultStrList and mirrored in an in-memory list. setResult fills one slot and re-serializes the
 * whole list. updateStatus saves the entity at once through the shared database.
 */
package com.renvizo.preview.ailab.entity;

import log.Logger2;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.google.gson.Gson;
import com.renvizo.preview.bean.DownloadInfo;
import com.renvizo.preview.db.ResourceDataBase;

import java.util.ArrayList;
import java.util.List;

@Entity(tableName = MakaImageEntity.TABLE_NAME)
public class MakaImageEntity extends BaseParam {

    public static final String TABLE_NAME = "MakaTask";
    private static final String TAG = "MakaParam";


    @ColumnInfo(name = "makaTaskId")
    public String mMakaTaskId;
    @ColumnInfo(name = "resultStrList")
    public String mResultStrList;

    @ColumnInfo(name = "remotePicture")
    public String mRemotePicture;

    @ColumnInfo(name = "remotePicCreateTime")
    public long mRemotePicCreateTime;

    /**
     * Ignored by Room; rebuilt by ensureResultList from mResultStrList.
     */
    @Ignore
    List<String> mResultUrlList;

    @ColumnInfo(name = "key")
    public String mKey;


    @ColumnInfo(name = "version")
    public String mVersion;

    @ColumnInfo(name = "md5")
    public String mMd5;

    @ColumnInfo(name = "subType")
    public String mSubType;

    @ColumnInfo(name = "style")
    public String mStyle;

    public MakaImageEntity() {
    }

    /**
     * info must be non-null. The creation time is taken from the wall clock. mTaskId is not set
     * here and must be assigned before the row is inserted.
     */
    public MakaImageEntity(int width, int height, int rotation, int generateNum, String picturePath, DownloadInfo info) {
        super(width, height, rotation, picturePath);
        mKey = info.mKey;
        mVersion = info.mVersion;
        mMd5 = info.mMd5;
        mGenerateNum = generateNum;
        mCreateTimeMills = System.currentTimeMillis();
    }

    /**
     * Creates mGenerateNum slots, restored from mResultStrList or else empty strings, so results can
     * be set by index in any order, e.g. generateNum 3 with nothing saved gives ["", "", ""].
     */
    public void ensureResultList() {
        // An empty list is rebuilt like a null one. Since mGenerateNum is not stored, a reloaded
        // row gets 3 slots, and any saved entries past that are not restored.
        if (mResultUrlList == null || mResultUrlList.isEmpty()) {
            mResultUrlList = new ArrayList<>(mGenerateNum);
            String[] saved = mResultStrList == null ? null : new Gson().fromJson(mResultStrList, String[].class);
            for (int i = 0; i < mGenerateNum; i++) {
                mResultUrlList.add(saved != null && i < saved.length && saved[i] != null ? saved[i] : "");
            }
        }
    }

    public void setResult(String remoteUrl, int index, Gson gson) {
        ensureResultList();
        // An index at or beyond the slot count is only logged, and both the list and
        // mResultStrList stay unchanged.
        if (index >= mResultUrlList.size()) {
            Logger2.log(TAG, "setResult error, index = " + index, null);
            return;
        }
        mResultUrlList.set(index, remoteUrl);
        // Serializes the whole list after each set so the stored column matches the slots; e.g.
        // index 1 set to u on three empty slots gives ["", "u", ""].
        mResultStrList = gson.toJson(mResultUrlList);
    }

    @Override
    public void updateStatus(int status) {
        // Updates the whole entity, not just the status, so other field changes made before this
        // call are saved as well.
        super.updateStatus(status);
        ResourceDataBase.DatabaseHolder.instance.getMakaDao().update(this);
    }
}
