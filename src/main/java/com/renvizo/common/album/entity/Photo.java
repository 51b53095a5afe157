package com.renvizo.common.album.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One album item picked for import or editing: the path being edited, the original file, and its
 * kind ({@link #type} holds "image…", "video…" or "live"; {@link #originType} the kind it had
 * before an edit changed it).
 */
public class Photo implements Serializable, Cloneable {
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

    public Photo() {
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

    public Photo copy() {
        try {
            return (Photo) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
