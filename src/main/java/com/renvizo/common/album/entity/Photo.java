package com.renvizo.common.album.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renvizo.common.live.parse.LivePhotoImportManager;

import java.io.File;

import java.io.Serializable;

/**
 * One album item picked for import or editing: the path being edited, the original file, and its
 * kind ({@link #type} holds "image…", "video…" or "live"; {@link #originType} the kind it had
 * before an edit changed it).
 */
public class Photo implements Serializable, Cloneable, Parcelable {
    /** The theme (or album) name the item comes from. */
    public String name;
    public String path;
    public String mOriginPath;
    /** The original path saved before a temporary replacement, to restore it later. */
    public String mOriginPathBack;
    public String mThumbPath;
    public String mFirstFramePath;
    public String type;
    public String originType;
    public long editId;
    public int width;
    public int height;
    public int orientation;
    /** Seconds. */
    public long duration;
    /** When it was taken or added (ms). */
    public long time;
    /** The file whose EXIF is read for the item (the original, not an edited copy). */
    private String originPath4ReadExif;

    public Photo() {
    }

    protected Photo(Parcel in) {
        name = in.readString();
        path = in.readString();
        mOriginPath = in.readString();
        mOriginPathBack = in.readString();
        mThumbPath = in.readString();
        mFirstFramePath = in.readString();
        type = in.readString();
        originType = in.readString();
        editId = in.readLong();
        width = in.readInt();
        height = in.readInt();
        orientation = in.readInt();
        duration = in.readLong();
        time = in.readLong();
        originPath4ReadExif = in.readString();
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(mOriginPath);
        dest.writeString(mOriginPathBack);
        dest.writeString(mThumbPath);
        dest.writeString(mFirstFramePath);
        dest.writeString(type);
        dest.writeString(originType);
        dest.writeLong(editId);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(orientation);
        dest.writeLong(duration);
        dest.writeLong(time);
        dest.writeString(originPath4ReadExif);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A live photo by its type, or by what the live-photo detection already found for this file
     * (the album loader starts it; no file is parsed here).
     */
    public boolean isLivePhoto() {
        if (isLiveType()) {
            return true;
        }
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return Boolean.TRUE.equals(LivePhotoImportManager.peekIsLiveFast(path, file.length(), file.lastModified()));
    }

    public boolean isVideoType() {
        return type != null && type.contains("video");
    }

    public boolean isLiveType() {
        return type != null && type.contains("live");
    }

    public boolean isImageType() {
        return type != null && type.contains("image");
    }

    /** Whether the item was a live photo before any edit (falls back to the current type). */
    public boolean isOriginLive() {
        return originType != null ? originType.contains("live") : isLiveType();
    }

    public String getOriginPath() {
        return TextUtils.isEmpty(mOriginPath) ? path : mOriginPath;
    }

    public String getOriginPath4ReadExif() {
        return originPath4ReadExif;
    }

    public void setOriginPath4ReadExif(String originPath4ReadExif) {
        this.originPath4ReadExif = originPath4ReadExif;
    }

    public Photo copy() {
        try {
            return (Photo) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
