/*
 * Describes one captured media item both as a Room row in table MediaEntity and as a Parcelable.
 * takeMode picks the kind (0 picture, 1 video, 3 live), and getPath4Thumb and getPath4Preview
 * choose between path and firstFramePath from it. Sizes are held twice: the non-persisted Size
 * fields set by the constructor and setSize and returned by getRawSize, and the persisted width
 * and height columns that getSize and getValidSize turn into new Size objects. Deletion is a
 * status flag plus a timestamp, from which remainDay counts down a seven-day window. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order, and fields they skip
 * come back at their defaults.
 */
package com.renvizo.preview.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.renvizo.camera.size.Size;
import com.renvizo.common.utils.AppUtils;

@Entity(tableName = MediaEntity.TABLE_NAME)
public class MediaEntity implements Parcelable {

    /**
     * Theme type values compared with mThemeType: VIEW_MASTER feeds isPreelNoThumbnail, and
     * VIEW_MASTER2 makes isReel true whatever the combine status.
     */
    public static final String VIEW_MASTER = "viewMaster";

    public static final String VIEW_MASTER2 = "viewMaster2";

    public static final String TABLE_NAME = "MediaEntity";

    /**
     * Room assigns the key on insert when it is 0; it is not parcelled, so an unparcelled copy has
     * id 0.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "Id")
    private long id;

    /**
     * Values for mFilterSource; only the AI value is tested here, by checkAiRecommendFilter.
     */
    public static final String FILTER_SOURCE_AI_RECOMMEND = "aiRecommend";

    public static final String FILTER_SOURCE_MANUAL_SELECT = "manualSelect";

    /**
     * 播放类型key
     */
    @ColumnInfo(name = "playTypeKey")
    private int mPlayTypeKey = -1;

    /**
     * 合成状态
     * 0 未开始合成
     * 1 已经合成成功
     */
    @ColumnInfo(name = "combineStatus")
    @Expose(serialize = false, deserialize = false)
    private int mCombineStatus = -1;

    @ColumnInfo(name = "subThemeKey")
    private String mSubThemeKey;

    /**
     * 是否只需要缩略图
     */
    @Ignore
    public boolean mOnlyThumbnail;

    /**
     * 当前文件对应的主题key
     */
    @ColumnInfo(name = "themeKey")
    private String themeKey;

    /**
     * Compared with VIEW_MASTER and VIEW_MASTER2 in isPreelNoThumbnail and isReel; unlike the
     * combine status it is paired with there, it is parcelled.
     */
    @ColumnInfo(name = "themeType")
    private String mThemeType;

    /**
     * 当前文件对应的主题名称
     */
    @Ignore
    public String mThemeName = "";

    /**
     * 编辑id
     */
    @ColumnInfo(name = "edit_id")
    private long editId;

    /**
     * 文件路径
     */
    @ColumnInfo(name = "path")
    private String path;

    /**
     * 原文件路径
     */
    @ColumnInfo(name = "originPath")
    private String originPath;

    /**
     * 文件来源模式
     * 0 照片
     * 1 视频
     * 3 实况
     */
    @ColumnInfo(name = "takeMode")
    private int takeMode;

    /**
     * 视频/实况的缩略图路径, 等同于第一帧图片路径
     */
    @ColumnInfo(name = "firstFramePath")
    private String firstFramePath;

    /**
     * 图片转化为视频的路径
     */
    @ColumnInfo(name = "picToVideoPath")
    private String picToVideoPath;

    /**
     * 删除状态
     * 0 正常 1 已标记删除
     */
    @ColumnInfo(name = "deleteStatus")
    private int mDeleteStatus;

    /**
     * 删除标记的时间
     */
    @ColumnInfo(name = "deleteTime")
    private long mDeleteTime;

    /**
     * 是否选中
     */
    @Expose(serialize = false, deserialize = false)
    @Ignore
    private boolean isSelected;

    /**
     * 文件尺寸
     */
    @Ignore
    private Size size;

    /**
     * 有效尺寸
     */
    @Ignore
    private Size validSize;

    /**
     * 原始旋转角度
     */
    @ColumnInfo(name = "rotation")
    private int rotation;

    /**
     * 视频/实况时长
     */
    @ColumnInfo(name = "duration")
    private long duration;

    /**
     * 排序字段
     */
    @ColumnInfo(name = "position")
    private int position;

    /**
     * 缩略图裁剪类型
     * 0 居中裁剪
     * 1 完整显示并上下左右居中
     */
    @ColumnInfo(name = "thumbnailScaleType")
    private int mThumbnailScaleType;

    @ColumnInfo(name = "playGameId")
    private String mPlayGameId;

    /**
     * 校正前时间
     */
    @ColumnInfo(name = "originalCaptureTime")
    private long mOriginalCaptureTime;

    /**
     * 校正后时间
     */
    @ColumnInfo(name = "captureTime")
    private long mCaptureTime;


    /**
     * 素材保存时间
     */
    @ColumnInfo(name = "editTime")
    private long mEditTime;

    /**
     * 宽度
     */
    @Expose(serialize = false, deserialize = false)
    @ColumnInfo(name = "width")
    private int mWidth;

    /**
     * 高度
     */
    @Expose(serialize = false, deserialize = false)
    @ColumnInfo(name = "height")
    private int mHeight;

    /**
     * 有效宽度
     */
    @Expose(serialize = false, deserialize = false)
    @ColumnInfo(name = "validWidth")
    private int mValidWidth;

    /**
     * 有效高度
     */
    @Expose(serialize = false, deserialize = false)
    @ColumnInfo(name = "validHeight")
    private int mValidHeight;

    /**
     * 滤镜来源
     */
    @ColumnInfo(name = "filterSource")
    private String mFilterSource;


    /**
     * Leaves every field at its initializer: mPlayTypeKey and mCombineStatus at -1, mThemeName
     * empty, other numbers zero and other references null.
     */
    public MediaEntity() {
    }

    /**
     * Fills only the Size fields, not the persisted width and height ints, so getSize returns a 0
     * by 0 Size until setWidth and setHeight are called, while getRawSize returns size as passed.
     */
    public MediaEntity(String path, int takeMode, Size size, Size validSize, int rotation, String firstFramePath) {
        this.path = path;
        this.takeMode = takeMode;
        this.size = size;
        this.validSize = validSize;
        this.rotation = rotation;
        this.firstFramePath = firstFramePath;
    }

    @NonNull
    @Override
    public String toString() {
        // Covers the capture fields and raw Size objects, not ids, theme or delete state, under
        // the label SmallPic.
        return "SmallPic{" + "path='" + path + '\'' + ", takeMode=" + takeMode + ", isSelected=" + isSelected + ", size=" + size + ", validSize=" + validSize + ", rotation=" + rotation + ", duration=" + duration + ", firstFramePath='" + firstFramePath + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // This write order is the read order of the Parcel constructor; adding, removing or
        // reordering a field on one side only shifts every later value.
        dest.writeString(this.path);
        dest.writeInt(this.takeMode);
        // The selection flag is not a column but travels here as one byte, 1 for selected.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.size, flags);
        dest.writeParcelable(this.validSize, flags);
        dest.writeInt(this.rotation);
        dest.writeString(this.firstFramePath);
        dest.writeString(this.picToVideoPath);
        dest.writeLong(this.duration);
        dest.writeString(this.mThemeType);
        dest.writeString(this.themeKey);
        dest.writeInt(this.mWidth);
        dest.writeInt(this.mHeight);
        dest.writeInt(this.mPlayTypeKey);
        dest.writeString(this.mPlayGameId);
        dest.writeLong(this.mOriginalCaptureTime);
        dest.writeLong(this.mEditTime);
        dest.writeString(mFilterSource);
    }

    /**
     * Reads back exactly the sequence writeToParcel writes. Field initializers run first, so
     * fields outside that sequence keep them: mCombineStatus stays -1, which neither isReel nor
     * isPreelNoThumbnail matches, and id, editId, originPath, delete state, captureTime and the
     * valid width and height stay zero or null.
     */
    public MediaEntity(@NonNull Parcel in) {
        this.path = in.readString();
        this.takeMode = in.readInt();
        this.isSelected = in.readByte() != 0;
        this.size = in.readParcelable(Size.class.getClassLoader());
        this.validSize = in.readParcelable(Size.class.getClassLoader());
        this.rotation = in.readInt();
        this.firstFramePath = in.readString();
        this.picToVideoPath = in.readString();
        this.duration = in.readLong();
        this.mThemeType = in.readString();
        this.themeKey = in.readString();
        this.mWidth = in.readInt();
        this.mHeight = in.readInt();
        this.mPlayTypeKey = in.readInt();
        this.mPlayGameId = in.readString();
        this.mOriginalCaptureTime = in.readLong();
        this.mEditTime = in.readLong();
        this.mFilterSource = in.readString();
    }

    /**
     * Factory the Parcelable mechanism uses to rebuild single instances, via the Parcel
     * constructor, and arrays.
     */
    public static final Creator<MediaEntity> CREATOR = new Creator<MediaEntity>() {
        @Override
        public MediaEntity createFromParcel(Parcel source) {
            return new MediaEntity(source);
        }

        @Override
        public MediaEntity[] newArray(int size) {
            return new MediaEntity[size];
        }
    };

    public long getCaptureTime() {
        return mCaptureTime;
    }

    public int getCombineStatus() {
        return mCombineStatus;
    }

    public int getDeleteStatus() {
        return mDeleteStatus;
    }

    public long getDeleteTime() {
        return mDeleteTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getEditId() {
        return editId;
    }

    public long getEditTime() {
        return mEditTime;
    }

    public String getFilterSource() {
        return mFilterSource;
    }

    public String getFirstFramePath() {
        return firstFramePath;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getOriginPath() {
        return originPath;
    }

    public long getOriginalCaptureTime() {
        return mOriginalCaptureTime;
    }

    public String getPath() {
        return path;
    }

    public String getPicToVideoPath() {
        return picToVideoPath;
    }

    public String getPlayGameId() {
        return mPlayGameId;
    }

    public int getPlayTypeKey() {
        return mPlayTypeKey;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Returns the non-persisted Size field as set, which can differ from getSize, built from the
     * width and height columns.
     */
    public Size getRawSize() {
        return size;
    }

    public Size getRawValidSize() {
        return validSize;
    }

    public int getRotation() {
        return rotation;
    }

    public String getSubThemeKey() {
        return mSubThemeKey;
    }

    public int getTakeMode() {
        return takeMode;
    }

    public String getThemeKey() {
        return themeKey;
    }

    public String getThemeType() {
        return mThemeType;
    }

    public int getValidHeight() {
        return mValidHeight;
    }

    public int getValidWidth() {
        return mValidWidth;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * With isPicture (0) and isVideo (1), this covers the three known takeMode values; any other
     * value makes all three false.
     */
    public boolean isLive() {
        return takeMode == 3;
    }

    public boolean isPicture() {
        return takeMode == 0;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isVideo() {
        return takeMode == 1;
    }

    public void setCaptureTime(long captureTime) {
        mCaptureTime = captureTime;
    }

    public void setCombineStatus(int combineStatus) {
        mCombineStatus = combineStatus;
    }

    /**
     * Maps the flag onto the 0/1 encoding of mDeleteStatus; mDeleteTime, which remainDay counts
     * from, is set separately through setDeleteTime.
     */
    public void setDelete(boolean delete) {
        mDeleteStatus = delete ? 1 : 0;
    }

    public void setDeleteStatus(int deleteStatus) {
        mDeleteStatus = deleteStatus;
    }

    public void setDeleteTime(long deleteTime) {
        mDeleteTime = deleteTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEditId(long editId) {
        this.editId = editId;
    }

    public void setEditTime(long editTime) {
        mEditTime = editTime;
    }

    public void setFilterSource(String filterSource) {
        mFilterSource = filterSource;
    }

    public void setFirstFramePath(String firstFramePath) {
        this.firstFramePath = firstFramePath;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    public void setOriginalCaptureTime(long originalCaptureTime) {
        mOriginalCaptureTime = originalCaptureTime;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPicToVideoPath(String picToVideoPath) {
        this.picToVideoPath = picToVideoPath;
    }

    public void setPlayGameId(String playGameId) {
        mPlayGameId = playGameId;
    }

    public void setPlayTypeKey(int playTypeKey) {
        mPlayTypeKey = playTypeKey;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSize(Size size) {
        this.size = size;
    }

    public void setSubThemeKey(String subThemeKey) {
        mSubThemeKey = subThemeKey;
    }

    public void setTakeMode(int takeMode) {
        this.takeMode = takeMode;
    }

    public void setThemeKey(String themeKey) {
        this.themeKey = themeKey;
    }

    public void setThemeType(String themeType) {
        mThemeType = themeType;
    }

    public void setValidHeight(int validHeight) {
        mValidHeight = validHeight;
    }

    public void setValidSize(Size validSize) {
        this.validSize = validSize;
    }

    public void setValidWidth(int validWidth) {
        mValidWidth = validWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    /**
     * Uses firstFramePath unless AppUtils.isEmpty reports it empty, else path, so a picture
     * without a first frame shows the file itself.
     */
    public String getPath4Thumb() {
        if (!AppUtils.isEmpty(firstFramePath)) {
            return firstFramePath;
        }
        return path;
    }

    /**
     * Pictures always preview from path even if a first frame is stored; videos and live items
     * prefer firstFramePath and fall back to path, as in getPath4Thumb.
     */
    public String getPath4Preview() {
        if (isPicture()) {
            return path;
        }
        if (!AppUtils.isEmpty(firstFramePath)) {
            return firstFramePath;
        }
        return path;
    }

    /**
     * 是否为耀图展示
     */
    public boolean isReel() {
        // True for a VIEW_MASTER2 theme type or a combine status of 1; with any other theme type,
        // the default -1 and 0 return false.
        return VIEW_MASTER2.equals(mThemeType) || mCombineStatus == 1;
    }

    /**
     * Builds a new Size on each call from the int columns, so changing the returned object leaves
     * this entity unchanged.
     */
    public Size getSize() {
        return new Size(mWidth, mHeight);
    }

    public Size getValidSize() {
        return new Size(mValidWidth, mValidHeight);
    }

    /**
     * 86,400,000 ms; the L on the last factor makes the final multiply long.
     */
    public static final long ONE_DAY_MILLS = 24 * 60 * 60 * 1000L;

    public static final int REMAIN_DAY = 7;

    /**
     * Days left in the seven-day window after mDeleteTime, truncated toward zero and plus one.
     * Deleted 2.5 days ago: 4.5 days remain, giving 4 + 1 = 5. Half a day past the window: -0.5
     * truncates to 0, giving 1; a day and a half past gives 0, and later values go negative.
     */
    public long remainDay() {
        long deleteTime = mDeleteTime + ONE_DAY_MILLS * REMAIN_DAY;
        long currentTime = System.currentTimeMillis();
        return (deleteTime - currentTime) / ONE_DAY_MILLS + 1;
    }

    public int getThumbnailScaleType() {
        return mThumbnailScaleType;
    }

    public void setThumbnailScaleType(int thumbnailScaleType) {
        mThumbnailScaleType = thumbnailScaleType;
    }

    /**
     * True only for scale type 1, full display centred; 0 and every other value return false.
     */
    public boolean isThumbnailFitCenter() {
        return mThumbnailScaleType == 1;
    }

    /**
     * True when there is no first frame and the theme type is VIEW_MASTER or the combine status is
     * 0, not yet combined; a status of -1 alone does not qualify.
     */
    public boolean isPreelNoThumbnail() {
        return AppUtils.isEmpty(firstFramePath) && (VIEW_MASTER.equals(mThemeType) || mCombineStatus == 0);
    }

    /**
     * Matches only the exact AI recommend value; null or manualSelect return false.
     */
    public boolean checkAiRecommendFilter() {
        return FILTER_SOURCE_AI_RECOMMEND.equals(mFilterSource);
    }
}
