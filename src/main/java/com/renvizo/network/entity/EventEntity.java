/*
 * Room entity for one analytics event row, holding its name, its properties as JSON, a timestamp,
 * a login flag and an upload status. A caller builds it from a name and a property map, calls
 * initData to fill the stored columns from that map, the clock and the login state, and later
 * calls buildDataMap to get the upload payload. The map and disableBuffer are not persisted, so
 * rows read back from the table carry only the JSON.
 */
package com.renvizo.network.entity;

import util.Logger2;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.Gson;
import com.renvizo.common.utils.DeviceIdUtils;
import com.renvizo.network.TokenRequest;

import java.util.HashMap;
import java.util.Map;

@Entity(tableName = EventEntity.TABLE_NAME)
public class EventEntity {

    public static final String TABLE_NAME = "EventEntity";
    // 未上传成功的event
    public static int STATE_UN_UPLOADED = 0;
    // 上传中的event
    public static int STATE_UPLOADING = 1;
    // 已上传的event
    public static int STATE_UPLOADED = 2;

    /**
     * One shared Gson instance serializes every event's property map.
     */
    private static final Gson GSON = new Gson();

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private long mID;

    @ColumnInfo(name = "eventName")
    private String mEventName;

    @ColumnInfo(name = "eventJson")
    private String mEventMapStr;

    @ColumnInfo(name = "eventTime")
    private long mEventTime;

    @ColumnInfo(name = "isLogin")
    private int mIsLogin;

    @ColumnInfo(name = "uploadStatus")
    private int mUploadStatus;

    /**
     * Kept only in memory because Room ignores it, so it is null on rows loaded from the table.
     */
    @Ignore
    private Map<String, Object> mEventMap;

    @Ignore
    private boolean mDisableBuffer;

    public EventEntity(String eventName, Map<String, Object> eventMap, boolean disableBuffer) {
        this.mEventName = eventName;
        this.mEventMap = eventMap;
        this.mDisableBuffer = disableBuffer;
    }

    /**
     * No-arg constructor that lets Room create instances and fill them through the setters.
     */
    public EventEntity() {

    }

    /**
     * 初始化数据，包括 eventMapJson 和 eventTimeStamp
     */
    public void initData() {
        // A null map leaves the JSON column as it was instead of storing Gson's text for null.
        if (mEventMap != null) {
            mEventMapStr = GSON.toJson(mEventMap);
        }
        // Stored in seconds: a clock reading of 5500 ms becomes 5.
        mEventTime = System.currentTimeMillis() / 1000;
        // Login state is captured when initData runs, not at upload time.
        mIsLogin = TokenRequest.isLoggedIn() ? 1 : 0;
    }

    /**
     * 构造上传参数
     *
     * @return 参数 map
     */
    public Map<String, Object> buildDataMap() {
        // eventProperties is left out when no JSON is stored. isLogin is sent as a boolean derived
        // from the stored 0 or 1, and eventId is mID, which stays 0 until setID or Room fills it.
        Map<String, Object> commonPart = new HashMap<>();
        commonPart.put("deviceId", DeviceIdUtils.getDeviceId());
        commonPart.put("region", Logger2.getRegion());
        commonPart.put("platform", "android");
        commonPart.put("eventName", mEventName);
        if (mEventMapStr != null) {
            commonPart.put("eventProperties", mEventMapStr);
        }
        commonPart.put("eventTime", mEventTime);
        commonPart.put("isLogin", isUserLogin());
        commonPart.put("eventId", mID);

        return commonPart;
    }

    public long getID() {
        return mID;
    }

    public void setID(long id) {
        this.mID = id;
    }

    public String getEventName() {
        return mEventName;
    }

    public void setEventName(String eventName) {
        this.mEventName = eventName;
    }

    public String getEventMapStr() {
        return mEventMapStr;
    }

    public void setEventMapStr(String eventMapStr) {
        this.mEventMapStr = eventMapStr;
    }

    public long getEventTime() {
        return mEventTime;
    }

    public void setEventTime(long eventTime) {
        this.mEventTime = eventTime;
    }

    public int getIsLogin() {
        return mIsLogin;
    }

    public void setIsLogin(int isLogin) {
        this.mIsLogin = isLogin;
    }

    public int getUploadStatus() {
        return mUploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.mUploadStatus = uploadStatus;
    }

    public void setDisableBuffer(boolean disableBuffer) {
        this.mDisableBuffer = disableBuffer;
    }

    public boolean isDisableBuffer() {
        return mDisableBuffer;
    }

    private boolean isEventUpLoaded() {
        return mUploadStatus == 1;
    }

    private boolean isUserLogin() {
        return mIsLogin == 1;
    }
}
